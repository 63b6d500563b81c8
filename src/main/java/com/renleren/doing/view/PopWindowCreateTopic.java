/*
 * Full-screen compose popup for text with an attached image. It opens the soft keyboard on the
 * input while it is being built and reports through OnSendListener with a code: CODE_SEND from the
 * send button, CODE_CANCEL from cancel or the exit area, and CODE_ADD with empty text when the
 * image is tapped. The send button starts grey and unclickable, and becomes active only after
 * setImage has been called and the input holds text; haveImg and isCanClick track this. Close
 * paths except the back key run closeKey before closeWindow, which dismisses the popup and clears
 * the window field.
 */
package com.renleren.doing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renleren.doing.R;
import com.renleren.doing.util.Utils;

/**
 * 话题流创建话题发言
 */
public class PopWindowCreateTopic {
	private Context context;
	private PopupWindow window;
	private Button inputSend;
	private EditText input;
	private EditText focusHolder;
	private RelativeLayout exit;
	private View v;
	private View contentView;
	private OnSendListener onSendListener;
	private ImageView img;
	/**
	 * The host Window passed in; only its softInputMode is read, in the exit handler.
	 */
	private Window actWindow;
	// 上下左右动画集合
	private Animation bottom_in;
	private Animation bottom_out;
	private Animation close_alpha;
	private Animation show_alpha;
	private Animation show_scale;

	/**
	 * Codes passed as the second argument of onSend.
	 */
	public static final int CODE_SEND = 0;
	public static final int CODE_CANCEL = 1;
	public static final int CODE_ADD = 2;
	/**
	 * Set by setImage and never cleared; while false the text watcher leaves the send button
	 * alone.
	 */
	private boolean haveImg = false;
	/**
	 * Tracks whether the send button is currently enabled, so the watcher changes the button only
	 * when the state flips rather than on every keystroke.
	 */
	private boolean isCanClick = false;

	@SuppressLint("InflateParams")
	public PopWindowCreateTopic(Context context, View v, Window window) {
		// 初始化内存对象
		this.context = context;
		this.v = v;
		this.actWindow = window;
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popwindow_topic_create, null);
		contentView.setFocusable(true); // 这个很重要
		contentView.setFocusableInTouchMode(true);
		// 初始化界面
		findViews();
	}

	public void setOnSendListener(OnSendListener onSendListener) {
		this.onSendListener = onSendListener;
	}

	/**
	 * 初始化窗口界面
	 */
	private void findViews() {
		show_scale = AnimationUtils.loadAnimation(context, R.anim.show_scale);
		bottom_in = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		bottom_out = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		close_alpha = AnimationUtils.loadAnimation(context, R.anim.close_alpha);
		show_alpha = AnimationUtils.loadAnimation(context, R.anim.show_alpha);

		// findViewById
		exit = (RelativeLayout) contentView.findViewById(R.id.exit);
		img = (ImageView) contentView.findViewById(R.id.img);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the image asks the listener for an image with empty text; there is no
				// null check, so the listener must be set first.
				onSendListener.onSend("", CODE_ADD);
			}
		});
		exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit area closes without notifying when the host window's softInputMode is
				// SOFT_INPUT_STATE_UNSPECIFIED; otherwise it reports CODE_CANCEL with the current
				// text. This is the only handler that checks the listener for null.
				String txt = input.getText().toString().replace(" +", "").replace("\n|\r", "");
				if (actWindow.getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
					closeKey();
					closeWindow();
				} else {
					if (onSendListener != null) {
						onSendListener.onSend(txt, CODE_CANCEL);
					}
					closeKey();
					closeWindow();
				}
			}
		});
		contentView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = input.getText().toString().replace(" +", "").replace("\n|\r", "");
				onSendListener.onSend(txt, CODE_CANCEL);
				closeKey();
				closeWindow();
			}
		});
		input = (EditText) contentView.findViewById(R.id.input);
		// Focus and the keyboard are requested on the input during construction, before the
		// PopupWindow exists.
		openKey();
		inputSend = (Button) contentView.findViewById(R.id.inputSend);
		inputSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt = input.getText().toString().replace(" +", "").replace("\n|\r", "");
				onSendListener.onSend(txt, CODE_SEND);
				closeKey();
				closeWindow();
			}
		});
		// Initial disabled state: not clickable, not focusable, grey text. The text watcher or
		// setImage switches it to green and clickable.
		inputSend.setClickable(false);
		inputSend.setFocusable(false);
		inputSend.setTextColor(context.getResources().getColor(R.color.grey_text_color));
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Works only once an image is set. For example, with an image present, typing "a"
				// makes the length 1 while isCanClick is false, so the button turns green and
				// clickable; deleting back to empty turns it grey again. Without an image, typing
				// never enables it.
				if (haveImg) {
					if (s.length() > 0 && !isCanClick) {
						isCanClick = true;
						inputSend.setClickable(true);
						inputSend.setFocusable(true);
						inputSend.setTextColor(context.getResources().getColor(R.color.green_txt_icon_color));
					} else if (s.length() == 0 && isCanClick) {
						isCanClick = false;
						inputSend.setClickable(false);
						inputSend.setFocusable(false);
						inputSend.setTextColor(context.getResources().getColor(R.color.grey_text_color));
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A second EditText that closeKey gives focus to, so the input no longer holds focus when
		// the keyboard is hidden.
		focusHolder = (EditText) contentView.findViewById(R.id.cc);

		// 设置SelectPicPopupWindow的View
		window = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		// ADJUST_RESIZE makes the popup's layout shrink to fit above the keyboard instead of being
		// covered by it.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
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
	 * 收起键盘
	 */
	private void closeKey() {
		// Focus moves to focusHolder first so input no longer holds focus when the keyboard is hidden.
		focusHolder.requestFocus(0);
		Utils.closeEditText(input);
	}

	/**
	 * Marks an image as present and loads it into img.
	 */
	public void setImage(String imageUrl) {
		haveImg = true;
		Utils.setHeadImage(imageUrl, img);
		// Enables sending right away if text is already typed; this check trims the text first,
		// while the watcher counts any character.
		if (input.getText().toString().trim().length() != 0) {
			// 已有文字时，选图后即可发送
			isCanClick = true;
			inputSend.setClickable(true);
			inputSend.setFocusable(true);
			inputSend.setTextColor(context.getResources().getColor(R.color.green_txt_icon_color));
		}
	}

	/**
	 * 弹出键盘
	 */
	private void openKey() {
		// Focus is requested before opening the keyboard so the keyboard attaches to this input.
		input.requestFocus();
		Utils.openEditText(input);
	}

	/**
	 * 显示winow
	 */
	public void show() {
		window.showAtLocation(v, Gravity.CENTER, 0, 0);
		exit.startAnimation(show_alpha);
		exit.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭window
	 */
	private void closeWindow() {
		// Clears any animation on the anchor view and schedules a redraw of it before dismissing;
		// the window field is then set to null.
		v.clearAnimation();
		v.postInvalidate();
		window.dismiss();
		window = null;
	}

	public interface OnSendListener {
		/**
		 * code is one of CODE_SEND, CODE_CANCEL or CODE_ADD; text is empty for CODE_ADD.
		 */
		public void onSend(String text, int code);
	}
}
