/*
 * Button subclass that adds nothing. The two-argument constructor lets layouts inflate it with
 * their attributes.
 */
package com.runner.org.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 弹窗按钮
 */
public class CcButton extends Button {

    public CcButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
