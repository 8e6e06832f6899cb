package com.bridatec.karate_tdk.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipes can be turned off, so that only setCurrentItem changes the page.
 */
public class NoScrollViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// && skips super when disabled, so the pager neither scrolls nor consumes the touch.
		return pagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never intercepting while disabled leaves the touches to the pages' children.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}
}
