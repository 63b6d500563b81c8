/*
 * Supplies square thumbnails for a photo grid of up to nine images, appending an "add" tile while
 * fewer than nine entries exist. Tapping the add tile posts message 300 to the caller's Handler.
 * Tapping a photo opens PopWindowShowBigPic, whose delete callback removes that entry and rebuilds
 * the add tile through onRefresh.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renleren.doing.R;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.view.PopWindowShowBigPic;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class EditImageAdapter extends BaseAdapter {

	private Context context;
	private int width;
	private Handler handler;
	private int groupPos;


	private List<String> list;
	private List<String> listBig;

	private boolean isEdit=false;

	/**
	 * A null list is replaced by a new empty one, so the grid starts with only the add tile.
	 * Otherwise the caller's list is used and changed in place, including the appended "add"
	 * entry.
	 */
	public EditImageAdapter(Context context,List<String> arrayUrl, Handler handler) {
		this.context = context;
		if (arrayUrl == null) {
			this.list = new ArrayList<String>();
		} else {
			this.list = arrayUrl;
		}
		if(list.size()<9){
			this.list.add("add");
		}
		this.handler = handler;

		// The tile side is the screen width minus 55dp, divided by 4. For example, a 1080px screen
		// at 3x density gives (1080 - 165) / 4 = 228px.
		width = (int) ((DrawUtil.getScreenSize(context)[0] - DrawUtil.dp2px(context, 55.0F)) / 4.0F);
		isEdit=true;
	}

	/**
	 * A trailing "add" entry is removed before being added back, so repeated refreshes never stack
	 * two add tiles. With nine real photos, no add tile is appended.
	 */
	public void onRefresh(List<String> arrayUrl) {
		this.list = arrayUrl;
		int size=list.size();
		if(list.size()!=0 && list.get(size-1).equals("add")){
			list.remove(size-1);
		}
		if(list.size()<9){
			this.list.add("add");
		}
		notifyDataSetChanged();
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
		// A new ImageView is built on every call instead of reusing convertView, so each tile gets
		// listeners bound to its own position.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, width);
		ImageView smartImageView = new ImageView(context);
		smartImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		smartImageView.setLayoutParams(params);
		if (list.get(position) != null) {
			if (list.get(position).equals("add")) {
				smartImageView.setImageResource(R.drawable.other_add);
				smartImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// arg1 carries groupPos and arg2 carries the position of the add tile.
						Message message = handler.obtainMessage(300, groupPos, position);
						handler.sendMessage(message);
					}
				});
			} else {
				if(!list.get(position).startsWith("http")){
					Picasso.with(context)
							.load("file://"+list.get(position))
							.resize(100, 100)
							.centerCrop()
							.into(smartImageView);
				} else {
					Picasso.with(context)
							.load(list.get(position))
							.resize(100, 100)
							.centerCrop()
							.into(smartImageView);
				}

				smartImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the tapped image is passed to the viewer, wrapped in a one-item
						// list.
						listBig = new ArrayList<String>();
						listBig.add(list.get(position));
						PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context, v,
								listBig, position,isEdit);
						bigPicShow.setBigPicPopwindowListener(new PopWindowShowBigPic.OnBigPicPopwindowListener() {
							@Override
							public void onDelectPic(int group) {
								// Removes the entry at the tapped position and passes the same
								// list to onRefresh, so the add tile is restored and the grid
								// redraws.
								list.remove(position);
								onRefresh(list);
							}
						});
						bigPicShow.show();
					}
				});
				// Long presses are consumed without any action.
				smartImageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
			}

		}
		return smartImageView;
	}
}
