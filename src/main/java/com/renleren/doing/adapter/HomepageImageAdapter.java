/*
 * Shows a post's photos as equal square cells, three to a row, each opening a full-size viewer at
 * its own index. The constructor splits the photo entities into parallel small and big lists, so
 * index i in one matches index i in the other. getView picks a loader from the small entry:
 * network addresses go through the shared image loader, other strings are read as local file
 * paths, and "blank" yields an empty white cell.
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

public class HomepageImageAdapter extends BaseAdapter{

	private Context context;
	private List<String> list;
	private int width;
	private List<String> listBig;

	public HomepageImageAdapter(Context mContext,ArrayList<PhotoEntity> arrayUrl) {
		context = mContext;
		listBig=new ArrayList<String>();
		list=new ArrayList<String>();
		for (int i = 0; i < arrayUrl.size(); i++) {
			list.add(arrayUrl.get(i).getSmall_picture());
			listBig.add(arrayUrl.get(i).getBig_picture());
		}
	
		// Three columns share the screen width less 35dp per side; with 70dp at 210 pixels on a
		// 1080-pixel screen, each side is (1080 - 210) / 3 = 290 pixels.
		width = (DrawUtil.getScreenSize(context)[0] - DrawUtil.dp2px(context, 35*2))/3;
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
	public View getView(final int position, View view, ViewGroup parent) {
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,width);
		ImageView smartImageView = new ImageView(context);
		smartImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		smartImageView.setBackgroundColor(Color.WHITE);
		smartImageView.setLayoutParams(params);
		if(!list.get(position).equals("blank")){
			if(list.get(position).matches("https?://.*")){
				ImageLoader.getInstance().displayImage(list.get(position), smartImageView, DoingApp.getInstance().photo_options);
				smartImageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context,arg0,listBig,position,false);
						bigPicShow.show();
					}
				});
			}else{
				Picasso.with(context).load("file://" + list.get(position)).resize(100, 100).centerCrop().into(smartImageView);
			
			smartImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					PopWindowShowBigPic bigPicShow = new PopWindowShowBigPic(context,arg0,listBig,position,false);
					bigPicShow.show();
				}
			});
			}
		}
		return smartImageView;
	}
}
