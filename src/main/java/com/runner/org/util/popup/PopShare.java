/*
 * Shows a full-screen popup anchored at the bottom with a four-icon share grid, an action button
 * and a cancel button, and sends a ShareModel's link, title, description and picture to WeChat
 * chat, WeChat Moments, QQ or Weibo. A caller sets the ShareModel, optionally sets the
 * OnShareButtonClick callback, then calls show. ItemClickListener maps the grid position to a
 * target and closes the window afterwards. WeChat sharing runs on a background thread that
 * downloads the picture through returnBitMap and builds a thumbnail before sending the request.
 * The context must be an Activity, because dismiss and the QQ share cast it to one.
 */
package com.runner.org.util.popup;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.ShareModel;
import com.runner.org.util.FileUtils;
import com.runner.org.util.StringUtil;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.mine.CcAppUtil;
import com.runner.org.util.mine.CcStringUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享
 */
public class PopShare extends PopupWindow {

	/**
	 * Codes for setBtn_action's which argument, selecting the action button's text, text colour or
	 * visibility.
	 */
	public static final int BTN_TEXT=0;
    public static final int BTN_TEXT_COLOR=1;
    public static final int BTN_VISIBLE=2;

	private Context context;
	/**
	 * Set only by the single-argument constructor; the WeChat grid items call isWXAppInstalled and
	 * sendReq on it.
	 */
	private IWXAPI wxApi;
	private Button btn_action;
	private ImageView btn_action_line;
	OnShareButtonClick onShareButtonClick;
	/**
	 * Created again on each QQ item click rather than at construction.
	 */
	private Tencent mTencent;

	/**
	 * Must be set before a grid item is clicked; without it the click shows a failure toast and
	 * dismisses the popup.
	 */
	private ShareModel shareModel;
	

	public void setShareModel(ShareModel shareModel) {
		this.shareModel = shareModel;
	}

	//每个item里面图片资源
	private int[] images={R.mipmap.logo_wechat,
			R.mipmap.logo_wechatmoments,R.mipmap.logo_qq,R.mipmap.logo_sinaweibo};

	/**
	 * For BTN_TEXT_COLOR and BTN_VISIBLE the object must be an Integer, or the cast throws
	 * ClassCastException. BTN_TEXT accepts any object through toString, and unknown codes are
	 * ignored.
	 */
	public void setBtn_action(int which,Object object) {
		switch (which){
			case  BTN_TEXT:
				btn_action.setText(object.toString());
				break;
			case  BTN_TEXT_COLOR:
				btn_action.setTextColor((Integer) object);
				break;
			case  BTN_VISIBLE:
				// Visibility applies to the button and its divider image together, so hiding the
				// button also hides the line.
				btn_action.setVisibility((Integer) object);
				btn_action_line.setVisibility((Integer) object);
				break;
			default:
				break;
		}
	}

	public void setOnShareButtonClick(OnShareButtonClick onShareButtonClick) {
		this.onShareButtonClick = onShareButtonClick;
	}

