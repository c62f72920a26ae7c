// Replacement for the pull-to-refresh indicator: a label above (start) or below (end) the list that shows the pull, release or refreshing text.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A bare TextView here; the library's layout also shows an arrow or spinner and gives the
 * last-updated text its own view.
 */
class LoadingLayout extends TextView implements ILoadingLayout {
	private CharSequence pullLabel = "";
	private CharSequence refreshingLabel = "";
	private CharSequence releaseLabel = "";
	private CharSequence lastUpdatedLabel;

	LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setVisibility(View.GONE);
	}

	void showPull(boolean farEnough) {
		show(farEnough ? releaseLabel : pullLabel);
	}

	void showRefreshing() {
		show(refreshingLabel);
	}

	void hide() {
		setVisibility(View.GONE);
	}

	private void show(CharSequence label) {
		setText(TextUtils.isEmpty(lastUpdatedLabel) ? label : label + "\n" + lastUpdatedLabel);
		setVisibility(View.VISIBLE);
	}

	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
	}
}
