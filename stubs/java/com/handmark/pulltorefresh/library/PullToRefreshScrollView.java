// Working replacement for handmark's pull-to-refresh library (not served by any registry): the
// pull-to-refresh frame (PullToRefreshBase) around a real ScrollView, which takes the XML children.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PullToRefreshScrollView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected ScrollView createRefreshableView(Context context) { return new ScrollView(context); }
}
