/*
 * Shows a grid of square record thumbnails built from PhotoEntity items: the small-picture list
 * fills the cells, and a parallel big-picture list, filled in the same loop, feeds the full-size
 * popup opened on tap. The constructor fixes one side length for every cell. getView builds a new
 * ImageView on each call and picks the loader by whether the small path is an http or https URL or
 * a local file path.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renleren.doing.resultentity.PhotoEntity;
import com.renleren.doing.util.DoingApp;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.view.PopWindowShowBigPic;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapterForRecord extends BaseAdapter {

	private Context context;
	/**
	 * Small-picture paths. Index i here and index i in listBig always come from the same
	 * PhotoEntity, which the popup relies on when it is given position.
	 */
	private List<String> list;
	private List<String> listBig;
	private int width;

	public ImageAdapterForRecord(Context context, ArrayList<PhotoEntity> list) {
		this.context = context;
		this.listBig = new ArrayList<String>();
		this.list = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			this.list.add(list.get(i).getSmall_picture());
			this.listBig.add(list.get(i).getBig_picture());

		}
		// The cell side is the first value from DrawUtil.getScreenSize minus dp2px(75), divided by
		// three and truncated; for example, 1080 and 225 give 855 / 3 = 285.
		this.width = (int) ((float) (DrawUtil.getScreenSize(context)[0] - DrawUtil
				.dp2px(context, 75)) / 3);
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
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,
				width);
		ImageView smartImageView = new ImageView(context);
		smartImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		smartImageView.setBackgroundColor(Color.WHITE);
		smartImageView.setLayoutParams(params);
		// A "blank" entry yields an empty white square with no click listener.
		if (!list.get(position).equals("blank")) {
			if (list.get(position).matches("https?://.*")) {
				ImageLoader.getInstance().displayImage(list.get(position),
						smartImageView,
						DoingApp.getInstance().photo_options);
				smartImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(
								context, v, listBig, position, false);
						bigPicShow.show();

					}
				});
			} else {
				Picasso.with(context).load("file://" + list.get(position))
						.resize(100, 100).centerCrop()
						.into(smartImageView);
				smartImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(
								context, v, listBig, position, false);
						bigPicShow.show();

					}
				});
			}
		}

		return smartImageView;
	}
}
