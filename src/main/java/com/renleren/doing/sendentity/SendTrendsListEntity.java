/*
 * Holds the parameters for fetching a post list: first_time and page for paging, a sex filter,
 * coordinates and a country, province and city trio. All eight values are Strings stored as given.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 动态列表请求
 */
public class SendTrendsListEntity {
	/**
	 * Both paging values are text, so page 2 must be built as String.valueOf(2); nothing here
	 * increments it.
	 */
	private String first_time;
	private String page;
	private String sex;
	/**
	 * As in SendLoginEntity, coordinates are Strings, so numbers must be converted with
	 * String.valueOf before setting.
	 */
	private String longitude;
	private String latitude;
	private String country;
	private String province;
	private String city;

	public String getFirst_time() {
		return first_time;
	}

	public void setFirst_time(String first_time) {
		this.first_time = first_time;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
