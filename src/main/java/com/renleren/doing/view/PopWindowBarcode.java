/*
 * Shows a bitmap in a full-screen popup centered in the anchor view's window. Tapping the image,
 * tapping the surrounding content or pressing back closes it, and all of these go through the
 * private closeWindow(). The constructor inflates the layout, wires the handlers and builds the
 * PopupWindow, and show() must be called afterwards to display it.
 */
package com.renleren.doing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.renleren.doing.R;

public class PopWindowBarcode {
	private View contentView;
	private ImageView imageView;
	/**
	 * Used only as the parent for showAtLocation; with Gravity.CENTER and zero offsets the popup
	 * is centered in that view's window, not placed against the view's own bounds.
	 */
	private View v;
	private PopupWindow window;
	// 上下左右动画集合
	private Animation bottom_in;
	private Animation bottom_out;
	private Animation close_alpha;
	private Animation show_alpha;

	/**
	 * @param context
	 * @param v
	 *            要显示的位置,即在此view下显示popwindow
	 * @param bitmap
	 */
	@SuppressLint("InflateParams")
	public PopWindowBarcode(Context context, View v, Bitmap bitmap) {
		this.v = v;
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popwindow_barcode, null);
		// The bitmap is set once here; nothing in this class changes it later.
		imageView = (ImageView) contentView.findViewById(R.id.barcode_image);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow();
			}
		});
		bottom_in = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		bottom_out = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		close_alpha = AnimationUtils.loadAnimation(context, R.anim.close_alpha);
		show_alpha = AnimationUtils.loadAnimation(context, R.anim.show_alpha);

		// 添加pop窗口关闭事件
		contentView.setFocusable(true); // 这个很重要
		// Focusable-in-touch-mode lets the content view take focus and so receive key events
		// through the OnKeyListener set below.
		contentView.setFocusableInTouchMode(true);
		// 设置SelectPicPopupWindow的View
		window = new PopupWindow(contentView,  LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		
		// 刷新状态
		window.setFocusable(true);
		window.setTouchable(true);
		// 设置动画样式
		window.setAnimationStyle(R.style.popwin_anim_style);
		// 实现pop界面的返回键事件
		contentView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean state = false;
				// Returning true for the back key consumes it so the host activity does not also
				// handle it; any other key returns false and is passed on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeWindow();
					window = null;
					state = true;
				}
				return state;
			}
		});
	}

	/**
	 * 显示winow
	 */
	public void show() {
		window.showAtLocation(v, Gravity.CENTER, 0, 0);
	}


	/**
	 * 关闭window
	 */
	private void closeWindow() {
		window.dismiss();
	}
}
