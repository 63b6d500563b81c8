/*
 * A popup menu entry fixed at construction; only its title can be read back.
 */
package com.renleren.doing.bean;

/**
 * 弹出菜单的一项：state为1表示当前选中项，title为显示的文字
 */
public class MenuItem {
	private int state;
	private String title;

	public MenuItem(int state, String title) {
		this.state = state;
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

}
