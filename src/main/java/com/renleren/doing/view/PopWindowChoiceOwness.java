/*
 * Full-screen popup offering four choice buttons, a cancel text and a clickable exit area. A
 * choice reports a fixed string code to a ChoiceListener and then dismisses; cancel, exit and the
 * back key dismiss without reporting. Build it through the constructor, then call show(), which
 * centers the window, slides in the content block and fades in the exit area. The listener comes
 * from the constructor or setChoiceListener and may be null, in which case a choice only closes
 * the window.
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

public class PopWindowChoiceOwness implements View.OnClickListener {
	/**
	 * Receives the code of the chosen button; it may be null because every call in onClick is
	 * guarded.
	 */
	private ChoiceListener choiceListener = null;
	private View contentView;
	private Button secret;
	private Button alone;
	private TextView cancle;
	private Button love;
	private Button marry;

	private View v;
	private PopupWindow window;
	// 上下左右动画集合
	private Animation bottom_in;
	private Animation bottom_out;
	private Animation close_alpha;
	private Animation show_alpha;

	/**
	 * Clickable area that closes without a choice; show() fades it in and makes it visible.
	 */
	private RelativeLayout exit;
	/**
	 * Block holding the buttons; show() starts the bottom_in animation on it.
	 */
	private LinearLayout content;
	private Context context;

	@SuppressLint("InflateParams")
	public PopWindowChoiceOwness(Context context, View v, ChoiceListener choiceListener) {
		// 初始化内存对象
		this.context = context;
		this.v = v;
		this.choiceListener = choiceListener;
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pop_owness_choice, null);
		secret = (Button) contentView.findViewById(R.id.secret);
		// All five clickable views share this object as their listener, and onClick tells them
		// apart by id.
		secret.setOnClickListener(this);
		love = (Button) contentView.findViewById(R.id.love);
		love.setOnClickListener(this);
		marry = (Button) contentView.findViewById(R.id.marry);
		marry.setOnClickListener(this);
		alone = (Button) contentView.findViewById(R.id.alone);
		alone.setOnClickListener(this);
		content = (LinearLayout) contentView.findViewById(R.id.content);
		cancle = (TextView) contentView.findViewById(R.id.cancel);
		cancle.setOnClickListener(this);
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
		window.showAtLocation(v, Gravity.CENTER, 0, 0);
		// The animations start only after showAtLocation has attached the content to the shown
		// popup.
		content.startAnimation(bottom_in);
		exit.startAnimation(show_alpha);
		exit.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Maps each button id to a fixed code: secret "0", alone "1", love "2", marry "3". For
		// example, tapping love calls onChoice("2") and then closes the window, so the listener
		// runs while the popup is still showing.
		switch (v.getId()) {
		case R.id.exit:
			closeWindow();
			break;
		case R.id.marry:
			if (choiceListener != null) {
				choiceListener.onChoice("3");
			}
			closeWindow();
			break;
		case R.id.alone:
			if (choiceListener != null) {
				choiceListener.onChoice("1");
			}
			closeWindow();
			break;
		// Cancel closes the window like exit and reports nothing, so the listener hears only from
		// real choices.
		case R.id.cancel:
			closeWindow();
			break;
		case R.id.secret:
			if (choiceListener != null) {
				choiceListener.onChoice("0");
			}
			closeWindow();
			break;
		case R.id.love:
			if (choiceListener != null) {
				choiceListener.onChoice("2");
			}
			closeWindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces whatever listener the constructor received; a null value silences later choices.
	 */
	public void setChoiceListener(ChoiceListener choiceListener) {
		this.choiceListener = choiceListener;
	}

	/**
	 * 关闭window
	 */
	private void closeWindow() {
		window.dismiss();
	}

	/**
	 * The id passed to onChoice is one of the strings "0" to "3" chosen in onClick.
	 */
	public interface ChoiceListener {
		public void onChoice(String id);
	}
}
