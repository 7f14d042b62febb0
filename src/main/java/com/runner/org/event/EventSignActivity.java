/*
 * Shows a list of events for sign-up and opens a detail screen for the row tapped. eventThread
 * sends a getActivityList request with the user's id through baseInterface, and listHandler swaps
 * in the returned list. A plain Handler on the main thread then pushes that list into the adapter.
 * A fetch runs from onCreate and again from every onResume. A receiver for the "onResume"
 * broadcast also calls onResume, so another screen can make this list reload. The receiver is
 * registered on the application context in initBroadcase and released in onDestroy.
 */
package com.runner.org.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.entity.Event;
import com.runner.org.event.db.EventDBManager;
import com.runner.org.util.mine.CcHandler;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.util.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动报名页面
 */
public class EventSignActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;     // 活动ListView
    private List<Object> list = new ArrayList<Object>();    //活动数据列表
    private EventSignListAdapter adapter;   //listView 适配器
    private Intent intent = null;
    private BroadcastReceiver brResume;
    private Map<String, String> condition;
    /**
     * Runs on the main thread and hands whatever list currently holds to the adapter before
     * redrawing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.setListData(list);
            adapter.notifyDataSetChanged();
        };
    };
    /**
     * A reply with a null obj leaves the previous list in place, and a missing network does
     * nothing at all.
     */
    private CcHandler listHandler = new CcHandler() {
        public void hasNoNet() {
        }
        public void dealMessage(Message msg) {
            // The reply's object is taken as the new list as it is, replacing the reference that
            // the adapter is then given.
            if (msg.obj != null) list = (List<Object>) msg.obj;
            handler.sendEmptyMessage(0);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_sign);
        initBroadcase();
        initView();
        eventThread();
    }
    /**
     * 初始化监听器
     */
    private void initBroadcase(){
        // Matches only broadcasts whose action is the literal string "onResume".
        IntentFilter intentResume = new IntentFilter("onResume");
        brResume = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Calls the activity's own onResume, which starts a new fetch.
                onResume();
            }
        };

        // Registered on the application context, so onDestroy must unregister it from the same
        // context.
        getApplicationContext().registerReceiver(brResume, intentResume);
    }
    /**
     * 初始化控件
     */
    private void initView(){
        // The pull-to-refresh widget wraps a plain ListView, and clicks and the adapter are
        // attached to that inner view.
        listView = ((PullToRefreshListView) findViewById(R.id.listView)).getRefreshableView();
        listView.setOnItemClickListener(this);
        // The adapter starts with the same empty list. Later replies reach it through setListData.
        adapter = new EventSignListAdapter(this, list, new EventDBManager(this));
        listView.setAdapter(adapter);
    }
    /**
     * 获取活动数据
     */
    private void eventThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The map is rebuilt on each run, but the field is shared by all fetch threads.
                condition = new HashMap<String, String>();
                condition.put("url", "http://www.runner.example:8080/run/modilb/appFunction");
                // The request body is a tagged fragment carrying the operation name and the id of
                // the logged-in user from BaseActivity.
                String param = "<opType>getActivityList</opType><userId>" + getUserInfo().getUserId() + "</userId>";
                Event eventParam = new Event();
                condition.put("param", param);
                try {
                    // listHandler replaces the list on the main thread when the reply is in.
                    baseInterface.getCcObjectList(condition.get("url"), param, eventParam, listHandler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This fires as soon as the call returns or throws, so the adapter is redrawn with
                // whatever list holds at that moment, even if the call failed.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }
    /**
     * listView 点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every extra is read from the text views of the tapped row, not from the list, so the
        // detail screen gets exactly what the row shows.
        TextView event_name = (TextView) view.findViewById(R.id.event_name); //获得活动名称的文本框
        TextView event_price = (TextView) view.findViewById(R.id.event_price); //获得活动金额的文本框
        TextView event_time = (TextView) view.findViewById(R.id.event_time); //获得活动日期的文本框
        TextView event_id = (TextView) view.findViewById(R.id.event_id); //获得活动ID的文本框
        TextView event_img_text = (TextView) view.findViewById(R.id.event_img_text); //获得活动文字描述的文本框
        TextView web_url = (TextView) view.findViewById(R.id.web_url); //获得活动网络URL的文本框
        TextView state = (TextView) view.findViewById(R.id.state);
        intent = new Intent(this, EventSignDetailActivity.class); //点击跳转到活动的详情页面
        intent.putExtra("name", event_name.getText().toString());
        intent.putExtra("price", event_price.getText().toString());
        intent.putExtra("event_time", event_time.getText().toString());
        intent.putExtra("event_id", event_id.getText().toString());
        intent.putExtra("event_img_text", event_img_text.getText().toString());
        intent.putExtra("web_url", web_url.getText().toString());
        intent.putExtra("state", state.getText().toString());
        startActivity(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onResume right after onCreate, so opening the screen starts two fetches,
        // and each later return starts another.
        eventThread();
    }
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the receiver from calling onResume on a
        // finished activity.
        getApplicationContext().unregisterReceiver(brResume);
        super.onDestroy();
    }
}
