/*
 * Shows a "first replies to second: content" line with clickable names, and reports taps through
 * OnDoListener as a code. findViews wires the first nickname to 1, the second nickname to 2, the
 * reply text to 3 and a long press on the reply to 4. setReplyContent builds its text from the
 * names already shown. So setFirstNickName and setSecondNickName must be called before it.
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

public class OutDoubleTxtView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private TextView firstNickName, replyContent, secondNickName;
	private OnDoListener onDoListener = null;

	public OutDoubleTxtView(Context context) {
		super(context);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.view_doubletxt_out, this,
				true);
		findViews();
	}

	public OutDoubleTxtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_doubletxt_out, this,
				true);
		findViews();
	}

	public OutDoubleTxtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_doubletxt_out, this,
				true);
		findViews();
	}

	public void setOnDoListener(OnDoListener onDoListener) {
		this.onDoListener = onDoListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headImg:
		case R.id.firstNickName:
			if (onDoListener != null)
				onDoListener.onDo(1);
			break;
		case R.id.replyContent:
			if (onDoListener != null)
				onDoListener.onDo(3);
			break;
		case R.id.secondNickName:
			if (onDoListener != null)
				onDoListener.onDo(2);
			break;
		default:
			break;
		}
	}

	public static interface OnDoListener {
		void onDo(int type);
	}

	public void setFirstNickName(String firstNickNameTxt) {
		firstNickName.setText(firstNickNameTxt);
	}

	public void setSecondNickName(String secondNickNameTxt) {
		secondNickName.setText(secondNickNameTxt);
	}

	public void setReplyContent(String replyContentTxt) {

		// Reads the names back from the TextViews and trims them, so spaces around a name neither
		// show nor shift the span length.
		String firStr = firstNickName.getText().toString().trim();
		
		String secStr = secondNickName.getText().toString().trim();
		
		// The extra 3 covers the two characters of 回复 plus the full-width colon, so the span
		// colours both names and the joining text. Example: "Amy" and "Bob" give 3+3+3=9, which
		// colours "Amy回复Bob：" in "Amy回复Bob：hi" and leaves "hi" plain.
		int spanL = firStr.length() + secStr.length() + 3;
		SpannableStringBuilder builder = new SpannableStringBuilder(firStr
				+ "回复" + secStr + "：" + replyContentTxt);

		ForegroundColorSpan lightBlue = new ForegroundColorSpan(context
				.getResources().getColor(R.color.alpha_100));
		ForegroundColorSpan back = new ForegroundColorSpan(0xff000000);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either edge
		// of the span.
		builder.setSpan(lightBlue, 0, spanL, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		replyContent.setText(builder);
	}

	private void findViews() {
		firstNickName = (TextView) findViewById(R.id.firstNickName);
		firstNickName.setOnClickListener(this);
		replyContent = (TextView) findViewById(R.id.replyContent);
		replyContent.setOnClickListener(this);

		// Returning true consumes the long press, so code 3 from the plain click does not follow
		// code 4.
		replyContent.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (onDoListener != null)
					onDoListener.onDo(4);
				return true;
			}

		});
		secondNickName = (TextView) findViewById(R.id.secondNickName);
		secondNickName.setOnClickListener(this);
	}
}
