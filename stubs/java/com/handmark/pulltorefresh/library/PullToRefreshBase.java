// Working replacement for handmark's pull-to-refresh library (not served by any registry): a vertical
// LinearLayout holding a header label, the real refreshable view and a footer label. Dragging past the
// top (or bottom) of the refreshable view by 60dp and letting go, setRefreshing() (from the start) or
// setRefreshingFromEnd() starts a refresh when the Mode allows it: the header/footer shows its
// refreshing label and the OnRefreshListener (onRefresh) or OnRefreshListener2 (onPullDownToRefresh /
// onPullUpToRefresh) is called; onRefreshComplete() ends it. Default mode PULL_FROM_START; a layout
// may set the attribute ptrMode (disabled|pullFromStart|pullFromEnd|both, or 0..3). Children given in
// XML go into the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Both onInterceptTouchEvent and onTouchEvent call track(), so a drag that starts at the
 * refreshable view's edge is taken from the child. onTouchEvent then swaps the header or footer
 * text and, on release past pullDistance, calls startRefresh. startRefresh ignores a second start
 * while refreshing and calls one listener kind only, because each setOnRefreshListener clears the
 * other.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;
        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

        boolean allows(boolean fromStart) { return this == BOTH || this == (fromStart ? PULL_FROM_START : PULL_FROM_END); }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final LoadingLayout header, footer;
    private final int slop, pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private boolean refreshing, ready;
    private float downY;
    private int pulling;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        refreshableView = createRefreshableView(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ready = true;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("ptrMode".equals(attrs.getAttributeName(i))) mode = parseMode(attrs.getAttributeValue(i));
        }
    }

    private Mode parseMode(String value) {
        for (Mode m : Mode.values()) if (m.name().replace("_", "").equalsIgnoreCase(value)) return m;
        try {
            return Mode.values()[Integer.decode(value)];
        } catch (RuntimeException e) {
            return mode;
        }
    }

    protected abstract T createRefreshableView(Context context);

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (ready) ((ViewGroup) refreshableView).addView(child, index, params);
        else super.addView(child, index, params);
    }

    public final T getRefreshableView() { return refreshableView; }

    public final Mode getMode() { return mode; }

    public final void setMode(Mode mode) { this.mode = mode; }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) { this.listener = listener; listener2 = null; }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) { listener2 = listener; this.listener = null; }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new Proxy(includeStart ? header : null, includeEnd ? footer : null);
    }

    public final boolean isRefreshing() { return refreshing; }

    public final void setRefreshing() { startRefresh(true); }

    public final void setRefreshingFromEnd() { startRefresh(false); }

    public final void onRefreshComplete() {
        refreshing = false;
        header.show(null);
        footer.show(null);
    }

    private void startRefresh(boolean fromStart) {
        if (refreshing || !mode.allows(fromStart)) return;
        refreshing = true;
        LoadingLayout label = fromStart ? header : footer;
        label.show(label.refreshing);
        if (listener2 != null) {
            if (fromStart) listener2.onPullDownToRefresh(this);
            else listener2.onPullUpToRefresh(this);
        } else if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private boolean track(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pulling = 0;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && pulling == 0 && !refreshing) {
            float dy = e.getY() - downY;
            if (dy > slop && mode.allows(true) && !refreshableView.canScrollVertically(-1)) pulling = 1;
            else if (dy < -slop && mode.allows(false) && !refreshableView.canScrollVertically(1)) pulling = -1;
        }
        return pulling != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) { return track(e); }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (!track(e)) return action == MotionEvent.ACTION_DOWN;
        LoadingLayout label = pulling > 0 ? header : footer;
        boolean far = Math.abs(e.getY() - downY) > pullDistance;
        if (action == MotionEvent.ACTION_MOVE) {
            label.show(far ? label.release : label.pull);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            label.show(null);
            if (action == MotionEvent.ACTION_UP && far) startRefresh(pulling > 0);
            pulling = 0;
        }
        return true;
    }

    static class LoadingLayout extends TextView implements ILoadingLayout {
        CharSequence pull = "Pull to refresh", refreshing = "Refreshing...", release = "Release to refresh";

        LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            setVisibility(GONE);
        }

        /**
         * Unlike the library, whose header and footer slide out by the distance pulled and show an
         * animated icon, this label only appears or hides at once: null hides it, and any other
         * text shows it.
         */
        void show(CharSequence text) {
            setText(text);
            setVisibility(text == null ? GONE : VISIBLE);
        }

        public void setLoadingDrawable(Drawable drawable) { setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null); }

        public void setPullLabel(CharSequence label) { pull = label; }

        public void setRefreshingLabel(CharSequence label) { refreshing = label; }

        public void setReleaseLabel(CharSequence label) { release = label; }
    }

    static class Proxy implements ILoadingLayout {
        private final LoadingLayout[] targets;

        Proxy(LoadingLayout... targets) { this.targets = targets; }

        public void setLoadingDrawable(Drawable drawable) { for (LoadingLayout t : targets) if (t != null) t.setLoadingDrawable(drawable); }

        public void setPullLabel(CharSequence label) { for (LoadingLayout t : targets) if (t != null) t.setPullLabel(label); }

        public void setRefreshingLabel(CharSequence label) { for (LoadingLayout t : targets) if (t != null) t.setRefreshingLabel(label); }

        public void setReleaseLabel(CharSequence label) { for (LoadingLayout t : targets) if (t != null) t.setReleaseLabel(label); }
    }
}
