package com.renleren.doing.view.SwitchButton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态（CompoundButton自带），选中时绿色底、圆点在右，未选中灰色底、圆点在左
 */
public class SwitchButton extends CompoundButton {

	private static final int COLOR_ON = Color.rgb(76, 217, 100);
	private static final int COLOR_OFF = Color.rgb(204, 204, 204);
	// 没有指定大小时的默认宽高，dp
	private static final int DEFAULT_WIDTH = 50;
	private static final int DEFAULT_HEIGHT = 30;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF track = new RectF();

	public SwitchButton(Context context) {
		super(context);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setClickable(true);
		setButtonDrawable(null);
		setBackground(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (DEFAULT_WIDTH * density), widthMeasureSpec);
		int height = resolveSize((int) (DEFAULT_HEIGHT * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2;
		// 底
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		track.set(0, 0, width, height);
		canvas.drawRoundRect(track, radius, radius, paint);
		// 圆点
		float inset = height / 15;
		float thumbRadius = radius - inset;
		float cx = isChecked() ? width - radius : radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, thumbRadius, paint);
	}
}
