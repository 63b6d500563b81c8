/*
 * Carries the parameters for setting a password: the session string returned by the second
 * verification step, a doing value and the new password, each a plain String with a getter and
 * setter.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 密码设置参数实体类
 */
public class PassSetEntity {
	private String register_session;// 二次验证返回的session码
	private String doing;
	private String password;

	public String getRegister_session() {
		return register_session;
	}

	public void setRegister_session(String register_session) {
		this.register_session = register_session;
	}

	public String getDoing() {
		return doing;
	}

	public void setDoing(String doing) {
		this.doing = doing;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
