/*
 * Renders private-message rows from ResultNotificationEntity items, each showing a marker driven
 * by is_read, a relative time, the nickname, the avatar and the message text. Rows reuse recycled
 * views through ViewHolder.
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
import com.renleren.doing.bean.PraiseMeResult;
import com.renleren.doing.resultentity.ResultNotificationEntity;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.TimeUtil;
import com.renleren.doing.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PrivateAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ResultNotificationEntity> list;
	private Context context;
	private ArrayList<PraiseMeResult.PraiseMeData> myPraises;

	public PrivateAdapter(Context context, List<ResultNotificationEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	class ViewHolder {
		TextView privateMeUserName, privateMeTime, privateText,readShow;
		ImageView privateMeUserIamge;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ResultNotificationEntity entity = list.get(position);
		// Views are inflated and looked up only when no recycled row is offered; otherwise the
		// holder comes from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_private, null);
			viewHolder.privateMeTime = (TextView) convertView
					.findViewById(R.id.privateTime);
			viewHolder.privateMeUserName = (TextView) convertView
					.findViewById(R.id.privateMeUserName);
			viewHolder.privateMeUserIamge = (ImageView) convertView
					.findViewById(R.id.privateMeUserIamge);
			viewHolder.privateText = (TextView) convertView
					.findViewById(R.id.privateMeText);
			viewHolder.readShow = (TextView) convertView
					.findViewById(R.id.readShow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// readShow appears only when is_read is exactly "0", and any other value hides it. Both
		// cases are set so a recycled row never keeps the old state. A null is_read throws here.
		if(entity.getIs_read().equals("0")){
			viewHolder.readShow.setVisibility(View.VISIBLE);
		}else{
			viewHolder.readShow.setVisibility(View.GONE);
		}
		// Unlike the other notification adapters, this row formats time with TimeUtil.timeAgo.
		// getTime must parse as a long, or binding throws NumberFormatException.
		viewHolder.privateMeTime.setText(TimeUtil.timeAgo(Long.parseLong(entity.getTime())));

		viewHolder.privateMeUserName.setText(StringUtils.decode64String(entity.getNickname()));
     
		Utils.setHeadImage(entity.getHeadphoto_url(),
				viewHolder.privateMeUserIamge);
		// The message body, like the nickname, goes through StringUtils.decode64String before
		// display.
		viewHolder.privateText.setText(StringUtils.decode64String(entity.getContent()));
		return convertView;
	}

}
