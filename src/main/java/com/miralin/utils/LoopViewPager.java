/*
 * A ViewPager that wraps around: item indexes are reduced modulo the page count, and a swipe past
 * the last or first page jumps to the other end. The touch position and current page are recorded
 * on every ACTION_DOWN, whether it comes through interception or direct touch. On ACTION_UP, if
 * the pager did not change page, the swipe direction decides whether to jump.
 */
package com.miralin.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 循环的 ViewPager：越过最后一页回到第一页，越过第一页到最后一页
 */
public class LoopViewPager extends ViewPager {

	private float downX;
	private int downItem;
	private final int touchSlop;

	public LoopViewPager(Context context) {
		this(context, null);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setCurrentItem(int item) {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		if (count > 0) {
			// Adding count before the second modulo keeps negative indexes positive; with 5 pages,
			// -1 becomes 4 and 5 becomes 0.
			item = ((item % count) + count) % count;
		}
		super.setCurrentItem(item);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down event may reach only the intercept path or only onTouchEvent, so both record the
		// starting point.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downItem = getCurrentItem();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downItem = getCurrentItem();
		}
		boolean handled = super.onTouchEvent(ev);
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		// The jump is only considered when the normal swipe left the page unchanged, which happens
		// at the two ends, and when there is more than one page.
		if (ev.getAction() == MotionEvent.ACTION_UP && count > 1 && getCurrentItem() == downItem) {
			float dx = ev.getX() - downX;
			// A leftward drag farther than the touch slop on the last page goes to page 0; a
			// rightward drag on page 0 goes to the last page.
			if (downItem == count - 1 && dx < -touchSlop) {
				setCurrentItem(0);
			} else if (downItem == 0 && dx > touchSlop) {
				setCurrentItem(count - 1);
			}
		}
		return handled;
	}
}
