/*
 * Renders notification rows, each with the sender's avatar, a nickname passed through
 * StringUtils.decode64String, a time from TimeUtil.long2Txt and a preview of the quoted item as
 * either text or an image. Rows reuse recycled views through ViewHolder.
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

public class PraiseMeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ResultNotificationEntity> list;
	private Context context;
	private ArrayList<PraiseMeResult.PraiseMeData> myPraises;

	public PraiseMeAdapter(Context context, List<ResultNotificationEntity> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Holds child views in the row tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView praiseMeUserName, praiseMeTime;
		ImageView praiseMeUserIamge;
		TextView myPraisedText;
		ImageView myPraisedImage;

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
		// getQuote_array must not be null for any entity here, since its type is read below
		// without a guard.
		ResultNotificationEntity entity = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_praiseme, null);
			viewHolder.praiseMeTime = (TextView) convertView
					.findViewById(R.id.praiseMeTime);
			viewHolder.praiseMeUserName = (TextView) convertView
					.findViewById(R.id.praiseMeUserName);
			viewHolder.praiseMeUserIamge = (ImageView) convertView
					.findViewById(R.id.praiseMeUserIamge);
			viewHolder.myPraisedImage = (ImageView) convertView
					.findViewById(R.id.myPraisedImage);
			viewHolder.myPraisedText = (TextView) convertView
					.findViewById(R.id.myPraisedText);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// getTime must parse as a long, or Long.parseLong throws NumberFormatException while
		// binding.
		viewHolder.praiseMeTime.setText(TimeUtil.long2Txt(Long.parseLong(entity
				.getTime())));

		Utils.setHeadImage(entity.getHeadphoto_url(),
				viewHolder.praiseMeUserIamge);
		viewHolder.praiseMeUserName.setText(StringUtils.decode64String(entity
				.getNickname()));
		// The quote type picks the preview: "0" shows its content as text and hides the image,
		// while "1" loads photo_url and any other value loads video_thumbnail, with the text
		// hidden.
		if (entity.getQuote_array().getType().equals("0")) {
			viewHolder.myPraisedImage.setVisibility(View.GONE);
			viewHolder.myPraisedText.setVisibility(View.VISIBLE);
			viewHolder.myPraisedText.setText(StringUtils.decode64String(entity
					.getQuote_array().getContent()));
		} else {
			// Both preview views get an explicit visibility in each case, so a recycled row never
			// shows the previous row's other preview.
			viewHolder.myPraisedImage.setVisibility(View.VISIBLE);
			viewHolder.myPraisedText.setVisibility(View.GONE);
			if (entity.getQuote_array().getType().equals("1")) {
				Utils.setImage(entity.getQuote_array().getPhoto_url(),
						viewHolder.myPraisedImage);
			} else {
				Utils.setImage(entity.getQuote_array().getVideo_thumbnail(),
						viewHolder.myPraisedImage);
			}
		}
		return convertView;
	}

}
