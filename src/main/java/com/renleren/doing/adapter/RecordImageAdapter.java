/*
 * Shows a record's photos as grid cells. The constructor splits the PhotoEntity list into two
 * parallel lists of small and big picture paths, so index i in each refers to the same photo.
 * getView builds a new ImageView for every cell. Paths starting with http or https load through
 * Universal Image Loader, and other paths are treated as local files and loaded by Picasso. A tap
 * opens PopWindowShowBigPic on the big list at the tapped index.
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

public class RecordImageAdapter extends BaseAdapter {
	/**
	 * Holds thumbnails in list and full-size paths in listBig, kept in matching order.
	 */
	private List<String> list,listBig;
	private Context context;
	private int width;

	public RecordImageAdapter(Context context,ArrayList<PhotoEntity> list) {
		this.context = context;
		this.listBig=new ArrayList<>();
		this.list=new ArrayList<>();
		for(int i=0;i<list.size();i++) {
			this.list.add(list.get(i).getSmall_picture());
			this.listBig.add(list.get(i).getBig_picture());
		}
		width = (width - DrawUtil.dp2px(context, 40)) / 3;
		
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
		final int pos = position;
		// The convertView is ignored, so every call builds a fresh view that fills its grid cell.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		ImageView smartImageView = new ImageView(context);
		smartImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		smartImageView.setBackgroundColor(Color.WHITE);
		smartImageView.setLayoutParams(params);
		// An entry equal to "blank" leaves the cell empty and not clickable.
		if (!list.get(pos).equals("blank")) {
			if (list.get(pos).matches("https?://.*")) {
				ImageLoader.getInstance().displayImage(list.get(pos), smartImageView, DoingApp.getInstance().photo_options);
				smartImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context,v, listBig, pos, false);
						bigPicShow.show();
					}
				});
			} else {
				Picasso.with(context).load("file://" + list.get(pos))
				.resize(100, 100).centerCrop()
				.into(smartImageView);
				smartImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context,v, listBig, pos, false);
						bigPicShow.show();
					}
				});
			}
		} 
		return smartImageView;
	}

	
}
