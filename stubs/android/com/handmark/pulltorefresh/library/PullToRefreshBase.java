// Replacement for the pull-to-refresh base view: a LinearLayout holding a start label, the real list and an end label; a pull down at the top or up at the end (or setRefreshing) calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * No mode exists in this stub: both a pull down and a pull up refresh, unlike the library, whose
 * default mode allows only a pull from the start.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final T refreshableView;
	/** How far a finger must pull past the list's edge to refresh on release. */
	private final float releaseDistance;
	private OnRefreshListener2<T> onRefreshListener;
	private boolean refreshing;
	private float downY;
	private boolean fromStart;
	private boolean fromEnd;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// A fixed 60dp here; the library compares the pull, halved by friction, with the loading
		// layout's own size.
		releaseDistance = 60 * context.getResources().getDisplayMetrics().density;
		headerLayout = new LoadingLayout(context);
		footerLayout = new LoadingLayout(context);
		refreshableView = createRefreshableView(context);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** Shows the start label and runs onPullDownToRefresh, unless a refresh is already running. */
	public void setRefreshing(boolean doScroll) {
		// doScroll is ignored here; the library uses it to choose whether the header scrolls into
		// view.
		if (!refreshing) {
			startRefresh(true);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerLayout.hide();
		footerLayout.hide();
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final LoadingLayout start = includeStart ? headerLayout : null;
		final LoadingLayout end = includeEnd ? footerLayout : null;
		return new ILoadingLayout() {
			public void setPullLabel(CharSequence label) {
				if (start != null) start.setPullLabel(label);
				if (end != null) end.setPullLabel(label);
			}

			public void setRefreshingLabel(CharSequence label) {
				if (start != null) start.setRefreshingLabel(label);
				if (end != null) end.setRefreshingLabel(label);
			}

			public void setReleaseLabel(CharSequence label) {
				if (start != null) start.setReleaseLabel(label);
				if (end != null) end.setReleaseLabel(label);
			}

			public void setLastUpdatedLabel(CharSequence label) {
				if (start != null) start.setLastUpdatedLabel(label);
				if (end != null) end.setLastUpdatedLabel(label);
			}
		};
	}

	/** Watches the finger without taking the events, so the list still scrolls. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!refreshing) {
			float pulled = event.getY() - downY;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				fromStart = isAtStart();
				fromEnd = isAtEnd();
				break;
			case MotionEvent.ACTION_MOVE:
				if (fromStart && pulled > 0) {
					// Labels only appear and vanish here; the library scrolls the whole view along
					// with the finger.
					headerLayout.showPull(pulled >= releaseDistance);
				} else if (fromEnd && pulled < 0) {
					footerLayout.showPull(-pulled >= releaseDistance);
				}
				break;
			case MotionEvent.ACTION_UP:
				onRefreshComplete();
				if (fromStart && pulled >= releaseDistance) {
					startRefresh(true);
				} else if (fromEnd && -pulled >= releaseDistance) {
					startRefresh(false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private void startRefresh(boolean down) {
		refreshing = true;
		(down ? headerLayout : footerLayout).showRefreshing();
		if (onRefreshListener != null) {
			if (down) {
				onRefreshListener.onPullDownToRefresh(this);
			} else {
				onRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private boolean isAtStart() {
		AbsListView list = (AbsListView) refreshableView;
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	private boolean isAtEnd() {
		AbsListView list = (AbsListView) refreshableView;
		int last = list.getChildCount() - 1;
		return last < 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(last).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}
}
