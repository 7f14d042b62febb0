/*
 * Builds a four-tab screen in which each tab shows a separate activity running inside this one.
 * onCreate sets the layout, creates a LocalActivityManager and finds the tab views. A subclass
 * must then call initActivity with at least four ids and intents, which starts the first activity
 * and shows it. The other tabs start their activity only on their first click, append its decor
 * view to the ViewFlipper and remember the child index, so indexes follow click order.
 * changeTitleByPosition highlights the chosen tab, and initTitleBack sets the four tab icons.
 */
package com.runner.org.util.base;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.runner.org.R;

public class BaseTitleThreeActivity extends BaseActivity {
	
	public ViewFlipper viewFlipper;
	protected LocalActivityManager mLocalActivityManager; 
	public RelativeLayout bottom_1;
	public RelativeLayout bottom_2;
	public RelativeLayout bottom_4;
	public RelativeLayout bottom_3;
	protected View view1;
	protected View view2;
	protected View view3;
	protected View view4;
	/**
	 * Index of each started tab's view inside the ViewFlipper; viewPosition is the next free
	 * index, raised each time a view is added.
	 */
	int viewPosition2,viewPosition3,viewPosition4;
	public String[] activityCode;
	public Intent[] intents;
	public static final int TITLE_1=0,TITLE_2=1,TITLE_3=2,TITLE_4=3;
	/**
	 * Last tab chosen, as one of the TITLE constants.
	 */
	public int positionCode=0;
	int viewPosition1=0;
	int viewPosition=0;
	
	public ImageView bottom_img_1,bottom_img_2,bottom_img_3,bottom_img_4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_three);
		// Single mode keeps at most one embedded activity resumed at a time, and dispatching
		// savedInstanceState lets the children get their saved state back.
		mLocalActivityManager = new LocalActivityManager(this, true);  
		mLocalActivityManager.dispatchCreate(savedInstanceState);  
		initView();
	}

	// The embedded activities follow this screen: the shown one resumes and pauses with it, and
	// all are destroyed with it.
	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}

	public void initView() {
		viewFlipper = ((ViewFlipper) findViewById(R.id.viewFlipper));
		bottom_1=(RelativeLayout) findViewById(R.id.bottom_1);
		bottom_2=(RelativeLayout) findViewById(R.id.bottom_2);
		bottom_4=(RelativeLayout) findViewById(R.id.bottom_4);
		bottom_3=(RelativeLayout) findViewById(R.id.bottom_3);
		bottom_1.setOnClickListener(new LeftOnclick());
		bottom_2.setOnClickListener(new CenterOnclick());
		bottom_4.setOnClickListener(new RightOnclick());
		bottom_3.setOnClickListener(new SocOnclick());
		
		bottom_img_1=(ImageView) findViewById(R.id.bottom_img_1);
		bottom_img_2=(ImageView) findViewById(R.id.bottom_img_2);
		bottom_img_4=(ImageView) findViewById(R.id.bottom_img_4);
		bottom_img_3=(ImageView) findViewById(R.id.bottom_img_3);
		
		
	}
	/**
	 * The first tab's view is started by initActivity, so this only switches to its recorded
	 * index.
	 */
	public class LeftOnclick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
				changeTitleByPosition(TITLE_1);
				viewFlipper.setDisplayedChild(viewPosition1); 
		}

	}
	
 public class CenterOnclick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
		changeTitleByPosition(TITLE_2);
			
			
			// Started once: the first click adds the view at the next free index, for example
			// index 1 if no other tab was opened before; later clicks only switch to it.
			if (view2 == null) {
				view2 = mLocalActivityManager.startActivity(activityCode[1], intents[1]).getDecorView();
				viewFlipper.addView(view2, viewPosition);
				viewPosition2=viewPosition;
				viewPosition++;
			}
			
			viewFlipper.setDisplayedChild(viewPosition2);
		}

	}
 
public class RightOnclick implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		changeTitleByPosition(TITLE_4);
		
		// If tab 4 is clicked before tabs 2 and 3, it gets index 1, so indexes depend on click
		// order, not tab number.
		if (view4 == null) {
			view4 = mLocalActivityManager.startActivity(activityCode[3], intents[3]).getDecorView();
			viewFlipper.addView(view4, viewPosition);
			viewPosition4=viewPosition;
			viewPosition++;
		}
		viewFlipper.setDisplayedChild(viewPosition4);
	}
}

public  class SocOnclick implements View.OnClickListener{

	@Override
	public void onClick(View v) {
		changeTitleByPosition(TITLE_3);
		
		// Tab 3 is bottom_3 and uses activityCode[2] and intents[2], matching TITLE_3.
		if (view3 == null) {
			view3 = mLocalActivityManager.startActivity(activityCode[2], intents[2]).getDecorView();
			viewFlipper.addView(view3, viewPosition);
			viewPosition3=viewPosition;
			viewPosition++;
		}
		viewFlipper.setDisplayedChild(viewPosition3);
	}
	
}
/**
 * The parameter is a TITLE constant, not a flipper index, and it shadows the viewPosition field.
 * The chosen tab gets color C04 and the other three get C03.
 */
public void changeTitleByPosition(int viewPosition){
	positionCode = viewPosition;
	switch (viewPosition) {
	case TITLE_1: {
		//设置标题
		bottom_1.setBackgroundResource(R.color.C04);
		bottom_2.setBackgroundResource(R.color.C03);
		bottom_4.setBackgroundResource(R.color.C03);
		bottom_3.setBackgroundResource(R.color.C03);
		break;
	}
	case TITLE_2: {
		
		bottom_1.setBackgroundResource(R.color.C03);
		bottom_2.setBackgroundResource(R.color.C04);
		bottom_4.setBackgroundResource(R.color.C03);
		bottom_3.setBackgroundResource(R.color.C03);
		
		break;
	}
	case TITLE_3: {
		
		bottom_1.setBackgroundResource(R.color.C03);
		bottom_2.setBackgroundResource(R.color.C03);
		bottom_4.setBackgroundResource(R.color.C03);
		bottom_3.setBackgroundResource(R.color.C04);
		
		break;
	}
	case TITLE_4: {
		
		bottom_1.setBackgroundResource(R.color.C03);
		bottom_2.setBackgroundResource(R.color.C03);
		bottom_4.setBackgroundResource(R.color.C04);
		bottom_3.setBackgroundResource(R.color.C03);
		
		break;
	}
	}
}
/**
 * Must run after onCreate, since it uses mLocalActivityManager and viewFlipper. Both arrays need
 * at least four entries, because the tab handlers index them at 1 to 3. Only the first call starts
 * anything.
 */
public void initActivity(String[] activityCode,Intent[] intents){
	this.activityCode=activityCode;
	this.intents=intents;
	if (view1 == null) {
		view1 = mLocalActivityManager.startActivity(activityCode[0], intents[0]).getDecorView();
		viewFlipper.addView(view1,viewPosition);
		viewPosition1=viewPosition;
		viewPosition++;
		viewFlipper.setDisplayedChild(viewPosition1);
	}
}

/**
 * Icons are taken in tab order: resid[2] goes to tab 3 and resid[3] to tab 4, so the array needs
 * at least four entries.
 */
public void initTitleBack(int[] resid){

	bottom_img_1.setBackgroundResource(resid[0]);
	bottom_img_2.setBackgroundResource(resid[1]);
	bottom_img_3.setBackgroundResource(resid[2]);
	bottom_img_4.setBackgroundResource(resid[3]);
	
}
}
