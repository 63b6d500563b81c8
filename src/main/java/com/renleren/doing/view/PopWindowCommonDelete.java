/*
 * Full-screen confirmation popup with a caller-supplied message. OK reports true, and every other
 * way out (cancel button, content area, exit area, back key) reports false to a ByWhatListener.
 * The constructor sets the message, wires the clicks and builds the PopupWindow. show() centers
 * it, fades in the exit area and slides in the content. Each handler dismisses the window first
 * and then notifies the listener.
 */
package com.renleren.doing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleren.doing.R;

// 自定义弹窗口
public class PopWindowCommonDelete implements View.OnClickListener {
	private Button bt_cancel;
	private Button bt_ok;
	private View v;
	private RelativeLayout set_exit;
	private RelativeLayout content;
	private View contentView;
	private PopupWindow window;
	private TextView showTxt;
	// 上下左右动画集合
	private Animation bottom_in;
	private Animation bottom_out;
	private Animation close_alpha;
	private Animation show_alpha;
	/**
	 * Can only be set through setByWhatListener, not the constructor, so it must be set before the
	 * user taps; while null, taps just close the popup.
	 */
	private ByWhatListener listener = null;

	@SuppressLint("InflateParams")
	public PopWindowCommonDelete(Context context, View v, String showTvStr) {
		this.v = v;
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popwindow_set_other, null);
		bt_ok = (Button) contentView.findViewById(R.id.set_ok);
		bt_cancel = (Button) contentView.findViewById(R.id.set_bt_cancel);
		content = (RelativeLayout) contentView.findViewById(R.id.set_content);
		set_exit = (RelativeLayout) contentView.findViewById(R.id.set_exit);
		showTxt = (TextView) contentView.findViewById(R.id.showTxt);

		// A null message leaves whatever text the layout already defines.
		if (showTvStr != null) {
			showTxt.setText(showTvStr);
		}
		bt_ok.setOnClickListener(this);
		// The content container is clickable too; a tap on it that no child button consumes counts
		// as a cancel.
		content.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		set_exit.setOnClickListener(this);

		bottom_in = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		bottom_out = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		close_alpha = AnimationUtils.loadAnimation(context, R.anim.close_alpha);
		show_alpha = AnimationUtils.loadAnimation(context, R.anim.show_alpha);
		// 添加pop窗口关闭事件
		contentView.setFocusable(true); // 这个很重要
		contentView.setFocusableInTouchMode(true);
		// 设置SelectPicPopupWindow的View
		window = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		// 刷新状态
		window.setFocusable(true);
		window.setTouchable(true);
		// 实现pop界面的返回键事件
		contentView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean state = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeWindow();
					// The back key reports false after dismissing, the same result as the cancel
					// button.
					if (listener != null) {
						listener.onByWhat(false);
					}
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
		set_exit.startAnimation(show_alpha);
		set_exit.setVisibility(View.VISIBLE);
		content.startAnimation(bottom_in);
	}

	@Override
	public void onClick(View v) {
		// Identifies the source by comparing object identity with the stored views rather than by
		// id. For example, a tap on bt_ok dismisses the window and then calls onByWhat(true).
		if (v == bt_ok) {
			closeWindow();
			if (listener != null) {
				listener.onByWhat(true);
			}
		} else if (v == bt_cancel) {
			closeWindow();
			if (listener != null) {
				listener.onByWhat(false);
			}
		} else if (v == content) {
			closeWindow();
			if (listener != null) {
				listener.onByWhat(false);
			}
		} else if (v == set_exit) {
			closeWindow();
			if (listener != null) {
				listener.onByWhat(false);
			}
		}
	}

	public void setByWhatListener(ByWhatListener listener) {
		this.listener = listener;
	}

	/**
	 * 关闭window
	 */
	private void closeWindow() {
		window.dismiss();
	}

	public interface ByWhatListener {
		/**
		 * @param choice
		 * true 表示选择的“确定”，false表示选择的“取消”
		 */
		public void onByWhat(boolean choice);
	}
}
