// Working replacement for handmark's pull-to-refresh library (not served by any registry): the labels
// and icon of a refresh header/footer, as set through PullToRefreshBase.getLoadingLayoutProxy.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);
}
