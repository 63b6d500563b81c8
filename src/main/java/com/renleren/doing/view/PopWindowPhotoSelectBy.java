/*
 * Bottom sheet built in code that asks whether a photo should come from the camera or the album. A
 * full-screen translucent FrameLayout holds the menu at its bottom. This object is the click
 * listener for both the backdrop and each item. So onClick closes the window first, then reports
 * camera or album to the optional ByWhatListener.
 */
package com.renleren.doing.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 选择头像来源的底部弹窗：“拍照”回调true，“从相册选择”回调false，“取消”或点空白处只关闭、不回调
 */
public class PopWindowPhotoSelectBy implements View.OnClickListener {

	private View v;
	private PopupWindow window;
	private FrameLayout contentView;
	private TextView byCamera;
	private TextView byAlbum;
	private TextView cancel;
	private ByWhatListener listener = null;

	public PopWindowPhotoSelectBy(Context context, View v) {
		this.v = v;
		float density = context.getResources().getDisplayMetrics().density;
		int itemHeight = (int) (50 * density);

		contentView = new FrameLayout(context);
		contentView.setBackgroundColor(Color.argb(128, 0, 0, 0));
		// Backdrop clicks reach onClick with a view that matches no item, so they only dismiss.
		contentView.setOnClickListener(this);

		LinearLayout menu = new LinearLayout(context);
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.rgb(238, 238, 238));
		// 吃掉菜单空白处的点击，不让它落到背景上关闭窗口
		menu.setClickable(true);
		byCamera = addItem(context, menu, "拍照", itemHeight, 0);
		byAlbum = addItem(context, menu, "从相册选择", itemHeight, 1);
		// The 8 dp top margin separates 取消 from the two choices, with the grey menu background
		// showing through the gap.
		cancel = addItem(context, menu, "取消", itemHeight, (int) (8 * density));
		contentView.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		window.setTouchable(true);
	}

	private TextView addItem(Context context, LinearLayout menu, String text, int height, int topMargin) {
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextSize(17);
		item.setTextColor(Color.rgb(51, 51, 51));
		item.setGravity(Gravity.CENTER);
		item.setBackgroundColor(Color.WHITE);
		item.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		lp.topMargin = topMargin;
		menu.addView(item, lp);
		return item;
	}

	/**
	 * 显示window
	 */
	public void show() {
		window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View view) {
		// Dismissing happens before the callback, so a listener that opens the camera or gallery
		// does so with the sheet already closed.
		window.dismiss();
		if (view == byCamera) {
			if (listener != null) {
				listener.onByWhat(true);
			}
		} else if (view == byAlbum) {
			if (listener != null) {
				listener.onByWhat(false);
			}
		}
	}

	public void setByWhatListener(ByWhatListener listener) {
		this.listener = listener;
	}

	public interface ByWhatListener {
		/**
		 * @param isByCamera
		 * true 拍照，false 从相册选择
		 */
		public void onByWhat(Boolean isByCamera);
	}
}
