/*
 * Contract for a touch detector that reports drags, flings and pinch scaling to an
 * OnGestureListener.
 */
package com.runner.org.util.show;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);
}
