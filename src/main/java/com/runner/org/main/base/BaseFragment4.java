/*
 * Builds the user's own profile screen inside a fragment, with the background image, avatar, name,
 * signature, run totals, follow and fan counts, a voice-type setting and links to further screens.
 * The layout is inflated once; lazyLoad then wires the views, sizes the images and sends an info
 * request through baseInterface. userHandler receives the reply and keeps either the returned
 * UserInfo or the cached one. Its handleMessage ends the pull-to-refresh and fills the views
 * through initByData. Pulling down sends the request again. The voice choice is stored under
 * "voiceSex" and mirrored in the voiceSex field, the label and ImageLoaderApp.voiceName.
 */
package com.runner.org.main.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.runner.org.BaseInterface;
import com.runner.org.BaseInterfaceImpl;
import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.UserInfo;
import com.runner.org.friend.FllowFriendActivity;
import com.runner.org.mine.MineEventActivity;
import com.runner.org.mine.MineInfoActivity;
import com.runner.org.mine.MineSportRecord;
import com.runner.org.sport.OfflineDemo;
import com.runner.org.util.StringUtil;
import com.runner.org.util.base.BaseFragment;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.view.MessageDialog;

public class BaseFragment4 extends BaseFragment implements View.OnClickListener {
    View view;

    PullToRefreshScrollView scroll_bg;

    int bgHeight, bgWidth;
    private ImageView mine_userHead, mine_img;
    private TextView mine_userName, mine_edit, mine_userSign, s_1, s_2;
    private LinearLayout mine_info, mine_note, mine_event, mine_map,
            mine_setting_voice_lin;
    private TextView mine_setting_voice;
    private Button btnOut;
    private UserInfo userInfo = new UserInfo();
    private TextView tx1, tx2, tx3;
    MessageDialog dialogVoice;
    AlertDialog dialogOut;

    BaseInterface baseInterface;

    /**
     * Public no-argument constructor, which Android uses when it re-creates a fragment; it assigns
     * none of the fields the other constructor sets.
     */
    public BaseFragment4() {

    }

    /**
     * Takes the host's context, user id, shared utility and progress dialog. baseInterface is
     * created only in this constructor, and initByData dismisses the dialog once data arrives.
     */
    @SuppressLint("ValidFragment")
    public BaseFragment4(Context context, String userId, CommomUtil util, ProgressDialog dialog) {
        this.context = context;
        this.userId = userId;
        this.commomUtil = util;
        this.progressDialog = dialog;
        baseInterface = new BaseInterfaceImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so later onCreateView calls return the same widget
        // tree instead of inflating it again.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_mine, container, false);

        }
        // The flag is set before lazyLoads() is called, so it already reads true during that call.
        isPrepared = true;
        lazyLoads();

