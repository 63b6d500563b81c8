/*
 * Holds one menu item as three strings (key, title, photo) with plain accessors and no checks, so
 * null or empty values pass through unchanged.
 */
package com.renleren.doing.resultentity;

/**
 * 
 * 菜单实体   0现实在转发，回复，通知  1表示不显示
 *
 */
public class MenuEntity {

	private String menu_key;
	private String menu_title;
	private String menu_photo;
	public String getMenu_key() {
		return menu_key;
	}
	public void setMenu_key(String menu_key) {
		this.menu_key = menu_key;
	}
	public String getMenu_title() {
		return menu_title;
	}
	public void setMenu_title(String menu_title) {
		this.menu_title = menu_title;
	}
	public String getMenu_photo() {
		return menu_photo;
	}
	public void setMenu_photo(String menu_photo) {
		this.menu_photo = menu_photo;
	}
	
	
	
	
	
}
