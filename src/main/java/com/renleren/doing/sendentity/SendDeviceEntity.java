/*
 * Carries three device descriptors, OS version, model and a device code, as plain String
 * properties with no validation. Any value set, including null or empty text, is passed through
 * unchanged.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 上传设备信息
 */
public class SendDeviceEntity {
	private String device_os;//系统版本
	private String device_type;//机型
	private String device_code;//设备码

	public String getDevice_os() {
		return device_os;
	}

	public void setDevice_os(String device_os) {
		this.device_os = device_os;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getDevice_code() {
		return device_code;
	}

	public void setDevice_code(String device_code) {
		this.device_code = device_code;
	}
}
