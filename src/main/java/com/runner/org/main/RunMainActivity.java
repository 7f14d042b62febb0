/*
 * Builds the main screen on BaseTitleThreeActivity: initActivity receives three tags with one
 * intent each, for EventSignActivity, WebActivity and MineActivity, and initTitleBack receives
 * their icons.
 */
package com.runner.org.main;

import android.content.Intent;
import android.os.Bundle;

import com.runner.org.R;
import com.runner.org.WebActivity;
import com.runner.org.event.EventSignActivity;
import com.runner.org.mine.MineActivity;
import com.runner.org.util.base.BaseTitleThreeActivity;

public class RunMainActivity extends BaseTitleThreeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent1=new Intent(this, EventSignActivity.class);
        Intent intent2=new Intent(this, WebActivity.class);
        Intent intent3=new Intent(this, MineActivity.class);

        // Tags, intents and the first three icons are listed in the same order, so hdbm goes with
        // EventSignActivity and R.mipmap.hdbm.
        initActivity(new String[]{"hdbm","hdsm","mine"},new Intent[]{intent1,intent2,intent3});
        // Three screens for the base's four tabs: the fourth tab has no icon and is hidden.
        initTitleBack(new int[]{R.mipmap.hdbm,R.mipmap.hdsm,R.mipmap.mine,0});
        bottom_4.setVisibility(android.view.View.GONE);
    }
}
