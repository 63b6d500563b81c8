package com.renleren.doing.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行左滑后露出的菜单，由SwipeMenuCreator往里加菜单项，从左到右排列
 */
public class SwipeMenu {

	private List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
