package com.renleren.doing.view.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 菜单项：宽度(px)、背景、图标、文字。没设置标题或图标的就不显示对应部分。
 */
public class SwipeMenuItem {

	private Context context;
	private String title;
	private Drawable icon;
	private Drawable background;
	private int titleColor = Color.WHITE;
	// 文字大小，单位sp
	private int titleSize = 15;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * @param resId 图片资源id
	 */
	public void setIcon(int resId) {
		this.icon = context.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * @param width 宽度，像素
	 */
	public void setWidth(int width) {
		this.width = width;
	}
}
