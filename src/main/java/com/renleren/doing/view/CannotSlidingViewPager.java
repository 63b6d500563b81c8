/*
 * A ViewPager whose touch paging stays off unless setScrollble(true) is called, because
 * isCanScroll gates both touch hooks.
 */
package com.renleren.doing.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不可滑动的ViewPager
 * 
 */
public class CannotSlidingViewPager extends ViewPager {

	/**
	 * Starts false, so a new pager ignores swipes and changes page only when code sets the item.
	 */
	private boolean isCanScroll = false;

	public CannotSlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CannotSlidingViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false without calling super drops the gesture, so no drag or fling reaches the
		// pager.
		return isCanScroll ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isCanScroll ? super.onInterceptTouchEvent(ev) : false;
	}

	public boolean isScrollble() {
		return isCanScroll;
	}

	public void setScrollble(boolean scrollble) {
		this.isCanScroll = scrollble;
	}
}
