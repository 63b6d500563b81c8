/*
 * Lists the friends, follows or fans shown on a homepage as rows with a head photo and a decoded
 * nickname; tapping a row opens that user's page through AdapterUtils. It uses the item_like
 * layout and a tag-held ViewHolder, in the same way as the blacklist rows.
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
import com.renleren.doing.resultentity.ResultHomepageFirstData;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.Utils;

import java.util.ArrayList;

/**
 * 主页的好友、关注、粉丝列表：头像和昵称，点击进入该用户主页
 */
public class HomepageListAdpter extends BaseAdapter {

	private Context context;
	private ArrayList<ResultHomepageFirstData.Data> list;
	private LayoutInflater inflater;

	public HomepageListAdpter(Context context, ArrayList<ResultHomepageFirstData.Data> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured as final so the click listener below can use this row's entry.
		final ResultHomepageFirstData.Data data = list.get(position);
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
		Utils.setHeadImage(data.getHeadphoto_url(), holder.headImg);
		holder.nickName.setText(StringUtils.decode64String(data.getNickname()));
		// The listener is replaced on every bind because rows are recycled; otherwise a reused row
		// would open the page of the user it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the page by friend_uid, which is the listed user, not the homepage owner.
				AdapterUtils.startUsreMain4Id(context, data.getFriend_uid());
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView headImg;
		TextView nickName;
	}
}
