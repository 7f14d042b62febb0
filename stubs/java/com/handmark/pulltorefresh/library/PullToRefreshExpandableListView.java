// Working replacement for handmark's pull-to-refresh library (not served by any registry): the
// pull-to-refresh frame (PullToRefreshBase) around a real ExpandableListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {
    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected ExpandableListView createRefreshableView(Context context) { return new ExpandableListView(context); }
}
