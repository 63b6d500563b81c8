/*
 * Reuses the menu rows for a bottom selection window, giving each row a white background and
 * sending the tapped item's title to an optional ByListener instead of reporting a position.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renleren.doing.R;
import com.renleren.doing.bean.MenuItem;

import java.util.ArrayList;

/**
 * 底部选择窗口的选项：与下拉菜单的菜单项一样，另有白色底，点击把选项的标题交给ByListener
 */
public class PopSelectReplyAdapter extends MenuItemAdapter {

	private ByListener byListener = null;

	public PopSelectReplyAdapter(Context context, ArrayList<MenuItem> list) {
		super(context, list, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Set after super.getView on every bind, so recycled rows stay white as well.
		view.setBackgroundColor(view.getResources().getColor(R.color.white));
		return view;
	}

	@Override
	protected void onItemClick(int position) {
		// Until setByListener is called, taps are ignored.
		if (byListener != null) {
			byListener.onByWhat(((MenuItem) getItem(position)).getTitle().toString());
		}
	}

	public void setByListener(ByListener byListener) {
		this.byListener = byListener;
	}

	public interface ByListener {
		void onByWhat(String title);
	}
}
