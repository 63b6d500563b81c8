/*
 * Shows a full-screen filter popup with three choices and a cancel action, and reports the choice
 * as a type code through DoListener. The constructor inflates the layout and routes clicks from
 * the choices, cancel and the backdrop to onClick. It then loads the animations and builds the
 * focusable PopupWindow with a back-key handler. show slides the panel up and fades in the
 * backdrop. Each path ends in closeWindow, which clears the window, so the instance is shown once.
 */
package com.renleren.doing.view;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleren.doing.R;

public class PopWindowFiltrate implements OnClickListener {
	private Context context;
	private PopupWindow window;
	private View v;
	private View contentView;
	private LinearLayout all, man, woman;
	private TextView dimiss;
	private LinearLayout content;
	private RelativeLayout exit;
	private Animation bottom_in;
	private Animation bottom_out;
	private Animation close_alpha;
	private Animation show_alpha;

	public PopWindowFiltrate(Context c, View view) {
		context = c;
		v = view;
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popwin_filtrate, null);

		all = (LinearLayout) contentView.findViewById(R.id.all);
		all.setOnClickListener(this);
		man = (LinearLayout) contentView.findViewById(R.id.man);
		man.setOnClickListener(this);
		woman = (LinearLayout) contentView.findViewById(R.id.woman);
		woman.setOnClickListener(this);
		dimiss = (TextView) contentView.findViewById(R.id.cancel);
		dimiss.setOnClickListener(this);
		content = (LinearLayout) contentView.findViewById(R.id.content);
		exit = (RelativeLayout) contentView.findViewById(R.id.exit);
		exit.setOnClickListener(this);
		bottom_in = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		bottom_out = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		close_alpha = AnimationUtils.loadAnimation(context, R.anim.close_alpha);
		show_alpha = AnimationUtils.loadAnimation(context, R.anim.show_alpha);

		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// PopupWindow
		window = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		window.setFocusable(true);
		window.setTouchable(true);
		// Back closes without a callback and consumes the event. Other keys pass on.
		contentView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeWindow();
					window = null;
					return true;
				}
				return false;
			}
		});
	}

	public void show() {
		window.showAtLocation(v, Gravity.CENTER, 0, 0);
		content.startAnimation(bottom_in);
		exit.startAnimation(show_alpha);
		exit.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel and the backdrop both close without calling the listener.
		case R.id.cancel:
			closeWindow();
			break;
		case R.id.exit:
			closeWindow();
			break;
		// The codes follow the DoListener doc rather than view order: all gives 1, man gives 3 and
		// woman gives 2.
		case R.id.all:
			if (doListener != null) {
				doListener.onDo(1);
			}
			closeWindow();
			break;
		case R.id.man:
			if (doListener != null) {
				doListener.onDo(3);
			}
			closeWindow();
			break;
		case R.id.woman:
			if (doListener != null) {
				doListener.onDo(2);
			}
			closeWindow();
			break;
		}
	}

	// 接口定义
	private DoListener doListener = null;

	public void setDoListener(DoListener listener) {
		doListener = listener;
	}

	/**
	 * Every exit path calls this. Afterwards window is null, so show must not be called again.
	 */
	private void closeWindow() {
		window.dismiss();
		window = null;
	}

	public interface DoListener {
		/***
		 * 
		 * @param type
		 *            1 all 2 女 3 男
		 */
		public void onDo(int type);
	}
}
