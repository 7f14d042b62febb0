/*
 * Shows a full-screen popup with a title and three buttons, animating in from the bottom, and
 * forwards the two option buttons to an OnButtonClick callback. Only the (Context, View)
 * constructor inflates item_popupwindows and wires the buttons. Every other constructor leaves the
 * buttons null, so setPopText, setPopTitle and setPopTextColor then change nothing.
 */
package com.runner.org.util.popup;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.runner.org.R;

public class TakePhotoPopupWindow extends PopupWindow {

	/**
	 * Camera, photo and cancel buttons, found by id only in the (Context, View) constructor.
	 */
	Button bt1;
	Button bt2;
	Button bt3;
	/**
	 * The title row, also set through setPopTitle.
	 */
	private Button bt0;
	private Context context;
	OnButtonClick onButtonClick;

	public TakePhotoPopupWindow(Context context) {
		super(context);
		this.context = context;
	}

	public TakePhotoPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TakePhotoPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public TakePhotoPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
	}

	public TakePhotoPopupWindow() {

	}

	public TakePhotoPopupWindow(Context context, View contentView) {
		// The contentView passed to super is replaced by the inflated layout in setContentView
		// below.
		super(contentView);
		this.context = context;
		View view = View.inflate(context, R.layout.item_popupwindows, null);
		// Any touch reaching the root view closes the popup without consuming the event.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TakePhotoPopupWindow.this.dismiss();
				return false;
			}
		});
		// The root fades in while the ll_popup panel slides up from the bottom.
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
		this.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
		this.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
		// A non-null background lets outside touches and the back key close the window.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.update();
		bt0 = (Button) view.findViewById(R.id.item_popupwindows_title);
		bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a callback set, the popup stays open and the callback must dismiss it;
				// without one, the click just closes the popup.
				if (onButtonClick != null) {
					onButtonClick.clickBtn1();
				} else {
					TakePhotoPopupWindow.this.dismiss();
				}
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onButtonClick != null) {
					onButtonClick.clickBtn2();
				} else {
					TakePhotoPopupWindow.this.dismiss();
				}
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel always closes the popup and never reaches the callback.
				TakePhotoPopupWindow.this.dismiss();
			}
		});

	}

	/**
	 * Needs exactly four strings, in the order title, camera, photo, cancel; a null array or any
	 * other length changes nothing.
	 */
	public void setPopText(final String[] strings){
		if (bt0!=null&&bt1!=null&&bt2!=null&&bt3!=null&&(strings!=null&&strings.length==4)){
			bt0.setText(strings[0]);
			bt1.setText(strings[1]);
			bt2.setText(strings[2]);
			bt3.setText(strings[3]);
		}
	}

	public void setPopTitle(String title){
		if (bt0!=null){
			bt0.setText(title);
		}
	}

	/**
	 * Uses the same four-slot order as setPopText, with colour ints instead of text.
	 */
	public void setPopTextColor(final int[] strings){
		if (bt0!=null&&bt1!=null&&bt2!=null&&bt3!=null&&(strings!=null&&strings.length==4)){
			bt0.setTextColor(strings[0]);
			bt1.setTextColor(strings[1]);
			bt2.setTextColor(strings[2]);
			bt3.setTextColor(strings[3]);
		}
	}

	public void setOnButtonClick(OnButtonClick onButtonClick){
		this.onButtonClick = onButtonClick;
	}

	/**
	 * The first option button triggers clickBtn1 and the second clickBtn2.
	 */
	public interface OnButtonClick{
		void clickBtn1();
		void clickBtn2();
	}
}
