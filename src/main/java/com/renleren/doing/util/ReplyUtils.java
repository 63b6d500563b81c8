/*
 * Opens the PopWindowInput activity for replying or forwarding. reply first scrolls the ListView
 * so the tapped view sits near a third of the way down the screen. It then animates the list
 * upward for any distance the scroll did not cover, and passes the reply context as Intent extras.
 * share only passes the serialised entity and a fixed label.
 */
package com.renleren.doing.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renleren.doing.resultentity.ReplyData_value;
import com.renleren.doing.resultentity.ResultTrendsEntity;
import com.renleren.doing.view.PopWindowInput;

/**
 * 设置滚动动画
 */
public class ReplyUtils {

	/**
	 * 为回复添加滚动动画，并打开输入窗口
	 */
	public static void reply(Activity context, ListView listView, View view, int actType,
			int groupPos, int pos,ReplyData_value replyData, int replyType, String id, String uid, String hintStr){
		// location[1] is the view's top y in window coordinates; it is read before and after
		// scrolling to measure how far the list really moved.
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// 滚动前的位置
		int old = location[1];

		// 自己评论或回复的高度的二分之一
		int vH = view.getHeight() / 2;

		int screenHeight = DrawUtil.getScreenSize(context)[1];
		// 屏幕三分之一高度
		int goH = screenHeight / 3;
		// This is the distance that would bring the view's top to goH + vH. Example: a top of 900,
		// height 100 and screen height 1800 give vH 50, goH 600 and rollNeedY 250.
		float rollNeedY = location[1] - vH - goH;
		Utils.scrollVertical(listView, context, (int) rollNeedY);

		view.getLocationInWindow(location);
		// 算出两个高度之差
		float move = old - location[1];
		// 列表滚动不够时需要用动画补足的距离
		float moveLong = 0;
		// Continuing the example: if the view now sits at 700, move is 200 and the animation
		// covers the remaining 50. If the view did not move, the whole 250 is animated. A move at
		// or beyond rollNeedY, or a downward one, gets no animation.
		if (move == 0 && rollNeedY > 0) {
			moveLong = rollNeedY;
		} else if (move > 0 && move < rollNeedY) {
			moveLong = rollNeedY - move;
		}
		if (moveLong != 0) {
			int[] listLocation = new int[2];
			listView.getLocationInWindow(listLocation);
			// Shifts the list up by moveLong over 100 ms; setFillAfter keeps it at the shifted
			// position after the animation ends.
			TranslateAnimation am = new TranslateAnimation(listLocation[0],
					listLocation[0], listLocation[1], listLocation[1] - moveLong);
			am.setFillAfter(true);
			am.setDuration(100);
			listView.startAnimation(am);
		}
		
		Intent intent = new Intent(context,
				PopWindowInput.class);
		intent.putExtra("action", actType);
		intent.putExtra("reply", replyType);
		intent.putExtra("group", groupPos);
		intent.putExtra("child", pos);
		
		
		// replyData travels as a JSON String extra, so the receiving activity has to parse it back
		// into ReplyData_value.
		intent.putExtra("replyData", JSON.toJSONString(replyData));
		
		
		intent.putExtra("id", id);
		intent.putExtra("uid", uid);
		intent.putExtra("hint", hintStr);
		context.startActivity(intent);
	}
	/**
	 * Starts the same input activity for forwarding, with a fixed label under str and the entity
	 * as JSON text under native. None of reply's scrolling happens here.
	 */
	public static void share(
			Activity context,
			ResultTrendsEntity nativeEntity) {
		Intent intent = new Intent(context, PopWindowInput.class);
		intent.putExtra("str", "转发");

		intent.putExtra("native", JSON.toJSONString(nativeEntity));

		context.startActivity(intent);
	}
}
