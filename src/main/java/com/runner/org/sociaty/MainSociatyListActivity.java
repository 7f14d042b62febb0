/*
 * Lists the circles of one type, given as "socTypeId" in the launch extras, by handing a request
 * to the ListFragment. It reloads that list whenever a "MainSociaty" broadcast arrives, as the
 * info screen sends after a dissolve or an update.
 */
package com.runner.org.sociaty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.runner.org.R;
import com.runner.org.sociaty.fragment.ListFragment;
import com.runner.org.sociaty.fragment.TitleTextFragment;
import com.runner.org.util.base.BaseActivity;

public class MainSociatyListActivity extends BaseActivity {

    private FragmentManager manager;
    private TitleTextFragment titleTextFragment;
    private ListFragment listFragment;
    private String socTypeId;
    private BroadcastReceiver br;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_soc_person);
        // initBundle runs first because initData builds its request from socTypeId, and
        // initListFragment must run before both initData and initBr, since the receiver calls
        // initData.
        initBundle();
        manager = this.getSupportFragmentManager();
        initTitleFragment();
        initListFragment();
        initData();
        initBr();
    }

    private void initBr() {
        IntentFilter intentFilter = new IntentFilter("MainSociaty");
        // Each "MainSociaty" broadcast repeats the same request, so the list shows the server's
        // current data.
        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                initData();
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            // Registered on the activity's own context.
            this.registerReceiver(br, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(br, intentFilter);
        }
    }

    /**
     * Method:initTitleFragment Descrip:加载获取头部fragment
     */
    private void initTitleFragment() {
        titleTextFragment = (TitleTextFragment) manager
                .findFragmentById(R.id.titleTextFragment);
        titleTextFragment.initData("圈子列表", null, 0);
    }

    /**
     * Method:initListFragment Descrip:加载获取ListFragment
     */
    private void initListFragment() {
        listFragment = (ListFragment) manager
                .findFragmentById(R.id.listFragment);
    }

    private void initBundle() {
        socTypeId = getIntent().getExtras().getString("socTypeId");
    }

    private void initData() {
        // The request embeds the user's id and socTypeId. MainSociatyInfoActivity.class and an
        // empty Sociaty are handed to the fragment along with it.
        listFragment.getListData(0, MainSociatyInfoActivity.class,
                "<opType>getSocListBySocType</opType><userId>"
                        + getUserInfo().getUserId() + "</userId>" + "<socTypeId>"
                        + socTypeId + "</socTypeId>", true, "", false,
                new Sociaty());
    }
}
