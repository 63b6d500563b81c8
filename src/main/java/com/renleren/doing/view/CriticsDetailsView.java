/*
 * Inflates view_critics_details into this layout, binds its head image, nickname, time and reply
 * text, and reports taps on them through one OnWhoClickListener as a number. Each constructor
 * inflates and then calls findViews, so the setters work only after construction. A tap on the
 * head image or nickname gives 1, a tap on the reply gives 2, and a long press on the reply gives
 * 4. With no listener set, these events are dropped. The setters write text, or load the avatar
 * URL through ImageLoader with the app's head_options.
 */
package com.renleren.doing.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renleren.doing.R;
import com.renleren.doing.util.DoingApp;

public class CriticsDetailsView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private ImageView headImg;
	private TextView nickName, replyContent, time;
	private LinearLayout comment;
	private OnFirstNickClickListener firstNickClickListener = null;
	private OnSecondNickClickListener secondNickClickListener = null;
	private OnReplyTxtClickListener onReplyTxtClickListener = null;
	private OnWhoClickListener whoClickListener = null;

	public CriticsDetailsView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_critics_details,
				this, true);
		findViews();
	}

	public CriticsDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.view_critics_details,
				this, true);
		findViews();
	}

	public CriticsDetailsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.view_critics_details,
				this, true);
		findViews();
	}

	@SuppressLint("NewApi")
	public CriticsDetailsView(Context context, AttributeSet attrs,
			int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_critics_details,
				this, true);
		findViews();
	}

	/**
	 * Must run after inflation, because findViewById looks up the children that inflate attached
	 * to this layout. The head image, nickname and reply text all route their taps to onClick on
	 * this view.
	 */
	private void findViews() {
		comment = (LinearLayout) findViewById(R.id.comment);
		headImg = (ImageView) findViewById(R.id.headImg);
		headImg.setOnClickListener(this);

		nickName = (TextView) findViewById(R.id.nickName);
		nickName.setOnClickListener(this);

		time = (TextView) findViewById(R.id.time);

		replyContent = (TextView) findViewById(R.id.replyContent);
		replyContent.setOnClickListener(this);

		headImg.setOnClickListener(this);

		// Returning true consumes the long press, so the plain click on replyContent does not also
		// fire afterwards.
		replyContent.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (whoClickListener != null)
					whoClickListener.onWhoClick(4, v);
				return true;
			}

		});
	}

	/**
	 * 第一个点击事件
	 * 
	 * @param firstNickClickListener
	 */
	public void setOnFirstNickClickListener(
			OnFirstNickClickListener firstNickClickListener) {
		this.firstNickClickListener = firstNickClickListener;
	}

	/**
	 * 第二个点击事件
	 * 
	 * @param secondNickClickListener
	 */
	public void setOnSecondNickClickListener(
			OnSecondNickClickListener secondNickClickListener) {
		this.secondNickClickListener = secondNickClickListener;
	}

	/**
	 * 回复内容点击事件
	 * 
	 * @param onReplyTxtClickListener
	 */
	public void setOnReplyTxtNickClickListener(
			OnReplyTxtClickListener onReplyTxtClickListener) {
		this.onReplyTxtClickListener = onReplyTxtClickListener;
	}

	/**
	 * This is the listener that onClick and the long-press handler call. Passing null silences
	 * them.
	 */
	public void setOnWhoClickListener(OnWhoClickListener whoClickListener) {
		this.whoClickListener = whoClickListener;
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id. The nickname and head image fall through to the same case, so
		// both report code 1.
		switch (v.getId()) {
		case R.id.nickName:
		case R.id.headImg:
			if (whoClickListener != null)
				whoClickListener.onWhoClick(1, v);
			break;
		case R.id.replyContent:
			if (whoClickListener != null)
				whoClickListener.onWhoClick(2, v);
			break;
		default:
			break;
		}
	}

	public static interface OnFirstNickClickListener {
		void onFirstNickClick();
	}

	public static interface OnSecondNickClickListener {
		void onSecondNickClick();
	}

	public static interface OnReplyTxtClickListener {
		void onReplyTxtClick();
	}

	/**
	 * Shows the date string exactly as given; no formatting is applied here.
	 */
	public void setTime(String date) {
		time.setText(date);
	}

	/**
	 * Loads url into headImg through the ImageLoader singleton, using DoingApp's shared
	 * head_options display options.
	 */
	public void setHeadImg(String url) {
		ImageLoader.getInstance().displayImage(url, headImg,
				DoingApp.getInstance().head_options);
	}

	public void setFirstNickName(String firstNickNameTxt) {
		nickName.setText(firstNickNameTxt);
	}

	public void setReplyContent(String replyContentTxt) {
		replyContent.setText(replyContentTxt);
	}

	public static interface OnWhoClickListener {
		void onWhoClick(int who, View v);
	}
}
