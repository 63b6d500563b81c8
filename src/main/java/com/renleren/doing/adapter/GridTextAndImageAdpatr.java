/*
 * Fills a grid with cells built from a list of strings, choosing the cell type from each entry's
 * content in getView. Entries holding an http or https address load as images, and the entry
 * "blank" becomes an empty white cell whose click reports to the supplied handler. Anything else
 * is shown as base64-decoded text. The cell height is computed once in the constructor from the
 * screen width, and the group position given there travels with each blank-cell message so the
 * receiver knows which grid it came from.
 */
package com.renleren.doing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renleren.doing.R;
import com.renleren.doing.util.DrawUtil;
import com.renleren.doing.util.StringUtils;

import java.util.List;

public class GridTextAndImageAdpatr extends BaseAdapter{

	private Context context;
	private List<String> list;
	private int width;
	private Handler handler;
	private int groupPos;
	private List<String> listBig;

	public GridTextAndImageAdpatr(Context mContext,List<String> arrayUrl,List<String> listBig,Handler handler,int postion) {
		context = mContext;
		list=arrayUrl;
		this.listBig=listBig;
		this.handler=handler;
		this.groupPos=postion;
		// Five cells share the screen width less 40dp of margin on each side; if dp2px gives 240
		// pixels for 80dp on a 1080-pixel screen, each cell is (1080 - 240) / 5 = 168 pixels high.
		width = (DrawUtil.getScreenSize(context)[0] - DrawUtil.dp2px(context, 40*2))/5;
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
		// Width fills the column and height is the precomputed value, so the grid's column width
		// decides how wide each cell is.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,width);
		View itemV = null;
		// This is a substring test, so "http:" or "https:" anywhere in the entry selects the image
		// branch. Every other entry except "blank" is decoded as base64 text.
		if(list.get(position).indexOf("http:")<0 && list.get(position).indexOf("https:")<0 && !list.get(position).equals("blank")){
			TextView textView = new TextView(context);
			itemV = textView;
			textView.setTextSize(11);
			textView.setText(StringUtils.decode64String(list.get(position)));
			textView.setMaxLines(4);
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(context.getResources().getColor(R.color.grey_text_color));
			textView.setBackgroundColor(Color.parseColor("#f2f2f2"));
			textView.setLayoutParams(params);
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Toast.makeText(context,"第"+(position+1)+"个控件",Toast.LENGTH_SHORT).show();
				}
			});
		}else if (list.get(position).equals("blank")) {
			ImageView blankV = new ImageView(context);
			itemV = blankV;
			blankV.setScaleType(ImageView.ScaleType.CENTER_CROP);
			blankV.setBackgroundColor(Color.WHITE);
			blankV.setLayoutParams(params);
			itemV.setOnClickListener(new View.OnClickListener() {
				
			@Override
				public void onClick(View v) {
					// The message carries what = 500, arg1 = the group position from the
					// constructor and arg2 = this cell's index, so one handler can serve several
					// grids.
					Message msg = handler.obtainMessage(500,groupPos,position);
					handler.sendMessage(msg);
				}
			});
		}else{
			ImageView smartImageView = new ImageView(context);
			itemV = smartImageView;
			smartImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			smartImageView.setBackgroundColor(Color.WHITE);
			smartImageView.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(list.get(position), smartImageView);
			itemV.setOnClickListener(new View.OnClickListener() {
				
			@Override
				public void onClick(View v) {
				   Toast.makeText(context,"第"+(position+1)+"个控件",Toast.LENGTH_SHORT).show();
				}
			});
		}
		return itemV;
	}
}
