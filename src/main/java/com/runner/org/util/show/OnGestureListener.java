/*
 * Callbacks a gesture detector fires for drags, flings and pinch scaling, carrying deltas,
 * velocities, a scale factor and a focus point.
 */
package com.runner.org.util.show;

public interface OnGestureListener {
    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
