/*
 * Custom view that draws a progress ring with a percentage label. setProgress stores the value and
 * invalidates. onDraw sizes the ring from the view's smaller side, draws the full grey track, and
 * overlays a blue arc for progress out of max. It then centres the percent text. max starts at 100
 * and has no setter.
 */
package com.renleren.doing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色整圈上从12点方向顺时针画出已完成的部分，中间写百分比
 */
public class DonutProgress extends View {

	// 没有指定大小时的默认直径，dp
	private static final int DEFAULT_SIZE = 60;

	private int progress = 0;
	private int max = 100;
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF ring = new RectF();
	private float strokeWidth;

	public DonutProgress(Context context) {
		super(context);
		init();
	}

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DonutProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// The stroke is 4 dp and the text 14 sp, so ring and label scale with screen density and
		// font settings.
		strokeWidth = 4 * density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public int getMax() {
		return max;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (DEFAULT_SIZE * getResources().getDisplayMetrics().density);
		// resolveSize keeps the 60 dp default unless the parent's spec caps it with AT_MOST or
		// replaces it with EXACTLY.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Subtracting the stroke width keeps the whole stroke, which is centred on the path,
		// inside the view.
		float diameter = Math.min(getWidth(), getHeight()) - strokeWidth;
		float left = (getWidth() - diameter) / 2;
		float top = (getHeight() - diameter) / 2;
		ring.set(left, top, left + diameter, top + diameter);
		ringPaint.setColor(Color.rgb(204, 204, 204));
		canvas.drawArc(ring, 0, 360, false, ringPaint);
		ringPaint.setColor(Color.rgb(66, 145, 241));
		// Starts at -90 degrees, which is 12 o'clock. Progress 37 of 100 sweeps 37 * 360 / 100 =
		// 133.2 degrees clockwise.
		canvas.drawArc(ring, -90, progress * 360f / getMax(), false, ringPaint);
		String text = progress * 100 / getMax() + "%";
		// ascent is negative and descent positive, so subtracting their average puts the text's
		// vertical middle at the view centre.
		float baseline = getHeight() / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, getWidth() / 2, baseline, textPaint);
	}
}
