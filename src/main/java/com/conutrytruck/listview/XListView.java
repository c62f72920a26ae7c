/*
 * Pull-to-refresh list with a tap-to-load footer. While the list is at its top, a downward drag
 * grows a header TextView by the finger travel divided by OFFSET_RADIO. Letting go at or past
 * headerHeight pins the header at that height, sets refreshing and calls onRefresh; the header
 * stays pinned until stopRefresh. Letting go short of it collapses the header again. A tap on the
 * footer calls onLoadMore only after setPullLoadEnable(true), and further taps do nothing until
 * stopLoadMore clears the loading flag.
 */
package com.conutrytruck.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、点击底部加载更多的 ListView；头部和底部是代码里建的 TextView
 */
public class XListView extends ListView {

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Divides the finger travel, so a 90 px drag grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener listener;
	private final TextView headerView;
	private final TextView footerView;
	/**
	 * The 60 dp release threshold in pixels, e.g. 180 px at density 3; it is also the height the
	 * header is held at while refreshing.
	 */
	private final int headerHeight;
	private String refreshTime = "";
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean pullLoadEnable = false;
	/**
	 * Raw screen Y of the previous touch event, used to get each move's delta; it is reset to -1
	 * when a gesture ends.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (60 * density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		// Sets the header's layout params at zero height, so getHeaderHeight has real params to
		// read from the start.
		setHeaderHeight(0);
		// Added in the constructor, so the header is in place before any adapter is set; passing
		// false makes the row unselectable.
		addHeaderView(headerView, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		footerView.setText("查看更多");
		// Hidden until setPullLoadEnable(true), so a new list shows no footer.
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/**
	 * 打开或关闭底部的加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// Ends only a refresh that a drag started; calling it while idle changes nothing.
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerView.setText("查看更多");
		}
	}

	/**
	 * 设置"最后更新"的时间文字
	 */
	public void setRefreshTime(String time) {
		refreshTime = time;
		// Keeps the current state label and replaces only the time line under it.
		updateHeaderText(refreshing ? "正在刷新..." : "下拉刷新");
	}

	private void startLoadMore() {
		// The loading flag blocks repeated taps from calling onLoadMore again before stopLoadMore.
		if (pullLoadEnable && !loading) {
			loading = true;
			footerView.setText("正在加载...");
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0, so pushing up past a collapsed header leaves it at 0
		// rather than failing.
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, Math.max(height, 0)));
	}

	private int getHeaderHeight() {
		return headerView.getLayoutParams() == null ? 0 : headerView.getLayoutParams().height;
	}

	private void updateHeaderText(String state) {
		headerView.setText(state + "\n最后更新：" + refreshTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down the screen since the previous event.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Takes over the drag only when the first row is visible and the header is already
			// open or the finger moves down; during a refresh the pinned header is left alone.
			if (!refreshing && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				// Example: header at 40 px, finger moves 18 px down, new height is 40 + 18 / 1.8 =
				// 50 px.
				int height = (int) (getHeaderHeight() + deltaY / OFFSET_RADIO);
				setHeaderHeight(height);
				updateHeaderText(height >= headerHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps the list scrolled to its top, so the drag opens the header instead of
				// moving the rows.
				setSelection(0);
				// Returning true here keeps the ListView from also scrolling for this move.
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When the first pointer lifts, lastY moves to pointer 1: (getRawY - getY) is the
			// view's screen offset, and adding pointer 1's view Y gives its screen Y, so the next
			// delta does not jump.
			if (ev.getActionIndex() == 0) {
				lastY = ev.getRawY() - ev.getY() + ev.getY(1);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				// A release at or past the threshold starts the refresh and snaps the header to
				// exactly headerHeight; a shorter one collapses it to 0.
				if (getHeaderHeight() >= headerHeight) {
					refreshing = true;
					setHeaderHeight(headerHeight);
					updateHeaderText("正在刷新...");
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Events not consumed above still reach ListView for normal scrolling and item clicks.
		return super.onTouchEvent(ev);
	}
}
