/*
 * Full-screen yes/no popup. The ok button reports true and the cancel button reports false to a
 * ChoiceListener; the exit area, the end view and the back key close it without reporting. The
 * constructor inflates and wires the views and builds the PopupWindow. show() then centers it,
 * slides in the content block and fades in the exit area. The listener is optional and can be
 * replaced through setChoiceListener.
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

import com.renleren.doing.R;

public class PopWindowChoiceSix implements View.OnClickListener {
	private ChoiceListener choiceListener = null;
	private View contentView;
	/**
	 * Bound to R.id.ok; its click reports true.
	 */
	private Button delect;
	/**
	 * Bound to R.id.cancel; its click reports false.
	 */
	private Button dimiss;

	private View v;
	private PopupWindow window;
	// 上下左右动画集合
	private Animation bottom_in;
	private Animation bottom_out;
	private Animation close_alpha;
	private Animation show_alpha;

	private RelativeLayout exit;
	private LinearLayout content;
	private Context context;

	@SuppressLint("InflateParams")
	public PopWindowChoiceSix(Context context, View v, ChoiceListener choiceListener) {
		// 初始化内存对象
		this.context = context;
		this.v = v;
		this.choiceListener = choiceListener;
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pop_six_choice, null);
		delect = (Button) contentView.findViewById(R.id.ok);
		delect.setOnClickListener(this);
		dimiss = (Button) contentView.findViewById(R.id.cancel);
		dimiss.setOnClickListener(this);
		content = (LinearLayout) contentView.findViewById(R.id.content);
		// The end view is not kept in a field; its clicks still reach onClick through this
		// listener and only close the window.
		contentView.findViewById(R.id.end).setOnClickListener(this);
		exit = (RelativeLayout) contentView.findViewById(R.id.exit);
		exit.setOnClickListener(this);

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
		// Shows the popup first, then animates views inside it: content slides in from the bottom
		// and exit fades in.
		window.showAtLocation(v, Gravity.CENTER, 0, 0);
		content.startAnimation(bottom_in);
		exit.startAnimation(show_alpha);
		exit.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; a view whose id is not listed falls to default and does nothing.
		switch (v.getId()) {
		case R.id.exit:
			closeWindow();
			break;
		case R.id.end:
			closeWindow();
			break;
		// The listener is called before closeWindow, so it runs while the popup is still showing.
		case R.id.ok:
			if (choiceListener != null) {
				choiceListener.onChoice(true);
			}
			closeWindow();
			break;
		// Cancel reports false, while exit and end report nothing, so a listener can tell an
		// explicit "no" from a plain dismissal.
		case R.id.cancel:
			if (choiceListener != null) {
				choiceListener.onChoice(false);
			}
			closeWindow();
			break;
		default:
			break;
		}
	}

	public void setChoiceListener(ChoiceListener choiceListener) {
		this.choiceListener = choiceListener;
	}

	/**
	 * 关闭window
	 */
	private void closeWindow() {
		window.dismiss();
	}

	public interface ChoiceListener {
		/**
		 * isOk is a boxed Boolean, but onClick only ever passes true or false, never null.
		 */
		public void onChoice(Boolean isOk);
	}
}
