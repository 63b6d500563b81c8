/*
 * Shows up to nine liker avatars in a grid, plus a count cell for any entry whose photo field is
 * the marker "num". Tapping an avatar opens that user's page by author id. A tap on the count cell
 * is passed to a listener set through setTextClinkListener, if one has been set.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.resultentity.Like;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.Utils;

import java.util.ArrayList;

public class HeadAdapter extends BaseAdapter{

	private ArrayList<Like> list;
	private Context context;
	private int width;
	private String num;

	public HeadAdapter(Context mContext,ArrayList<Like> likes,String num) {
		context = mContext;
		list=likes;
		this.num=num;
		// list and likes are the same object, so this trims the caller's list in place to its
		// first nine entries.
		while(likes.size()>9){
			list.remove(list.size()-1);
		}
		// Every cell is a 27dp square, used for both avatars and the count cell.
		width = DrawUtil.dp2px(context, 27);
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
		View cell = null;
		// The marker entry shows the count string given to the constructor instead of an image.
		if(list.get(position).getHeadphoto_url().equals("num")){
			TextView textView = new TextView(context);
			cell = textView;
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.drawable.shape_head_num);
			textView.setTextColor(context.getResources().getColor(R.color.grey_txt_line_color));
			textView.setGravity(Gravity.CENTER);
			textView.setText(num);
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The listener is read at click time, so setting it after the adapter is
					// attached still works; with none set the tap does nothing.
					if(clinkListener!=null){
						clinkListener.onClick();
					}
				}
			});
		}else{
			ImageView imageView = new ImageView(context);
			cell = imageView;
			imageView.setScaleType(ImageView.ScaleType.FIT_START);
			imageView.setLayoutParams(params);
			Utils.setHeadImage(list.get(position).getHeadphoto_url(),imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					AdapterUtils.startUsreMain4Id(context,list.get(position).getAuthor_id());
				}
			});
		}
		return cell;
	}
	
	/**
	 * Receives taps on the count cell; null until setTextClinkListener is called.
	 */
	private TextClinkListener clinkListener = null;
	
	public void setTextClinkListener(TextClinkListener clinkListener){
		this.clinkListener = clinkListener;
	}
	
	public interface TextClinkListener{
		public void onClick();
	}
}
