package com.runner.org.friend.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row that slides open. Its first child is the bottom view (a menu at the right edge), its last
 * child the surface on top: dragging the surface to the left uncovers the bottom view. It is meant
 * as the root of the row, so a click listener set on the row is its own.
 */
public class SwipeLayout extends FrameLayout {

    private List<SimpleSwipeListener> swipeListeners = new ArrayList<SimpleSwipeListener>();
    private DoubleClickListener doubleClickListener;
    private boolean open = false;
    private boolean dragging = false;
    private float downX, downY, startX;
    private long lastTapTime;
    private int touchSlop;

    public interface DoubleClickListener {
        public void onDoubleClick(SwipeLayout layout, boolean surface);
    }

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void open() {
        open(true);
    }

    public void close() {
        close(true);
    }

    void open(boolean smooth) {
        slide(true, smooth);
    }

    void close(boolean smooth) {
        slide(false, smooth);
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private void slide(boolean toOpen, boolean smooth) {
        final View bottom = getBottomView();
        View surface = getSurfaceView();
        float x = toOpen ? -bottom.getWidth() : 0;
        bottom.setVisibility(VISIBLE);
        surface.animate().cancel();
        if (smooth) {
            surface.animate().translationX(x).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    hideBottom();
                }
            });
        } else {
            surface.setTranslationX(x);
        }
        if (open != toOpen) {
            open = toOpen;
            for (SimpleSwipeListener listener : new ArrayList<SimpleSwipeListener>(swipeListeners)) {
                if (toOpen) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
        if (!smooth) {
            hideBottom();
        }
    }

    /** A closed row hides its bottom view, so a tap on the surface never reaches the menu. */
    private void hideBottom() {
        if (!open && !dragging && getSurfaceView().getTranslationX() == 0) {
            getBottomView().setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The bottom view sits at the right edge, whatever gravity it was given.
        View menu = getBottomView();
        menu.layout(right - left - menu.getMeasuredWidth(), menu.getTop(), right - left, menu.getBottom());
        if (!dragging) {
            // A row opened before it was measured gets its offset here.
            if (open) {
                getSurfaceView().setTranslationX(-getBottomView().getWidth());
            }
            hideBottom();
        }
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startX = getSurfaceView().getTranslationX();
        dragging = false;
    }

    /** A horizontal move past the touch slop starts a drag. */
    private boolean drag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            getBottomView().setVisibility(VISIBLE);
            cancelPress(ev);
        }
        return dragging;
    }

    private void cancelPress(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return drag(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            down(ev);
            super.onTouchEvent(ev);
            return true;
        case MotionEvent.ACTION_MOVE:
            if (drag(ev)) {
                float x = startX + ev.getX() - downX;
                getSurfaceView().setTranslationX(Math.max(-getBottomView().getWidth(), Math.min(0, x)));
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                // Released past half the menu's width the row opens, else it closes.
                slide(getSurfaceView().getTranslationX() < -getBottomView().getWidth() / 2f, true);
                return true;
            }
            if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                break;
            }
            View surface = getSurfaceView();
            if (doubleClickListener != null && ev.getEventTime() - lastTapTime < ViewConfiguration.getDoubleTapTimeout()) {
                doubleClickListener.onDoubleClick(this, ev.getX() < surface.getRight() + surface.getTranslationX());
            }
            lastTapTime = ev.getEventTime();
            if (open) {
                // A tap on an open row closes it.
                cancelPress(ev);
                close();
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
