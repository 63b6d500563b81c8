/*
 * Small popup with a copy action and an optional delete action, placed just above an anchor view
 * and centered on it horizontally. The code given to the constructor picks the layout and the
 * width: "0" gives the copy-only layout at 48dp wide, any other value gives copy-and-delete at
 * 120dp; both are 36dp tall. A tap on an action calls OnDoListener and then closes the window. The
 * window is not focusable and closes on a touch outside it.
 */
package com.renleren.doing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.util.DrawUtil;

// 自定义弹窗口
public class PopWindowCopy {
	// 上下文对象
	private Context context;
	private PopupWindow window = null;
	/**
	 * "0" means copy only; any other value adds delete. The constructor overwrites this default,
	 * and because equals is called on it, the code passed in must not be null.
	 */
	private String deleteCode = "1";

	private TextView delete;
	private TextView copy;
	private View v;
	private View contentView;
	/**
	 * Used without a null check in both click handlers, so it must be set before the user taps an
	 * action.
	 */
	private OnDoListener onDoListener = null;

	/**
	 * 
	 * @param context
	 * @param v
	 * @param code
	 *            0不可以删除1可以删除
	 */
	@SuppressLint("InflateParams")
	public PopWindowCopy(Context context, View v, String code) {
		// 初始化内存对象
		this.context = context;
		this.v = v;
		this.deleteCode = code;
		if (deleteCode.equals("0")) {
			contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.pop_copy, null);
		} else {
			contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.pop_copy_delete, null);
		}
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// 初始化界面
		findViews();
	}

	public void setOnDoListener(OnDoListener onDoListener) {
		this.onDoListener = onDoListener;
	}

	/**
	 * 初始化窗口界面
	 */
	private void findViews() {
		// findViewById
		copy = (TextView) contentView.findViewById(R.id.copy);
		// Runs onCopy first and then closes the window.
		copy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onDoListener.onCopy();
				closeWindow();
			}
		});
		// findViewById runs for both layouts; the code assumes each layout provides an R.id.delete
		// view, since a listener is set on it without a null check.
		delete = (TextView) contentView.findViewById(R.id.delete);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onDoListener.onDelete();
				closeWindow();
			}
		});

		// 设置SelectPicPopupWindow的View
		if (deleteCode.equals("0")) {
			// The dp sizes are converted to pixels here. show() reads them back through getWidth
			// and getHeight to place the popup.
			window = new PopupWindow(contentView, DrawUtil.dp2px(context, 48), DrawUtil.dp2px(context, 36),
					true);
		} else {
			window = new PopupWindow(contentView, DrawUtil.dp2px(context, 120), DrawUtil.dp2px(context, 36),
					true);
		}
		// 刷新状态
		window.setFocusable(false);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);

		// 设置动画样式
		window.setAnimationStyle(R.style.popwin_anim_style);
		// 实现pop界面的返回键事件
		contentView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean state = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeWindow();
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
		// The x offset centers the popup over the anchor and the y offset puts its bottom edge on
		// the anchor's top. For example, an anchor at screen x=100 that is 200px wide, with a
		// 360px popup, gives x = 100 + 100 - 180 = 20.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		window.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - window.getWidth() / 2, location[1] - window.getHeight());
	}

	/**
	 * 关闭window
	 */
	public void closeWindow() {
		// The null check makes a second call do nothing once the window has been dismissed and
		// cleared.
		if (window != null) {
			window.dismiss();
			window = null;
		}
	}

	public interface OnDoListener {
		public void onCopy();

		public void onDelete();
	}
}
