/*
 * Shows a web page inside a fragment. onCreateView inflates the layout and sets the inherited
 * isPrepared flag, and the WebView setup waits for the override of BaseFragment's lazyLoad hook.
 * The URL comes only from the three-argument constructor, so a fragment built with the empty
 * constructor keeps url null.
 */
package com.runner.org.mine.sportinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.runner.org.R;
import com.runner.org.util.base.BaseFragment;
import com.runner.org.util.common.CommomUtil;

@SuppressLint("ValidFragment")
public class WebFragment extends BaseFragment {

    View view;
    Context context;
    WebView webView;
    CommomUtil commomUtil;
    String url;

    public WebFragment() {
    }

    public WebFragment(Context context, CommomUtil commomUtil, String url) {
        this.context = context;
        this.commomUtil = commomUtil;
        this.url = url;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later call to onCreateView reuses the same
        // layout instead of inflating a second copy.
        if (null == view) {
            view = inflater.inflate(R.layout.activity_web, container, false);
        }
        // 标志位，标志已经初始化完成。
        isPrepared = true;
        return view;
    }

    /**
     * 初始化
     */
    @Override
    protected void lazyLoad() {
        // lazyLoad reads the view field, so it has to run after onCreateView has set it.
        view.findViewById(R.id.back).setVisibility(View.GONE);
        webView = (WebView) view.findViewById(R.id.web);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets this WebView load each followed link itself instead of
                // handing the link to another app.
                return false;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

    }
}
