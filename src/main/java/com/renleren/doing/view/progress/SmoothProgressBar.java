package com.renleren.doing.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 细长的不确定进度条：浅色底上一段颜色从左到右循环滑过
 */
public class SmoothProgressBar extends ProgressBar {

	// 没有指定高度时的高度，dp
	private static final int DEFAULT_HEIGHT = 4;

	public SmoothProgressBar(Context context) {
		this(context, null);
	}

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public SmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setIndeterminateDrawable(new SmoothDrawable(Utils.dpToPx(DEFAULT_HEIGHT, getResources())));
		setIndeterminate(true);
	}

	/**
	 * 滑动的色块，start后每帧前进一点，到右边后从左边重新进入
	 */
	private static class SmoothDrawable extends Drawable implements Animatable, Runnable {
		private static final long FRAME_DURATION = 16;
		// 每帧前进整个行程的比例
		private static final float STEP = 0.012f;
		// 色块长度占宽度的比例
		private static final float SECTION = 0.4f;

		private Paint paint = new Paint();
		private int alpha = 255;
		private int height;
		private float progress = 0;
		private boolean running = false;

		SmoothDrawable(int height) {
			this.height = height;
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			paint.setColor(Color.rgb(220, 236, 220));
			paint.setAlpha(alpha);
			canvas.drawRect(bounds, paint);
			float section = bounds.width() * SECTION;
			float left = bounds.left - section + progress * (bounds.width() + section);
			paint.setColor(Color.rgb(76, 175, 80));
			paint.setAlpha(alpha);
			canvas.drawRect(Math.max(left, bounds.left), bounds.top,
					Math.min(left + section, bounds.right), bounds.bottom, paint);
		}

		@Override
		public void run() {
			progress += STEP;
			if (progress > 1) {
				progress -= 1;
			}
			invalidateSelf();
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DURATION);
		}

		@Override
		public void start() {
			if (running) {
				return;
			}
			running = true;
			scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DURATION);
		}

		@Override
		public void stop() {
			running = false;
			unscheduleSelf(this);
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		@Override
		public int getIntrinsicHeight() {
			return height;
		}

		@Override
		public void setAlpha(int alpha) {
			this.alpha = alpha;
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return alpha == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
		}
	}
}
