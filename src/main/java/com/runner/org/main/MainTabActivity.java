/*
 * Shows three tabs whose content is each a separate MainActivity instance, run inside this
 * activity through a LocalActivityManager. onCreate builds the manager before the tabs are added,
 * and onPause, onResume and onDestroy forward each lifecycle step to it so the embedded activities
 * follow the host. A tab-change listener keeps the icons in step with the selection by giving the
 * chosen tab its _sel drawable and the other two their plain ones.
 */
package com.runner.org.main;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.runner.org.ActivityCollector;
import com.runner.org.MainActivity;
import com.runner.org.R;

public class MainTabActivity extends Activity implements View.OnClickListener{
    private LocalActivityManager activityManager;
    private TabHost _tabHost;
    private TabWidget _tabWeight;
    /**
     * Index of the tab selected at start; the indicators set in initView show page_1 as selected,
     * which matches the value 0.
     */
    public int defaults = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_three_main);
        // The false argument means the manager is not limited to keeping a single embedded
        // activity resumed.
        activityManager = new LocalActivityManager(this,false);
        // Must run before initView, because the tabs launch their intents through this manager as
        // soon as they are added.
        activityManager.dispatchCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes on to the embedded activities whether the host itself is finishing.
        activityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    private void initView(){
        //1.创建原材料
        Intent intentPage_1 = new Intent(this,MainActivity.class);
        Intent intentPage_2 = new Intent(this,MainActivity.class);
        Intent intentPage_3 = new Intent(this,MainActivity.class);

        //2.桌子
        _tabHost = (TabHost) findViewById(R.id.tabhost);
        // Setup with the manager is needed because each tab's content is an Intent, which the host
        // launches as a local activity.
        _tabHost.setup(activityManager);
        // Each indicator has an empty label and only an icon; page_1 starts with its selected
        // icon.
        _tabHost.addTab(_tabHost.newTabSpec("page_1").setIndicator("",getResources().getDrawable(R.mipmap.p_1_sel)).setContent(intentPage_1));
        _tabHost.addTab(_tabHost.newTabSpec("page_2").setIndicator("",getResources().getDrawable(R.mipmap.p_2)).setContent(intentPage_2));
        _tabHost.addTab(_tabHost.newTabSpec("page_3").setIndicator("",getResources().getDrawable(R.mipmap.p_3)).setContent(intentPage_3));
        // Runs before the listener is attached, so the starting icons come from the indicators
        // above, not from onTabChanged.
        _tabHost.setCurrentTab(defaults);
        _tabWeight = _tabHost.getTabWidget();
        _tabWeight.setStripEnabled(false);
        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The tab widget's children are the indicators in addTab order, so 0, 1 and 2 are
                // page_1, page_2 and page_3. android.R.id.icon is the icon view inside each
                // default indicator; choosing page_2, for example, sets p_1, p_2_sel and p_3.
                if("page_1".equals(tabId)){
                    ImageView imageView1 = (ImageView)_tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
                    imageView1.setImageDrawable(getResources().getDrawable(R.mipmap.p_1_sel));
                    ImageView imageView2 = (ImageView)_tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
                    imageView2.setImageDrawable(getResources().getDrawable(R.mipmap.p_2));
                    ImageView imageView3 = (ImageView)_tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);
                    imageView3.setImageDrawable(getResources().getDrawable(R.mipmap.p_3));
                }
                else if("page_2".equals(tabId)){
                    ImageView imageView1 = (ImageView)_tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
                    imageView1.setImageDrawable(getResources().getDrawable(R.mipmap.p_1));
                    ImageView imageView2 = (ImageView)_tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
                    imageView2.setImageDrawable(getResources().getDrawable(R.mipmap.p_2_sel));
                    ImageView imageView3 = (ImageView)_tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);
                    imageView3.setImageDrawable(getResources().getDrawable(R.mipmap.p_3));
                }
                else if("page_3".equals(tabId)){
                    ImageView imageView1 = (ImageView)_tabHost.getTabWidget().getChildAt(0).findViewById(android.R.id.icon);
                    imageView1.setImageDrawable(getResources().getDrawable(R.mipmap.p_1));
                    ImageView imageView2 = (ImageView)_tabHost.getTabWidget().getChildAt(1).findViewById(android.R.id.icon);
                    imageView2.setImageDrawable(getResources().getDrawable(R.mipmap.p_2));
                    ImageView imageView3 = (ImageView)_tabHost.getTabWidget().getChildAt(2).findViewById(android.R.id.icon);
                    imageView3.setImageDrawable(getResources().getDrawable(R.mipmap.p_3_sel));
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards destruction to the embedded activities, then passes MainActivity's class name,
        // the class every tab runs, to ActivityCollector.removeAndFinishActivity.
        activityManager.dispatchDestroy(isFinishing());
        ActivityCollector.removeAndFinishActivity(new String[]{MainActivity.class.getName()});
    }

    @Override
    public void onClick(View v) {
    }
}
