/*
 * Lists a user's sport diary one page at a time, with a web page for the same page number shown as
 * a header above the list. onCreate builds the header bar and views, then calls supportThread.
 * That call sends a request through baseInterface and, when the reply arrives, swaps in the new
 * list data and loads the matching web page. The arrow buttons change valuePage and call
 * supportThread again, while the share button requests share content for the current page and
 * shows it in a PopShare. Tapping a row looks up its Sport by id and opens
 * MineSportInfoPagerActivity with it.
 */
package com.runner.org.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.entity.ShareModel;
import com.runner.org.entity.Sport;
import com.runner.org.util.WebAppInterface;
import com.runner.org.util.base.BaseActivity;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.popup.PopShare;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineSportRecord extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private MineRecordAdapter adapter;
    /**
     * Rows shown by adapter; replaced on each successful load and searched by onItemClick.
     */
    private List<Object> list = new ArrayList<Object>();
    private Intent intent = null;
    private RecordModel recordModel = new RecordModel();
    private Map<String, String> condition;
    private ListView listView;
    private WebView webView;
    private ImageView back;
    private TextView titleText;
    private PopShare popShare;
    private ShareModel shareModel;
    private IWXAPI wxApi;
    private WebAppInterface wai;
    /**
     * Page number sent with the list and share requests; the arrow buttons keep it at 0 or above.
     */
    int valuePage = 0;// 默认分页值

    ImageView point_left, point_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_record);
        initHead_image(this);
        initView();

        // 装入列表
        supportThread();

    }

    @Override
    protected void initHead_image(Activity activitys) {
        super.initHead_image(activitys);
        titleText = (TextView) findViewById(R.id.titleText);
        titleText.setText("运动日记");
        title_right_image.setImageResource(R.mipmap.share_btn);

        title_right_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getShareThread();// 分享事件
            }
        });
    }

    /**
     * 获取分享的图片和文字
     */
    private void getShareThread() {

        // Request body built from tag fragments; for user 7 on page 0 it reads
        // <opType>getShareSportListUrl</opType><userId>7</userId><pageNo>0</pageNo>.
        String param = "<opType>getShareSportListUrl</opType>"
                +"<userId>"+ getUserInfo().getUserId()+"</userId>"
                +"<pageNo>"+valuePage+"</pageNo>";


        final ShareModel share = new ShareModel();
        baseInterface.getCcObjectInfo("",param,share,new CcHandler() {
            @Override
            public void hasNoNet() {

            }

            @Override
            public void dealMessage(Message msg) {
                shareModel = (ShareModel) msg.obj;

                // The popup is created on the first reply and reused, so later shares only replace
                // its ShareModel.
                if (popShare == null) {
                    popShare = new PopShare(MineSportRecord.this);
                }
                popShare.setShareModel(shareModel);
                // Anchors the popup to the share button.
                popShare.show(title_right_image);
            }
        });
    }

    /**
     * 该方法用于初始化界面
     */
    private void initView() {

        // Created in code rather than taken from the layout so it can be inserted as the list's
        // header view.
        webView = new WebView(this);

        // 返回键
        back = (ImageView) findViewById(R.id.title_left);
        // 记录列表
        listView = (ListView) findViewById(R.id.listView);

        // A view added inside a ListView needs AbsListView.LayoutParams; full width with
        // wrap-content height lets the page content set the header's height.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(lp);

        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(webView);

        adapter = new MineRecordAdapter(MineSportRecord.this, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        point_left = (ImageView) findViewById(R.id.point_left);
        point_right = (ImageView) findViewById(R.id.point_right);

        // 加载webView
        initWebView();
    }

    private void initWebView() {
        final ProgressBar bar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urls) {
                view.loadUrl(urls);
                Log.i("sportRecord url:", urls);
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the bar once loading reaches 100; below that it is shown again if hidden
                // and set to the new value.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                    webHandler.sendEmptyMessage(1);

                } else {
                    if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // 返回按钮的处理
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private Handler webHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    case 1:

                        break;
                }
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * 该方法中包含获取数据的方法，分页时修改valuePage后调用supportThread()即可
     * 
     * @param view
     */
    public void pointClick(View view) {
        switch (view.getId()) {
            // point_left raises the page number and point_right lowers it. At 0, point_right
            // leaves it unchanged but page 0 is still requested again.
            case R.id.point_left:
                valuePage++;

                break;
            case R.id.point_right:
                //防止valuePage出现负值
                if(valuePage==0){

                }else {
                    valuePage--;
                }
                break;
        }
        // Both arrows reload through the same request path.
        supportThread();
    }

    private void supportThread() {
        // For user 7 on page 2 this gives
        // <opType>getWeekSportsDiary</opType><userId>7</userId><page>2</page>; this request uses a
        // page tag while the share request uses pageNo.
        String param = "<opType>getWeekSportsDiary</opType>" + "<userId>" + getUserInfo().getUserId() + "</userId>" + "<page>" + valuePage + "</page>";

        Sport suportParam = new Sport();
        // The header names the page this request asked for, even if the arrows move on meanwhile.
        final int page = valuePage;
        baseInterface.getCcObjectList("", param, suportParam,new CcHandler() {
            @Override
            public void hasNoNet() {

            }

            @Override
            public void dealMessage(Message msg) {
                // The field is replaced with the new page. A null result keeps the old list and
                // adapter data and leaves the header page unchanged.
                if (msg.obj != null) {
                    // onItemClick casts each element of this list to Sport, so the reply is
                    // expected to hold Sport objects.
                    list =(List<Object>)msg.obj;
                    adapter.setListData(list);
                    adapter.notifyDataSetChanged();

                    // 加载webView
                    String urls = "http://www.runner.example:8080/app/show/sport.action?userId=" + userId+"&pageNo="+page;
                    // The web header is loaded only after list data arrives.
                    webView.loadUrl(urls);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 得到sportId
        TextView idText = (TextView) view.findViewById(R.id.id);
        // The id comes from the row's TextView instead of indexing list by position, because
        // position also counts the WebView header.
        String idString = idText.getText().toString();
        Sport sport = null;
        // If no id matches, sport is left as the last element of list, and it stays null when list
        // is empty.
        for (Object obj : list) {
            sport = (Sport)obj;
            if (sport.getSportId().equals(idString)) {
                break;
            }
        }

        intent = new Intent(this, MineSportInfoPagerActivity.class);
        Bundle bundle = new Bundle();
        // Stored under "sport", the key MineSportInfoPagerActivity.getBundle reads.
        bundle.putSerializable("sport", sport);
        intent.putExtras(bundle);

        startActivity(intent);// 跳转MineSportInfoPagerActivity
    }

}
