// Replacement for the pull-to-refresh ILoadingLayout: the texts of a refresh indicator.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setLastUpdatedLabel(CharSequence label);
}
