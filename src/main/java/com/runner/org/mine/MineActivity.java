/*
 * Shows the stored user's profile page: header picture, avatar, name and signature read through
 * getUserInfo, plus entries that open the info, note and event screens and a log-out button.
 * onCreate registers the refresh receiver, binds views, sizes the header and fills in the data, in
 * that order, since initByData writes into the views that initView finds. Data is filled again on
 * each onResume, and an "onMineResume" broadcast triggers that same refresh. A one-time pre-draw
 * pass sets the avatar's top margin so it straddles the header picture's bottom edge.
 */
package com.runner.org.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.runner.org.ActivityCollector;
import com.runner.org.R;
import com.runner.org.WebActivity;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.UserInfo;
import com.runner.org.util.base.BasePhotoActivity;

public class MineActivity extends BasePhotoActivity implements View.OnClickListener{
    private LinearLayout mine_info;
    private LinearLayout mine_note;
    private LinearLayout mine_event;
    private TextView mine_edit;
    private Button btnOut;
    private ImageView mine_img;
    private ImageView mine_userHead,mine_userHead_bg;
    private TextView mine_userSign,mine_userName;
    /**
     * Receiver for the "onMineResume" action; registered in initBroadcase and released in
     * onDestroy.
     */
    private BroadcastReceiver brResume;
    /**
     * Measured avatar size taken in the pre-draw pass; after that pass these hold the outer ring's
     * size.
     */
    int headHeight,headWidth;
    /**
     * Header picture size set in initImage; bgHeight is also the line the avatar is centred on.
     */
    int bgHeight,bgWidth;
    /**
     * Set after the first pre-draw pass so the margins are applied once; setLayoutParams asks for
     * a new layout, and without the flag each draw would recompute them.
     */
    boolean hasMeasured = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        initBroadcase();
        initView();
        initImage();
        initByData();
    }
    private void initBroadcase(){
        /**注册动态广播**/
        IntentFilter intentResume = new IntentFilter("onMineResume");
        // Calls onResume directly so a broadcast refreshes the page the same way returning to it
        // does.
        brResume = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onResume();
            }
        };
        getApplicationContext().registerReceiver(brResume,intentResume);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered on the application context in initBroadcase, so it is released here.
        getApplicationContext().unregisterReceiver(brResume);
    }

    private void initView(){
        btnOut = (Button) findViewById(R.id.btnOut);
        mine_edit= (TextView) findViewById(R.id.mine_edit);
        mine_edit.setVisibility(View.GONE);
        mine_userHead = (ImageView) findViewById(R.id.mine_userHead);
        mine_userHead_bg = (ImageView) findViewById(R.id.mine_userHead_bg);
        mine_img = (ImageView) findViewById(R.id.mine_img);
        mine_userName = (TextView) findViewById(R.id.mine_userName);
        mine_info = (LinearLayout) findViewById(R.id.mine_info);
        mine_note = (LinearLayout) findViewById(R.id.mine_note);
        mine_event = (LinearLayout) findViewById(R.id.mine_event);
        mine_userSign = (TextView) findViewById(R.id.mine_userSign);
        mine_info.setOnClickListener(this);
        mine_note.setOnClickListener(this);
        mine_event.setOnClickListener(this);
        btnOut.setOnClickListener(this);

    }

    private void initByData(){
        getUserInfo();
        ImageLoaderApp.getIns(R.mipmap.default_bg).display(getUserInfo().getBgPic(),mine_img,0);
        ImageLoaderApp.getIns(R.color.C02).display(getUserInfo().getUserHead(),mine_userHead,0);
        mine_userName.setText(getUserInfo().getUserName());
        // An empty signature shows a prompt to set one instead.
        if(!getUserInfo().getSign().isEmpty()){
            mine_userSign.setText(getUserInfo().getSign());
        }
        else
        {mine_userSign.setText("亲~ 你还未设置你的签名哦");}
    }

    /**再次进入或更改个人信息刷新界面**/
    @Override
    protected void onResume() {
        super.onResume();
        initByData();
    }

    private void initImage(){
        /**顶部背景图**/
        bgWidth=w1;
        // Integer division runs before the multiply: w1 of 720 gives 180*3 = 540, and 722 also
        // gives 540.
        bgHeight=w1/4*3;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bgWidth,bgHeight);
        mine_img.setLayoutParams(lp);

        /**头像至于底部**/
        ViewTreeObserver vto = mine_userHead.getViewTreeObserver();

        // Sizes are read in a pre-draw callback because measured sizes are zero until the first
        // layout pass.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    headHeight = mine_userHead.getMeasuredHeight();
                    headWidth = mine_userHead.getMeasuredWidth();
                    RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mine_userHead.getLayoutParams();
                    // Moves the avatar down by bgHeight less half its own height: bgHeight 540 and
                    // height 160 give 460, putting its middle at 540 measured from the same top as
                    // the picture.
                    params.topMargin=bgHeight-headHeight/2;
                    mine_userHead.setLayoutParams(params);
                    //外层
                    headHeight = mine_userHead_bg.getMeasuredHeight();
                    headWidth = mine_userHead_bg.getMeasuredWidth();
                    RelativeLayout.LayoutParams paramsBg=(RelativeLayout.LayoutParams)mine_userHead_bg.getLayoutParams();
                    paramsBg.topMargin=bgHeight-headHeight/2;
                    mine_userHead_bg.setLayoutParams(paramsBg);
                    hasMeasured = true;

                }
                // Returning true lets the current frame draw.
                return true;

            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mine_info:
                startActivity(new Intent(this,MineInfoActivity.class));
                break;
            case R.id.mine_note:
                startActivity(new Intent(this,WebActivity.class));
                break;
            case R.id.mine_event:
                startActivity(new Intent(this,MineEventActivity.class));
                break;
            case R.id.btnOut:
                // Logging out overwrites the stored user with a new UserInfo before closing this
                // screen and calling ActivityCollector.finishAll.
                UserInfo clearUser=new UserInfo();
                setUserInfo(clearUser);
                finish();
                ActivityCollector.finishAll();
                break;
        }
    }
    class EditClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {

        }
    }
}
