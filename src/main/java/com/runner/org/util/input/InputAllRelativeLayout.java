/*
 * Chat input bar built on InputRelativeLayout: callers attach the send action to the inherited
 * btn_send through setOnSend and reach the selected-picture grid by its view id.
 */
package com.runner.org.util.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.runner.org.R;

/**
 * 聊天输入栏：InputRelativeLayout 加上发送按钮的监听和图片表格的获取
 */
public class InputAllRelativeLayout extends InputRelativeLayout {

	public InputAllRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSend(View.OnClickListener onClickListener) {
		btn_send.setOnClickListener(onClickListener);
	}

	/** 已选图片的表格（GridView） */
	public View getImageView() {
		// findViewById searches this layout and its children, so this returns null if vp_img is
		// not inflated here.
		return findViewById(R.id.vp_img);
	}
}
