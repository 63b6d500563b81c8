/*
 * Shows each blacklisted user as a row with a head photo and a nickname, taken from the shared
 * list of ResultBlackEntity. Rows reuse the item_like layout, and a ViewHolder kept in the view's
 * tag avoids repeated findViewById calls on recycled rows.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.resultentity.ResultBlackEntity;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;

import java.util.List;

/**
 * 黑名单列表：头像和昵称，点击与滑动解除由BlacklistActivity处理
 */
public class BlacklistApter extends BaseAdapter {

	private Context context;
	private List<ResultBlackEntity> list;
	private LayoutInflater inflater;

	public BlacklistApter(Context context, List<ResultBlackEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// The row position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_like, parent, false);
			holder = new ViewHolder();
			holder.headImg = (ImageView) convertView.findViewById(R.id.userHeadPhoto);
			holder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Utils.setHeadImage(list.get(position).getHeadphoto_url(), holder.headImg);
		// Nicknames are stored encoded and are decoded with decode64String before display.
		holder.nickName.setText(StringUtils.decode64String(list.get(position).getNickname()));
		return convertView;
	}

	static class ViewHolder {
		ImageView headImg;
		TextView nickName;
	}
}
