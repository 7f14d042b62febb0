/*
 * Shows the posts of one topic, whose id arrives as the topicId extra, in a pull-to-refresh list.
 * Each load builds a getPostBySocId request that uses the topic id as socId and a post id as a
 * cursor. Depending on the load type, the reply replaces, refreshes or extends the adapter's rows.
 * Loads started by the user show a loading dialog, while a broadcast registered under TopicDetail
 * triggers a reload through handlerBroad. The search button and the create-post button both pass
 * the topic id on to their target screens.
 */
package com.runner.org.topic;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.runner.org.R;
import com.runner.org.topic.model.PostModel;
import com.runner.org.topic.model.TopicDetailModel;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcBroadcastReceiver;
import com.runner.org.util.mine.CcHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题详情页
 */
public class TopicDetailActivity extends BaseActivity {
    ImageView img_left;
    PullToRefreshListView listView_left;
    TopicPostAdapter leftAdapter;
    Dialog leftDialog;
    String topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);


        // getBundle must run first because the search button, the create button and the first load
        // all read topicId.
        getBundle();
        initHead_image(this);
        initView();
        // Type 0 is the initial load; once the reply arrives, the adapter is filled with
        // updateList.
        initLeftValue(0);
        initBr();
    }

    private BroadcastReceiver br = null;
    private Intent intent = null;
    /**
     * Created along with the activity, this handler runs initValue on that thread. It calls
     * initValue directly rather than initLeftValue, so a broadcast reload shows no new loading
     * dialog.
     */
    Handler handlerBroad = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initValue(0);
        }
    };

    private void initBr() {
        addReceivers("TopicDetail", new CcBroadcastReceiver() {

            @Override
            public void onReceived(Context context, Intent intent, Message msg) {
                // The broadcast's content is ignored; any delivery just queues a full reload from
                // post id 0.
                handlerBroad.sendEmptyMessage(0);
            }
        });
    }

    private void getBundle() {
        topicId = getIntent().getStringExtra("topicId");
    }

    @Override
    protected void initHead_image(Activity activity) {
        super.initHead_image(activity);
        titleText.setText("空间");
        title_right_image.setImageResource(R.mipmap.search);
        title_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(TopicDetailActivity.this,
                        SearchTopicActivity.class);
                intent.putExtra("socId", topicId);
                startActivity(intent);
            }
        });
    }

    ImageButton topic_create;
    RelativeLayout re_left;
    RelativeLayout re_right;

    private void initView() {
        topic_create = (ImageButton) findViewById(R.id.topic_create);
        topic_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopicDetailActivity.this,
                        PostCreateActivity.class);
                intent.putExtra("topicId", topicId);
                startActivity(intent);
            }
        });
        re_left = (RelativeLayout) findViewById(R.id.re_left);
        re_right = (RelativeLayout) findViewById(R.id.re_right);
        img_left = (ImageView) findViewById(R.id.img_left);
        listView_left = (PullToRefreshListView) findViewById(R.id.listView_left);
        // Only pull-down is enabled here, so the pull-up callback below handles a gesture only if
        // the mode is widened.
        listView_left.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        initIndicator(listView_left);
        // ListView takes the divider height in pixels.
        listView_left.getRefreshableView().setDividerHeight(10);
        leftAdapter = new TopicPostAdapter(this, userId);
        listView_left.setAdapter(leftAdapter);
        listView_left
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        initLeftValue(1);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        initLeftValue(2);
                    }
                });
    }

    static final int LEFT = 0;
    String leftPostId = "0";
    Map<String, String> condition = new HashMap<String, String>();
    List<Object> listLeft = new ArrayList<>();
    TopicDetailModel topicDetailModel = new TopicDetailModel();

    /**
     * Shows a fresh loading dialog and stores it in leftDialog before the request, which then
     * hands that dialog to its CcHandler.
     */
    private void initLeftValue(int type) {
        leftDialog = BaseMethodUtil.showDialogLoad(this);
        initValue(type);
    }

    int leftSize = 100;

    private void initValue(final int type) {
        // Types 0 and 1 both restart from post id 0; type 2 continues from the id the adapter
        // reports as its last.
        switch (type) {
            case 0:
                leftPostId = "0";
                break;
            case 1:
                leftPostId = "0";
                break;
            case 2:
                leftPostId = leftAdapter.getLastId();
                break;

            default:
                break;
        }

        // Every call sends sort 0 and a fixed size of 100000; leftPostId is the only paging value
        // that changes.
        String param = "<opType>getPostBySocId</opType>" + "<postId>"
                + leftPostId + "</postId>" + "<socId>" + topicId + "</socId>"
                + "<sort>0</sort><size>100000</size>" + "<userId>" + userId
                + "</userId>";
        baseInterface.getCcObjectList("", param, new PostModel(),
                new CcHandler(leftDialog) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Runs for each message this handler receives, after the base class has
                        // handled it, so the list's refresh indicator is reset whatever the reply
                        // held.
                        listView_left.onRefreshComplete();
                    }

                    @Override
                    public void hasNoNet() {
                    }

                    @Override
                    public void dealMessage(Message msg) {
                        // A null list leaves the adapter as it was, but the emptiness check below
                        // still runs.
                        listLeft = (List<Object>) msg.obj;
                        if (listLeft != null) {
                            switch (type) {
                                case 0:
                                    leftAdapter.updateList(listLeft);
                                    break;
                                case 1:
                                    leftAdapter.refreshList(listLeft);
                                    break;
                                case 2:
                                    leftAdapter.loadMoreList(listLeft);
                                    break;
                            }
                        }
                        // img_left is shown only while the adapter has no rows, for example after
                        // the first load returns an empty list.
                        if (leftAdapter.getCount() == 0) {
                            img_left.setVisibility(View.VISIBLE);
                        } else {
                            img_left.setVisibility(View.GONE);
                        }
                    }
                });
    }
}
