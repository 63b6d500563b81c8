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

import java.util.ArrayList;

/**
 * 底部选择窗口的选项，点击把选项的标题交给ByListener
 */
public class PopSelectReplyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MenuItem> list;
	private int height;
	private ByListener byListener = null;

	public PopSelectReplyAdapter(Context context, ArrayList<MenuItem> list) {
		this.context = context;
		this.list = list;
		height = (int) DrawUtil.dp2px(context, 46);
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
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(context.getResources().getColor(R.color.black));
			textView.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		textView.setText(list.get(position).getTitle().toString());
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (byListener != null) {
					byListener.onByWhat(list.get(position).getTitle().toString());
				}
			}
		});
		return textView;
	}

	public void setByListener(ByListener byListener) {
		this.byListener = byListener;
	}

	public interface ByListener {
		void onByWhat(String title);
	}
}
