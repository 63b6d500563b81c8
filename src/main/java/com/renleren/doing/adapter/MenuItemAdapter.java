/*
 * Builds the rows of a drop-down menu from MenuItem titles, one centered black TextView per item
 * at a fixed height. Each row's click goes through the overridable onItemClick hook, which by
 * default reports the position to the listener supplied by PopWindowMenu.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.bean.MenuItem;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.view.PopWindowMenu;

import java.util.ArrayList;

/**
 * 下拉菜单的菜单项，每项46dp高，点击回调其位置
 */
public class MenuItemAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MenuItem> list;
	private PopWindowMenu.OnMenuItemClickListener listener;
	private int height;

	public MenuItemAdapter(Context context, ArrayList<MenuItem> list,
			PopWindowMenu.OnMenuItemClickListener listener) {
		this.context = context;
		this.list = list;
		this.listener = listener;
		// Converted from dp once, so every row has the same pixel height on this screen.
		height = DrawUtil.dp2px(context, 46);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast relies on every recycled view being a TextView created by this method.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(context.getResources().getColor(R.color.black));
		}
		textView.setText(list.get(position).getTitle().toString());
		// Re-attached on each bind, because a recycled row must report its new position.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(position);
			}
		});
		return textView;
	}

	/** 点击第 position 项 */
	protected void onItemClick(int position) {
		// A subclass that passes a null listener must override this hook, as PopSelectReplyAdapter
		// does.
		listener.onMenuItemClick(position);
	}
}