	public PopShare(Context context,
					AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public PopShare(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Only this constructor copies the shared wxApi from ImageLoaderApp; the other two leave it
	 * null.
	 */
	public PopShare(Context context) {
		super(context);
		this.context = context;
		wxApi = ImageLoaderApp.wxApi;
		init();
	}

	private void init() {
		initUI();
		// 设置弹出窗口特征
		setAnimationStyle(R.style.anim_popup_dir);
		// A non-null background is what lets a PopupWindow close on outside touches and the back
		// key on older Android versions.
		setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
	}
	private void initUI() {
		int screenWidth = BaseMethodUtil.getIns(context).w1;
        // The window fills the screen, so the inflated root view covers everything and serves as
        // the dismiss target.
        this.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        this.setHeight(ActionBar.LayoutParams.MATCH_PARENT);
		View view = View.inflate(context, R.layout.activity_share, null);
        // Any touch reaching the root view dismisses the popup; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PopShare.this
                        .dismiss();
                return false;
            }
        });
        btn_action= (Button) view.findViewById(R.id.btn_action);
		btn_action_line= (ImageView) view.findViewById(R.id.btn_action_line);
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, then control passes to click1 if a callback is registered.
                dismiss();
                if (onShareButtonClick !=null){
                    onShareButtonClick.click1();
                }
            }
        });
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel also dismisses first, then reports through click2.
				dismiss();
                if (onShareButtonClick !=null){
                    onShareButtonClick.click2();
                }
			}
		});
		GridView gridView= (GridView) view.findViewById(R.id.gridView);
		// Grid positions follow the images array order (0 WeChat, 1 Moments, 2 QQ, 3 Weibo), which
		// the switch in ItemClickListener relies on.
		gridView.setAdapter(getAdapter());
		gridView.setOnItemClickListener(new ItemClickListener());
		setContentView(view);
	}
	public void show(View parentView) {
		// Anchors at the bottom of the parentView's window with no offset; the entry animation
		// comes from anim_popup_dir.
		this.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Builds one map per image entry under the key "image", so SimpleAdapter binds each resource
	 * id to the imageView of share_grid_item.
	 */
	private ListAdapter getAdapter() {
		List<HashMap<String,Object>> list=new ArrayList<>();
		for(int i=0;i<images.length;i++){
			HashMap<String,Object> hashMap=new HashMap<>();
			hashMap.put("image",images[i]);
			list.add(hashMap);
		}
		SimpleAdapter simpleAdapter=new SimpleAdapter(context, list, R.layout.share_grid_item,new String[]{"image"},new int[]{R.id.imageView});
		return simpleAdapter;
	}

	/**
	 * This is a blocking HTTP download, so it must be called off the main thread, as
	 * musicChatShare does. It returns null when the URL is malformed, the connection fails or the
	 * stream is not a decodable image. The connection is disconnected in finally whatever happens.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) conn.disconnect();
		}
		return bitmap;
	}

	/**
	 * 微信分享网页
	 *
	 * @param flag(0:分享到微信好友，1：分享到微信朋友圈)
	 */
	private void musicChatShare(final int flag) {
		// Runs on a new thread because returnBitMap does network I/O; shareModel is read from that
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				 WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = shareModel.getUrl();
				 WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title =shareModel.getTitle();
				// Flag 0 sends the description alone, while flag 1 prefixes the title and a space;
				// for example, title "Run" and desc "5 km" give "Run 5 km".
				msg.description = (flag == 0)?shareModel.getDesc():(shareModel.getTitle()+" "+shareModel.getDesc());
				Log.i("runner_wxTest:", "进入 ： "+shareModel.getPic() );
				if (StringUtil.checkStrNull(shareModel.getPic())){
					Log.i("runner_wxTest:", "进入有头像");
					try {
						// If the download returns null, createScaledBitmap throws and the catch
						// falls back to the app logo thumbnail.
						Bitmap bmp = returnBitMap(shareModel.getPic());
						// The thumbnail is scaled to 80 by 80 pixels, and the full bitmap is
						// recycled right after because only the thumbnail is kept.
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
						bmp.recycle();
						msg.thumbData = FileUtils.bmpToByteArray2(thumbBmp , true);
						Log.i("runner_wxTest:", "进入有头像：1");
					}catch (Exception e){
						Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
						msg.thumbData=FileUtils.bmpToByteArray(thumbBmp,true);
						e.printStackTrace();
						Log.i("runner_wxTest:", "进入有头像：2"+e.getLocalizedMessage());
					}
				}else {
					Log.i("runner_wxTest:", "进入没有头像");
					Bitmap thumbBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);
					msg.thumbData=FileUtils.bmpToByteArray(thumbBmp,true);
				}
				Log.i("runner_wxTest:", "结束");
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// Flag 0 targets a chat session; any other value targets the Moments timeline.
				req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(req);
			}
		}).start();
	}

	/**
	 * Makes a per-request id by appending the current millisecond time: "webpage" at 1500 ms gives
	 * "webpage1500", and a null type yields the bare time.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public String getWxType() {
		// Reads the key "wxType" from the private preferences file of the same name, returning ""
		// when it is unset.
		SharedPreferences sharedPreferences = context.getSharedPreferences("wxType", Context.MODE_PRIVATE);
		return sharedPreferences.getString("wxType", "");
	}

	public void setWxType(String wxType) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("wxType", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("wxType", wxType);
		// commit writes synchronously, so a following getWxType sees the new value.
		edit.commit();
	}

	/**
	 * 分享图标点击事件
	 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
			// Sharing proceeds only when shareModel exists and its rt value passes checkStrNull
			// and equals "0". Otherwise a failure toast appears and the popup closes.
			if (shareModel!=null&&StringUtil.checkStrNull(shareModel.getRt())&&"0".equals(shareModel.getRt())){
				Intent it=new Intent(android.content.Intent.ACTION_SEND);
				it.setType("text/plain");
				// Lists every activity that handles plain-text ACTION_SEND; only the Weibo branch
				// uses this list.
				List<ResolveInfo> resInfo=context.getPackageManager().queryIntentActivities(it,0);
				switch(position){
					case 0://微信朋友
						// Without WeChat installed, the toast is shown and the popup dismissed
						// before returning, skipping the dismiss after the switch.
						if (!wxApi.isWXAppInstalled()) {
							BaseMethodUtil.getIns(context).showToastShort("抱歉，您暂无微信，请下载!");
							PopShare.this
									.dismiss();
							return;
						}
						// Both WeChat branches store "0" before sharing.
						setWxType("0");
						musicChatShare(0);
						break;
					case 1://  微信朋友圈
						if (!wxApi.isWXAppInstalled()) {
							BaseMethodUtil.getIns(context).showToastShort("抱歉，您暂无微信，请下载!");
							PopShare.this
									.dismiss();
							return;
						}
						setWxType("0");
						musicChatShare(1);
						break;
					case 2:
						mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
                        if(CcAppUtil.isApkInstalled(context,"com.tencent.mobileqq")){
                            ShareListener myListener = new ShareListener();
                            Bundle params = new Bundle();
                            // Share type 1 carries the title, summary, target URL and image URL;
                            // an empty title or summary defaults to "分享".
                            params.putInt("req_type", 1);  //分享类型
                            params.putString("title",  // 标题
                                    CcStringUtil.checkNotEmpty(shareModel.getTitle())?shareModel.getTitle():"分享");
                            params.putString("summary",  //摘要
                                    CcStringUtil.checkNotEmpty(shareModel.getDesc())?shareModel.getDesc():"分享");
                            params.putString("targetUrl", shareModel.getUrl());//链接
                            params.putString("imageUrl", shareModel.getPic());//图片
                            // Casts the context to Activity; ShareListener reports the outcome as
                            // a toast.
                            mTencent.shareToQQ((Activity) context, params,
                                    myListener);
                        }else{
                            Toast.makeText(context, "抱歉，您暂无QQ，请下载!", Toast.LENGTH_LONG).show();
                        }
						break;
					case 3://	新浪微博
                        // With no plain-text share targets at all, this breaks without a toast,
                        // and the popup is dismissed below.
                        if(resInfo.isEmpty()){
                            break;
                        }
						List<Intent> targedShareIntents=new ArrayList<Intent>();
						for (ResolveInfo resolveInfo : resInfo) {
							Intent intent=new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("image/*");
							ActivityInfo activinfo=resolveInfo.activityInfo;
							Log.e("favo", activinfo.packageName);
							Log.e("favo1", activinfo.name);
							if(activinfo.packageName.contains("com.sina.weibo")||activinfo.name.contains("com.sina.weibo")){
								intent.putExtra(android.content.Intent.EXTRA_TEXT,shareModel.getDesc()+shareModel.getUrl());
								intent.setPackage(activinfo.packageName);
								targedShareIntents.add(intent);
							}
						}
						try {
							// The first Weibo intent becomes the chooser target and the rest
							// become extra initial intents. With no matches, remove(0) throws
							// IndexOutOfBoundsException and the catch shows the no-Weibo toast.
							Intent chooserIntent=Intent.createChooser(targedShareIntents.remove(0), "Select app to share");
							if(chooserIntent==null){
								return;
							}
							chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targedShareIntents.toArray(new Parcelable[]{}));
							context.startActivity(chooserIntent);
						} catch (Exception e) {
                            Toast.makeText(context, "抱歉，您暂无新浪微博，请下载!", Toast.LENGTH_LONG).show();
						}

						break;
				}
				// Closes the popup after any handled position if it is still open; a null chooser
				// returns earlier and skips this.
				if (isShowing()){
					dismiss();
				}
			}else {
				BaseMethodUtil.getIns(context).showToastShort("抱歉,分享信息失败,请检查您的网络设置");
				dismiss();
			}
		}

	}

	/**
	 * Callbacks for the action button (click1) and the cancel button (click2), each fired after
	 * dismiss is called.
	 */
	public interface OnShareButtonClick {
		void click1();
		void click2();
	}

	/**
	 * Shows a short toast for the cancel, success or error outcome of the QQ share.
	 */
	class ShareListener implements IUiListener {

		@Override
		public void onCancel() {
            BaseMethodUtil.getIns(context).showToastShort("分享取消");
        }

		@Override
		public void onComplete(Object response) {
            BaseMethodUtil.getIns(context).showToastShort("分享成功");
        }

		@Override
		public void onError(UiError e) {
            BaseMethodUtil.getIns(context).showToastShort("分享出错");
        }

	}

	@Override
	public void dismiss() {
		if (!((Activity)context).isFinishing()) {
			super.dismiss();
		}

	}

}