        return view;
    }

    @Override
    protected void lazyLoad() {
        initView(view);
        initImage();
        getUserInfoThread();
    }

    /**
     * When checkStrNull rejects the stored "voiceSex" value, female becomes the default and is
     * written back. Otherwise any stored value other than "female" counts as male. For example,
     * "male" gives voiceSex 1 and the label 男声.
     */
    public void getVoiceName() {
        if (!StringUtil.checkStrNull(commomUtil.getDefaultValue("voiceSex"))) {
            voiceSex = 0;
            commomUtil.setDefaultValue("voiceSex", "female");
            mine_setting_voice.setText("女声");
            ImageLoaderApp.voiceName = "female";
        } else {
            ImageLoaderApp.voiceName = commomUtil.getDefaultValue("voiceSex");
            if (ImageLoaderApp.voiceName.equals("female")) {
                voiceSex = 0;
                mine_setting_voice.setText("女声");
            } else {
                voiceSex = 1;
                mine_setting_voice.setText("男声");
            }

        }
    }

    /**
     * Asks for the user's full information, passing the user's own id as both userId and friendId.
     * For example, userId "42" produces
     * "<opType>getAllInformationById</opType><userId>42</userId><friendId>42</friendId>".
     */
    private void getUserInfoThread() {

        String param = "<opType>getAllInformationById</opType>"
                + "<userId>"
                + userId + "</userId>" + "<friendId>" + userId
                + "</friendId>";
        userHandler.getOutTime = 3000;
        // userInfo is passed as the target object, but userHandler replaces the field with
        // whatever object the reply message carries.
        baseInterface.getCcObjectInfo("", param, userInfo, userHandler);

    }

    private void initView(View view) {

        scroll_bg = (PullToRefreshScrollView) view
                .findViewById(R.id.scroll_bg);
        commomUtil.initIndicatorPullToRefresh(scroll_bg);
        // Only a downward pull triggers a refresh. Each refresh sends the request again, and
        // userHandler ends the refresh animation when the reply is handled.
        scroll_bg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scroll_bg
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        getUserInfoThread();
                    }
                });
        btnOut = (Button) view.findViewById(R.id.btnOut);
        mine_setting_voice = (TextView) view
                .findViewById(R.id.mine_setting_voice);
        getVoiceName();
        mine_setting_voice_lin = (LinearLayout) view
                .findViewById(R.id.mine_setting_voice_lin);
        mine_setting_voice_lin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The dialog is built only once and kept in dialogVoice; later clicks reuse the
                // same instance through show().
                if (dialogVoice == null) {
                    dialogVoice = new MessageDialog(getActivity())
                            .setDialogTitle("选择语音播放类型")
                            .setDoubleBtn(new String[]{"女声", "男声"}, null, new MessageDialog.OnDoubleBtnClick() {

                                @Override
                                public void onClickLeft(View v) {
                                    // Makes the same four writes as getVoiceName (preference,
                                    // voiceSex, label and global voice name), so all of them stay
                                    // in step. The left button means female and 0, the right
                                    // button male and 1.
                                    commomUtil.setDefaultValue("voiceSex", "female");
                                    voiceSex = 0;
                                    mine_setting_voice.setText("女声");
                                    ImageLoaderApp.voiceName = "female";
                                }

                                @Override
                                public void onClickRight(View v) {
                                    commomUtil.setDefaultValue("voiceSex", "male");
                                    voiceSex = 1;
                                    mine_setting_voice.setText("男声");
                                    ImageLoaderApp.voiceName = "male";
                                }
                            });
                    dialogVoice.setCancelable(true);
                } else {
                    dialogVoice.show();
                }
            }
        });
        mine_edit = (TextView) view.findViewById(R.id.mine_edit);
        mine_edit.setVisibility(View.GONE);

        mine_userHead = (ImageView) view.findViewById(R.id.mine_userHead);
        mine_img = (ImageView) view.findViewById(R.id.mine_img);
        mine_userName = (TextView) view.findViewById(R.id.mine_userName);
        mine_info = (LinearLayout) view.findViewById(R.id.mine_info);
        mine_note = (LinearLayout) view.findViewById(R.id.mine_note);
        mine_event = (LinearLayout) view.findViewById(R.id.mine_event);
        mine_map = (LinearLayout) view.findViewById(R.id.mine_map);

        tx1 = (TextView) view.findViewById(R.id.tx1);
        tx2 = (TextView) view.findViewById(R.id.tx2);
        tx3 = (TextView) view.findViewById(R.id.tx3);

        mine_userSign = (TextView) view.findViewById(R.id.mine_userSign);
        s_1 = (TextView) view.findViewById(R.id.s_1);
        s_2 = (TextView) view.findViewById(R.id.s_2);
        // The follow and fan counters share this fragment's onClick, which opens the same list
        // screen with a different type.
        s_1.setOnClickListener(this);
        s_2.setOnClickListener(this);

        mine_info.setOnClickListener(this);
        mine_note.setOnClickListener(this);
        mine_event.setOnClickListener(this);
        mine_map.setOnClickListener(this);
        btnOut.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills every profile widget from the current userInfo. The signature falls back to a prompt
     * text when checkStrNull rejects it. Distance gets the suffix "Km" and calories the suffix
     * "Ka".
     */
    private void initByData() {
        ImageLoaderApp.getIns(R.mipmap.default_bg).display(userInfo.getBgPic(), mine_img, 0);
        ImageLoaderApp.getIns(R.color.C02).display(userInfo.getUserHead(), mine_userHead, 0);
        mine_userName.setText(userInfo.getUserName());
        if (StringUtil.checkStrNull(userInfo.getUserSign())) {
            mine_userSign.setText(userInfo
                    .getUserSign());
        } else {
            mine_userSign.setText("亲~ 你还未设置你的签名哦");
        }
        tx1.setText(userInfo.getRunDistance() + "Km");
        tx2.setText(userInfo.getRunTime());
        tx3.setText(userInfo.getRunCalorie() + "Ka");

        s_1.setText("关注：" + userInfo.getFollowcount());
        s_2.setText("粉丝：" + userInfo.getFanscount());
        // The dialog is cleared after its first dismissal, so later refreshes skip this step.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The background spans the full screen width at a 4:3 ratio, using integer division before the
     * multiply. For example, a width of 1082 gives 1082 / 4 = 270, and 270 * 3 = 810.
     */
    private void initImage() {
        bgWidth = commomUtil.screenWidth;
        bgHeight = commomUtil.screenWidth / 4 * 3;
        mine_img.setLayoutParams(new RelativeLayout.LayoutParams(bgWidth,
                bgHeight));

        ViewTreeObserver vto = mine_userHead.getViewTreeObserver();
        // Measured sizes exist only after layout, so the avatar margin is set in a pre-draw
        // callback. hasMeasured limits the work to the first pass, and returning true lets every
        // draw proceed.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    headHeight = mine_userHead.getMeasuredHeight();
                    headWidth = mine_userHead.getMeasuredWidth();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mine_userHead
                            .getLayoutParams();
                    // Sets the top margin so that the avatar's vertical centre lies on the
                    // background's bottom edge. For example, bgHeight 810 and headHeight 200 give
                    // 810 - 100 = 710.
                    params.topMargin = bgHeight - headHeight / 2;
                    mine_userHead.setLayoutParams(params);

                    headHeight = mine_userHead.getMeasuredHeight();
                    headWidth = mine_userHead.getMeasuredWidth();
                    RelativeLayout.LayoutParams paramsBg = (RelativeLayout.LayoutParams) mine_userHead
                            .getLayoutParams();
                    paramsBg.topMargin = bgHeight - headHeight / 2;
                    mine_userHead.setLayoutParams(paramsBg);
                    hasMeasured = true;
                }
                return true;
            }
        });

    }

    class EditClick implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

        }

    }

    /**
     * Routes each click by view id. Both counters pass userId to the list screen, with type 0 from
     * s_1 and type 1 from s_2. The logout button delegates to commomUtil.exitAPPUser().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_info:
                startActivity(new Intent(getActivity(), MineInfoActivity.class));
                break;
            case R.id.mine_note:
                startActivity(new Intent(getActivity(), MineSportRecord.class));
                break;
            case R.id.mine_event:
                startActivity(new Intent(getActivity(), MineEventActivity.class));
                break;
            case R.id.mine_map:
                startActivity(new Intent(getActivity(), OfflineDemo.class));
                break;
            case R.id.s_1:
                intent = new Intent(getActivity(), FllowFriendActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            case R.id.s_2:
                intent = new Intent(getActivity(), FllowFriendActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.btnOut:
                commomUtil.exitAPPUser();
                break;

        }

    }

    /**
     * These are set by the second constructor; the no-argument constructor leaves them unset.
     */
    Context context;
    String userId;
    CommomUtil commomUtil;
    ProgressDialog progressDialog;
    /**
     * Written only by the pre-draw callback; hasMeasured stays true once the avatar margin has
     * been set.
     */
    int headWidth, headHeight;
    boolean hasMeasured = false;
    Intent intent = null;
    /**
     * 0 means female and 1 means male, matching the "female" and "male" preference strings.
     */
    int voiceSex = 0;

    private CcHandler userHandler = new CcHandler() {
        @Override
        public void dealMessage(Message message) {
            userInfo = (UserInfo) message.obj;
            // The reply counts as valid when the object is present and its rt is null or "0". A
            // valid reply persists the user id and caches the info. Any other case, such as rt "1"
            // or a null object, falls back to the cached UserInfo.
            if (userInfo != null
                    && (userInfo.getRt() == null
                    || userInfo.getRt().equals("0"))) {
                commomUtil.setDefaultValue("userId", userInfo.getUserId());
                commomUtil.setUserInfo(userInfo);

            } else {
                userInfo = commomUtil.getUserInfo();

            }
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Ends the pull-to-refresh animation and redraws the profile from whichever userInfo
            // the handler kept.
            scroll_bg.onRefreshComplete();

            initByData();
        }

        @Override
        public void hasNoNet() {
            // Without a network, only the cached info is restored here; this method itself does
            // not refresh the widgets.
            userInfo = commomUtil.getUserInfo();

        }

    };

}
