/*
 * Shows the signed-in user's profile header above a list of the activities that user has signed up
 * for. onCreate builds the views first, then sizes the header images, then asks the server for the
 * list. The header text and images are filled again in every onResume. The list lives in the
 * shared list field, which the adapter holds and renders, and tapping a row opens
 * MineEventDetailActivity.
 */
package com.runner.org.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.Event;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.mine.CcHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.runner.org.mine
 * @Description: 【我的】-【活动报名】页面
 */

public class MineEventActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mine_back;
    private TextView mine_edit;
    private ImageView mine_img, mine_userHead;
    private TextView mine_nickName, mine_sign;

    /**
     * The header layout is inflated separately and added as the list's header view, so it scrolls
     * with the rows and takes adapter position 0.
     */
    private ListView listView;
    private View view;
    private MineEventSignListAdapter adapter;
    private List<Object> list = new ArrayList<Object>();

    int bgWidth, bgHeight, headWidth, headHeight;
    boolean hasMeasured = false;

    private Intent intent = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_event);
        // initView must run before initImage, because initImage sizes mine_img and mine_userHead,
        // which are only looked up in initView.
        initView();
        initImage();
        eventThread();

    }


    private void initView() {

        // The layout is inflated with a null parent, so its root layout params are resolved only
        // when the ListView attaches it as a header.
        view = getLayoutInflater().inflate(R.layout.activity_mine_event_head, null);

        //编辑监听
        mine_edit = (TextView) view.findViewById(R.id.mine_edit);
        mine_edit.setOnClickListener(new EditClick());

        //返回
        mine_back = (ImageView) view.findViewById(R.id.mine_back);
        mine_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mine_userHead = (ImageView) view.findViewById(R.id.mine_userHead);
        mine_img = (ImageView) view.findViewById(R.id.mine_img);

        mine_nickName = (TextView) view.findViewById(R.id.mine_nickName);
        mine_sign = (TextView) view.findViewById(R.id.mine_sign);

        listView = (ListView) findViewById(R.id.listView);
        listView.addHeaderView(view);
        listView.setOnItemClickListener(this);
        // The adapter is given the same list object held in the list field. eventThread later
        // replaces that reference on both the activity and the adapter.
        adapter = new MineEventSignListAdapter(MineEventActivity.this, list);
        listView.setAdapter(adapter);

    }

    /**
     * 初始化头部文件内容
     */
    private void initByData() {
        //设置背景图
        ImageLoaderApp.getIns(R.mipmap.default_bg).display(getUserInfo().getBgPic(), mine_img, 0);
        //头像
        ImageLoaderApp.getIns(R.mipmap.default_bg).display(getUserInfo().getUserHead(), mine_userHead, 0);
        //昵称
        mine_nickName.setText(getUserInfo().getUserName());
        //个性签名
        mine_sign.setText(getUserInfo().getSign());
    }

    class EditClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }

    }

    /**
     * 获取活动报名
     */
    private void eventThread() {
        // The request is an XML fragment whose opType selects the server operation, with the
        // current user's id as the only argument.
        String param = "<opType>getActivityListByUserId</opType>"
                + "<userId>" + getUserInfo().getUserId() + "</userId>";

        Event eventParam = new Event();
        baseInterface.getCcObjectList("", param, eventParam, new CcHandler() {

            @Override
            public void dealMessage(Message msg) {

                // A null result leaves the list and adapter unchanged. Otherwise the new list
                // replaces the old one, and notifyDataSetChanged makes the ListView rebind its
                // rows.
                if (msg.obj != null) {
                    list = (List<Object>) msg.obj;
                    adapter.setListData(list);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void hasNoNet() {
            }

        });


    }

    /**
     * Sets the ListView's height to the sum of every item's measured height plus one divider
     * between each pair of items. Each item is measured with UNSPECIFIED specs, so it reports its
     * natural size. For example, three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304.
     * With header views attached, getAdapter returns the wrapping adapter, whose count includes
     * the header.
     */
    public void getTotalHeightofListView(ListView listView) {

        ListAdapter mAdapter = listView.getAdapter();

        if (mAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);

            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume rather than once picks up changes to the user info made
        // while another screen was in front.
        initByData();
    }

    @SuppressWarnings("deprecation")
    private void initImage() {
        /**设置个人主页背景图的宽高*/
        bgWidth = w1;
        // The division happens before the multiplication, so any remainder of w1 / 4 is dropped.
        // For example, w1 = 1082 gives 270 × 3 = 810.
        bgHeight = w1 / 4 * 3;
        mine_img.setLayoutParams(new RelativeLayout.LayoutParams(bgWidth, bgHeight));

        //在绘图之前获取到视图树的高度
        ViewTreeObserver vto = mine_userHead.getViewTreeObserver();
        // onPreDraw runs before every frame, when measured sizes are known. The hasMeasured flag
        // makes the margin change happen only once, and returning true lets each draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    headHeight = mine_userHead.getMeasuredHeight();
                    headWidth = mine_userHead.getMeasuredWidth();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mine_userHead.getLayoutParams();
                    // This puts the avatar's vertical middle at bgHeight from the parent's top, so
                    // it straddles the lower edge of the background. For example, bgHeight 810 and
                    // headHeight 200 give topMargin 710.
                    params.topMargin = bgHeight - headHeight / 2;
                    mine_userHead.setLayoutParams(params);
                    hasMeasured = true;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the header view, so only real rows open the detail page. Each row's values
        // are read back from the text views that the adapter filled.
        if (position != 0) {
            TextView event_name = (TextView) view.findViewById(R.id.name);
            TextView event_time = (TextView) view.findViewById(R.id.event_time);
            TextView event_id = (TextView) view.findViewById(R.id.event_id);
            TextView event_img_text = (TextView) view.findViewById(R.id.event_img_text);
            TextView web_url = (TextView) view.findViewById(R.id.web_url);


            // Of these extras, MineEventDetailActivity reads only eventId and loads everything
            // else from the server.
            intent = new Intent(this, MineEventDetailActivity.class);
            intent.putExtra("name", event_name.getText().toString());
            intent.putExtra("event_time", event_time.getText().toString());
            intent.putExtra("eventId", event_id.getText().toString());
            intent.putExtra("event_img_text", event_img_text.getText().toString());
            intent.putExtra("web_url", web_url.getText().toString());
            Log.e("web_url", web_url.getText().toString());
            intent.putExtra("state", "1");
            startActivity(intent);

        }
    }
}
