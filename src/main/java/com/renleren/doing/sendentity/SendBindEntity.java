/*
 * Holds an external account id and its account_type code. Here account_type takes "1" or "2",
 * while SendLoginEntity also allows "0".
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 三方账号绑定，绑定列表的返回也用此实体
 */
public class SendBindEntity {
	private String account;//三方账号
	private String account_type;//1 QQ 2 新浪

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
}
