/*
 * Shows a "nick:content" line with the nickname part coloured, and reports taps through
 * OnDoClickListener as a code: nickname 1, reply tap 2, reply long press 4. setNickName shows the
 * name and also stores it in nick. setReplyContent later uses nick to build and colour the reply
 * line, so the nickname must be set first.
 */
package com.renleren.doing.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renleren.doing.R;

public class OutSigleTxtView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private TextView nickName, replyContent;
	/**
	 * Copy of the last name passed to setNickName. It is null until that call, and setReplyContent
	 * reads its length.
	 */
	private String nick;
	private OnDoClickListener onDoClickListener = null;

	public OutSigleTxtView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_sigletxt_out, this,
				true);
		findViews();
	}

	public OutSigleTxtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_sigletxt_out, this,
				true);
		findViews();
	}

	public OutSigleTxtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_sigletxt_out, this,
				true);
		findViews();
	}

	public void setOnDoClickListener(OnDoClickListener onDoClickListener) {
		this.onDoClickListener = onDoClickListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nickName:
			if (onDoClickListener != null)
				onDoClickListener.onDotClick(1);
			break;
		case R.id.replyContent:
			if (onDoClickListener != null)
				onDoClickListener.onDotClick(2);
			break;
		default:
			break;
		}
	}

	public static interface OnDoClickListener {
		void onDotClick(int doWho);
	}

	public void setReplyContent(String replyContentTxt) {

		String firStr = nick;

		// The +1 takes in the ASCII colon, so only "name:" is coloured. Example: nick "Amy" gives
		// spanL 4, which colours "Amy:" in "Amy:hello".
		int spanL = firStr.length() + 1;
		SpannableStringBuilder builder = new SpannableStringBuilder(firStr
				+ ":" + replyContentTxt);

		ForegroundColorSpan lightBlue = new ForegroundColorSpan(context
				.getResources().getColor(R.color.alpha_100));
		ForegroundColorSpan back = new ForegroundColorSpan(0xff000000);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the name colour from spreading to text inserted at the
		// span edges.
		builder.setSpan(lightBlue, 0, spanL, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		replyContent.setText(builder);
	}

	public void setNickName(String nickNameTxt) {
		nick = nickNameTxt;
		nickName.setText(nickNameTxt);
	}

	private void findViews() {
		nickName = (TextView) findViewById(R.id.nickName);
		nickName.setOnClickListener(this);
		replyContent = (TextView) findViewById(R.id.replyContent);
		replyContent.setOnClickListener(this);
		// Returning true consumes the long press, so code 2 from the plain click does not follow
		// code 4.
		replyContent.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onDoClickListener != null)
					onDoClickListener.onDotClick(4);
				return true;
			}

		});
	}
}
