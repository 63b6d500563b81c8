/*
 * Shows a full-screen menu popup with the current time, the date and three choices, and reports
 * the chosen one as a number through WhoClickLinstenr. The constructor inflates the layout and
 * loads the animations. findViews then fills in the date and time, wires each choice, the cancel
 * icon and the backdrop, and builds the focusable PopupWindow with a back-key handler. show fades
 * in the backdrop and slides the button row in from the bottom. Every click and the back key end
 * in closeWindow, which clears the window, so an instance is shown once.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renleren.doing.R;
import com.renleren.doing.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PopWindowEditMenu {
	static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	private Context context;
	private PopupWindow window;
	private LinearLayout camera, video, imgAtxt, bg;
	private View contentView, v;
	private TextView monthAdayAweek, min, hour;
	private LinearLayout btnLL;
	private Animation bottom_in;
	private Animation bottom_out;
	private Animation close_alpha;
	private Animation show_alpha;
    private ImageView cancel;
	public PopWindowEditMenu(Context c, View view) {
		context = c;
		v = view;
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.pop_edit_menu, null);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		bottom_in = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		bottom_out = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		close_alpha = AnimationUtils.loadAnimation(context, R.anim.close_alpha);
		show_alpha = AnimationUtils.loadAnimation(context, R.anim.show_alpha);
		findViews();
	}

	/**
	 * Reads the clock once in the GMT+8 time zone and writes the hour, the minute and a
	 * month-day-weekday line into the text views. findViews calls it only after looking up those
	 * views, which must already exist.
	 */
	public void getDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

		String mYear = String.valueOf(c.get(Calendar.YEAR)); // 获取当前年份
		// Calendar months count from 0, so 1 is added: January is 0 and shows as 1.
		String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份
		String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前月份的日期号码
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

		String mHour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mMin = String.valueOf(c.get(Calendar.MINUTE));

		// Calendar.DAY_OF_WEEK runs from 1 to 7 starting on Sunday, and this chain maps each value
		// to the matching Chinese weekday character for the 周 label.
		if ("1".equals(mWay)) {
			mWay = "天";
		} else if ("2".equals(mWay)) {
			mWay = "一";
		} else if ("3".equals(mWay)) {
			mWay = "二";
		} else if ("4".equals(mWay)) {
			mWay = "三";
		} else if ("5".equals(mWay)) {
			mWay = "四";
		} else if ("6".equals(mWay)) {
			mWay = "五";
		} else if ("7".equals(mWay)) {
			mWay = "六";
		}
		// For example, 3 May on a Friday (DAY_OF_WEEK 6) gives 5月3日, a tab, then 周五.
		String monthdaywStr = mMonth + "月" + mDay + "日\t周" + mWay;

		// Hour and minute are padded to two digits, so 9:05 shows as 09 and :05.
		if (mHour.length() == 1)
			mHour = "0" + mHour;
		if (mMin.length() == 1)
			mMin = "0" + mMin;

		min.setText(":" + mMin);
		hour.setText("" + mHour);
		monthAdayAweek.setText(monthdaywStr);

	}

	// 接口***********************************
	private WhoClickLinstenr whoClickLinstenr = null;

	public void setWhoClickLinstenr(WhoClickLinstenr listener) {
		whoClickLinstenr = listener;
	}

	private void findViews() {
		hour = (TextView) contentView.findViewById(R.id.hour);
		monthAdayAweek = (TextView) contentView.findViewById(R.id.monthAdayAweek);
		min = (TextView) contentView.findViewById(R.id.min);
		btnLL = (LinearLayout) contentView.findViewById(R.id.btnLL);
		bg = (LinearLayout) contentView.findViewById(R.id.bg);
		// Tapping the backdrop closes without notifying the listener, as do the cancel icon and
		// the back key.
		bg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeWindow();
			}
		});
		getDate();

		camera = (LinearLayout) contentView.findViewById(R.id.camera);
		camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// camera reports 1, imgAtxt 2 and video 3, matching the codes documented on
				// WhoClickLinstenr. The popup closes whether or not a listener is set.
				if (whoClickLinstenr != null) {
					whoClickLinstenr.OnWhoClick(1);
				}
				closeWindow();
			}
		});
		imgAtxt = (LinearLayout) contentView.findViewById(R.id.imgAtxt);
		imgAtxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (whoClickLinstenr != null) {
					whoClickLinstenr.OnWhoClick(2);
				}
				closeWindow();
			}
		});

		
		video = (LinearLayout) contentView.findViewById(R.id.video);
		video.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (whoClickLinstenr != null) {
					whoClickLinstenr.OnWhoClick(3);
				}
				closeWindow();
			}
		});
		cancel = (ImageView) contentView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeWindow();
			}
		});
        
		window = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		window.setFocusable(true);
		window.setTouchable(true);

		// Back closes the popup and consumes the event. Other keys return false and pass on.
		contentView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					closeWindow();
					return true;
				}
				return false;
			}
		});
	}

	public void show() {
		Utils.LogE("show()");
		window.showAtLocation(v, Gravity.CENTER, 0, 0);
		bg.startAnimation(show_alpha);
		btnLL.startAnimation(bottom_in);
	}

	/**
	 * This is public, so callers can close the menu themselves. It clears the window, though, so
	 * it must run at most once per instance.
	 */
	public void closeWindow() {
		window.dismiss();
		window = null;
	}
	    
	/*************
	 * 
	 * 定义接口 选择了 哪个按钮的 自定义监听器
	 * 
	 */
	public interface WhoClickLinstenr {
		/**
		 * 
		 * @param who
		 *            1 相机 2 图文 3 视频
		 */
		void OnWhoClick(int who);
	}
}
