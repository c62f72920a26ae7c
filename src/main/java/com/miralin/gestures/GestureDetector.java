/*
 * Contract for feeding MotionEvents to a detector that reports gestures to a listener and tells
 * whether scaling is under way.
 */
package com.miralin.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
