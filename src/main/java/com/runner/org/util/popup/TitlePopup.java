/*
 * Drop-down menu whose rows are TextViews built in code, one per ActionItem, stacked in a vertical
 * LinearLayout. A row's child index in that layout equals its item's index in mActionItems, and
 * updateListView relies on this. A click on a row dismisses the popup and then reports the item
 * and its index to the listener, if one is set.
 */
package com.runner.org.util.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右上角弹出的菜单，点击一项后关闭并回调 OnItemOnClickListener
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private LinearLayout mLayout;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		this.mContext = context;
		mLayout = new LinearLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(mLayout);
		setWidth(width);
		setHeight(height);
		// Together with the focusable and outside-touchable settings below, the background lets a
		// tap outside close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#CC333333")));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addAction(ActionItem action) {
		mActionItems.add(action);
		// The index is captured before the row exists: a third item gets 2, and its click reports
		// 2.
		final int position = mActionItems.size() - 1;
		TextView textView = new TextView(mContext);
		// 12dp in pixels: at density 2.0 rows get 24px padding above and below and 48px on each
		// side.
		int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		textView.setPadding(padding * 2, padding, padding * 2, padding);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mItemOnClickListener != null) {
					// The item is read from the list when clicked, so a title changed with
					// setmTitle is reported as changed.
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
		mLayout.addView(textView);
		// This must follow addView, because updateListView finds the row by child index.
		updateListView(action, position);
	}

	/** 某一项的文字或图标改了以后刷新显示 */
	public void updateListView(ActionItem action, int position) {
		// position must name an existing row. Call this after changing an item's title or icon to
		// redisplay it.
		TextView textView = (TextView) mLayout.getChildAt(position);
		textView.setText(action.mTitle);
		textView.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
	}

	public void show(View view) {
		showAsDropDown(view);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
