/*
 * Renders notification rows of three kinds chosen by the entity's type string. Type "0" shows the
 * sender name, the sent text and the quoted item. Type "1" shows the sender as nick with fixed
 * text. Any other value shows nick with different fixed text. Rows reuse recycled views through
 * ViewHolder, so each branch sets the visibility of the views it depends on. Tapping the name,
 * nick or avatar opens the author's page through AdapterUtils.startUsreMain4Id.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.bean.PraiseMeResult;
import com.renleren.doing.resultentity.ResultNotificationEntity;
import com.renleren.doing.util.StringUtils;
import com.renleren.doing.util.TimeUtil;
import com.renleren.doing.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class InformAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ResultNotificationEntity> list;
	private Context context;
	private ArrayList<PraiseMeResult.PraiseMeData> myPraises;

	public InformAdapter(Context context, List<ResultNotificationEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	public void setMyPraises(ArrayList<PraiseMeResult.PraiseMeData> myPraises){
		this.myPraises = myPraises;
	}

	/**
	 * Caches the row's child views in the row's tag so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView informMeUserName, informMeTime, informUserPrompt,
				informMeText, nick, informText;
		ImageView informMeIamge, informUserIamge;
		LinearLayout informTextLayout;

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
		// Declared final so the click listeners below capture this row's entity rather than
		// whatever the recycled view showed before.
		final ResultNotificationEntity entity = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_inform, null);
			viewHolder.informMeTime = (TextView) convertView
					.findViewById(R.id.informTime);
			viewHolder.informMeUserName = (TextView) convertView
					.findViewById(R.id.informUserName);
			viewHolder.informUserPrompt = (TextView) convertView
					.findViewById(R.id.informUserPrompt);
			viewHolder.informUserIamge = (ImageView) convertView
					.findViewById(R.id.informUserIamge);
			viewHolder.informText = (TextView) convertView
					.findViewById(R.id.informText);
			viewHolder.informMeText = (TextView) convertView
					.findViewById(R.id.myInformText);
			viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
			viewHolder.informMeIamge = (ImageView) convertView
					.findViewById(R.id.myInformImage);
			viewHolder.informTextLayout = (LinearLayout) convertView
					.findViewById(R.id.informReplyLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Any type other than "0" or "1", including unexpected values, falls into the last branch.
		if (entity.getType().equals("0")) {
			viewHolder.informMeUserName.setVisibility(View.VISIBLE);
			// getTime must hold a decimal long; otherwise Long.parseLong throws
			// NumberFormatException, and the same call in both other branches does likewise.
			viewHolder.informMeTime.setText(TimeUtil.long2Txt(Long
					.parseLong(entity.getTime())));
			// Avatar, time and nickname are set in every branch because a recycled row keeps the
			// values of its previous entity.
			Utils.setHeadImage(entity.getHeadphoto_url(),
					viewHolder.informUserIamge);
			viewHolder.informMeUserName.setText(StringUtils.decode64String(entity
					.getNickname()));
			viewHolder.informText.setText(StringUtils.decode64String(entity
					.getContent()));
			viewHolder.nick.setVisibility(View.GONE);
			// The quote's type picks what is shown beside the text: "0" shows its content as text,
			// "1" loads photo_url into the image view, and any other value loads video_thumbnail.
			if (entity.getQuote_array().getType().equals("0")) {
				viewHolder.informMeIamge.setVisibility(View.GONE);
				viewHolder.informMeText.setVisibility(View.VISIBLE);
				viewHolder.informMeText.setText(StringUtils
						.decode64String(entity.getQuote_array().getContent()));
			} else {
				viewHolder.informMeIamge.setVisibility(View.VISIBLE);
				viewHolder.informMeText.setVisibility(View.GONE);
				if (entity.getQuote_array().getType().equals("1")) {
					Utils.setImage(entity.getQuote_array().getPhoto_url(),
							viewHolder.informMeIamge);
				} else {
					Utils.setImage(entity.getQuote_array().getVideo_thumbnail(),
							viewHolder.informMeIamge);
				}
			}
		} else if (entity.getType().equals("1")) {
			viewHolder.nick.setVisibility(View.VISIBLE);
			viewHolder.informMeTime.setText(TimeUtil.long2Txt(Long
					.parseLong(entity.getTime())));
			Utils.setHeadImage(entity.getHeadphoto_url(),
					viewHolder.informUserIamge);
			// The name view and both quote views are hidden, so a row recycled from a type "0" row
			// shows none of its quote.
			viewHolder.informMeUserName.setVisibility(View.GONE);
			viewHolder.nick.setText(StringUtils.decode64String(entity.getNickname()));
			viewHolder.informText.setText("   关注了你");
			viewHolder.informMeIamge.setVisibility(View.GONE);
			viewHolder.informMeText.setVisibility(View.GONE);
		} else {
			viewHolder.nick.setVisibility(View.VISIBLE);
			viewHolder.informMeTime.setText(TimeUtil.long2Txt(Long
					.parseLong(entity.getTime())));
			Utils.setHeadImage(entity.getHeadphoto_url(),
					viewHolder.informUserIamge);
			viewHolder.nick.setText(StringUtils.decode64String(entity.getNickname()));
			viewHolder.informText.setText("   参与了你的话题");
			viewHolder.informMeUserName.setVisibility(View.GONE);
			if (entity.getQuote_array().getType().equals("0")) {
				viewHolder.informMeIamge.setVisibility(View.GONE);
				viewHolder.informMeText.setVisibility(View.GONE);
				viewHolder.informMeText.setText(StringUtils.decode64String(entity
						.getQuote_array().getContent()));
			} else {
				viewHolder.informMeIamge.setVisibility(View.GONE);
				viewHolder.informMeText.setVisibility(View.GONE);
				if (entity.getQuote_array().getType().equals("1")) {
					Utils.setImage(entity.getQuote_array().getPhoto_url(),
							viewHolder.informMeIamge);
				} else {
					Utils.setImage(entity.getQuote_array().getVideo_thumbnail(),
							viewHolder.informMeIamge);
				}
			}
		}

		// Listeners are set on every bind, replacing those from the row's earlier use, so each
		// click goes to the author of the entity currently shown.
		viewHolder.informMeUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdapterUtils.startUsreMain4Id(context, entity.getAuthor_id());
			}
		});
		viewHolder.nick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdapterUtils.startUsreMain4Id(context, entity.getAuthor_id());
			}
		});
		viewHolder.informUserIamge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdapterUtils.startUsreMain4Id(context, entity.getAuthor_id());
			}
		});
		return convertView;
	}

}
