/*
 * Request body for updating a user: all inherited registration fields plus update_info, which
 * names the fields being changed.
 */
package com.renleren.doing.sendentity;

/**
 * @Description: 修改用户信息：注册资料的各项（nickname、introduce 为BASE64编码）加上修改的项；没设的项为 null，不进 JSON
 */
public class SendUpdateUserEntity extends SendRegisterEntity {
	private String update_info;//修改的项

	public String getUpdate_info() {
		return update_info;
	}

	public void setUpdate_info(String update_info) {
		this.update_info = update_info;
	}
}
