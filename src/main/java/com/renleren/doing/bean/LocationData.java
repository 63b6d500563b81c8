/*
 * Holds the result of a nearby-business lookup as a list of Businesses records, each a plain set
 * of name, branch name, address, city and state strings. The outer getter and setter pass the list
 * reference through without copying, so callers share one list.
 */
package com.renleren.doing.bean;

import java.util.ArrayList;

/**
 * 附近商户查询的返回结果
 */
public class LocationData {
	/**
	 * Null until setBusinesses is called.
	 */
	private ArrayList<Businesses> businesses;

	public ArrayList<Businesses> getBusinesses() {
		return businesses;
	}

	public void setBusinesses(ArrayList<Businesses> businesses) {
		this.businesses = businesses;
	}

	/**
	 * 一个商户，state由本地设置，"1"表示是当前所在位置
	 */
	public static class Businesses {
		private String name;
		private String branch_name;
		private String address;
		private String city;
		private String state;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getBranch_name() {
			return branch_name;
		}

		public void setBranch_name(String branch_name) {
			this.branch_name = branch_name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}
	}
}
