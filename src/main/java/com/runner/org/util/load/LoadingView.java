/*
 * Vertical, centred loading indicator built in code rather than inflated: a spinning ProgressBar
 * above a TextView that stays empty until setLoadingText is called.
 */
package com.runner.org.util.load;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中：转圈和一行文字
 */
public class LoadingView extends LinearLayout {

    private TextView loadingText;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The spinner is added first, which is what puts it above the text.
        addView(new ProgressBar(context));
        loadingText = new TextView(context);
        addView(loadingText);
    }

    public void setLoadingText(CharSequence text) {
        loadingText.setText(text);
    }
}
