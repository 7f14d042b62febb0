package com.runner.org.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Javascript调用安卓的方法的集合.
 */
public class WebAppInterface {

    Context mContext;
    /** 页码 */
    private int pageNo = 0;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c) {
        mContext = c;

    }
    
    public int getPageNo() {
		return pageNo;
	}
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
     * 从网页接收页码并保存。
     * <br/>
     * 这个方法 api 要在17及以上才能被JS调用。
     */
	@JavascriptInterface
    public void showToast(String toast) {
    	// Stores the page number sent by the page; text that is not a whole number throws
    	// NumberFormatException, while "3" sets page 3.
    	setPageNo(Integer.parseInt(toast));
    }
}
