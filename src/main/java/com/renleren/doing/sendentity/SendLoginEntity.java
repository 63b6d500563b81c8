/*
 * Gathers login parameters: account, an account_type code, password and an optional position, all
 * as Strings.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 登录参数
 */
public class SendLoginEntity {
	private String account;
	private String account_type;//0 Doing号 1 QQ 2 新浪
	private String password;
	/**
	 * A double must be converted first, for example String.valueOf(116.39) gives "116.39"; both
	 * coordinates stay null if never set.
	 */
	private String longitude;
	private String latitude;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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
}
