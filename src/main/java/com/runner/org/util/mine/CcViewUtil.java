/*
 * Content scaling here only asks the given view to lay out again, leaving every size as it is.
 */
package com.runner.org.util.mine;

import android.view.ViewGroup;

public class CcViewUtil {

    /**
     * 适配内容布局。布局尺寸用dp写，已随屏幕密度缩放，所以尺寸保持原样，只重新布局
     */
    public static void scaleContentView(ViewGroup contentView) {
        contentView.requestLayout();
    }
}
