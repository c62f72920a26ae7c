/*
 * Indicator bound to a ViewPager, optionally at a start position; it receives the pager's
 * page-change callbacks, accepts another listener, and is told when page data changes.
 */
package com.miralin.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

}
