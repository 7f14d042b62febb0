/*
 * Shows a non-cancelable loading dialog whose content view is inflated from a layout holding a
 * LoadingView. The back key dismisses it and, unless the owning activity is the base main
 * activity, also finishes that activity. Dismissal is skipped while the activity is already
 * finishing. The context must be an Activity, since both paths cast it.
 */
package com.runner.org.util.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.runner.org.R;
import com.runner.org.util.load.LoadingView;

public class LoadDialog extends Dialog {

	View mDialogContentView;
	LoadingView mLoadingView;

	public LoadDialog(Context context) {
		super(context, R.style.custom_dialog);
		this.context=context;
		
		init();
	}

	// 指定式样，不初始化内容
	public LoadDialog(Context context, int theme) {
		// No init here, so the content view and loading view stay null, and setBackground and
		// setLoadingText depend on them.
		super(context, theme);
		this.context=context;
	}

	Context context;

	// 初期化
	private void init() {
		mDialogContentView = LayoutInflater.from(context).inflate(
				R.layout.layout_dialog, null);
		mLoadingView = (LoadingView) mDialogContentView
				.findViewById(R.id.loadView);

		// 设置dialog的view
		setContentView(mDialogContentView);
		// 设置不能点其他地方消失
		setCancelable(false);
		// 设置back键处理
		setOnKeyListener(onKeyListener);
	}

	private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {

		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				dismiss();
				// Compared by full class name, so any other activity is finished along with the
				// dialog.
				if(!((Activity) context).getClass().getName().equals("com.runner.org.main.base.BaseMainActivity")){
					((Activity) context).finish();
				}
			}
			// Returning false means the key is not reported as consumed.
			return false;
		}
	};

	// 设置背景颜色
	public void setBackground(int color) {
		// The cast assumes the layout root's background is a GradientDrawable and fails otherwise.
		GradientDrawable gradientDrawable = (GradientDrawable) mDialogContentView
				.getBackground();
		gradientDrawable.setColor(color);
	}

	// 设置加载文字内容
	public void setLoadingText(CharSequence text) {
		mLoadingView.setLoadingText(text);
	}
	
	// Activity未结束时才关闭dialog
	public void dismiss(){
		if(!((Activity)context).isFinishing()){
			super.dismiss();
		}
	}
}
