/*
 * Shows the signed-in user's profile page: it inflates the layout, sizes the background image and
 * avatar from the screen width, then fetches the user's information through BaseInterface and
 * fills the views with it. A pull-down refresh repeats the same fetch, and the click handler opens
 * the info, sport record, event, map and follow or fan screens, or logs the user out. The fields
 * commomUtil, userId and baseInterface come either from the four-argument constructor or, after
 * re-creation by the framework, from stored preferences in onCreateView. The voice row reads and
 * writes the "voiceName" preference together with the shared ImageLoaderApp.voiceName.
 */
package com.runner.org.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.view.MessageDialog;

import java.util.Map;

public class MineFrament extends Fragment implements View.OnClickListener {
    /**
     * Measured avatar size, overwritten in onPreDraw first by mine_userHead and then by
     * mine_userHead_bg; bgWidth and bgHeight hold the background size set in initImage.
     */
    int headHeight;
    int headWidth;
    int bgWidth;
    int bgHeight;

    Context context;
    private Map<String, String> condition;
    /**
     * Set after the first pre-draw pass so the avatar margins are computed only once.
     */
    boolean hasMeasured = false;
    PullToRefreshScrollView scroll_bg;
    private LinearLayout mine_info, mine_note, mine_event, mine_map;
    private LinearLayout mine_setting_voice_lin;
    private TextView mine_edit, mine_userName;
    private ImageView mine_img, mine_userHead, mine_userHead_bg;
    private Button btnOut;
    private TextView tx1, tx2, tx3, s_1, s_2, mine_userSign, mine_setting_voice;
    private LinearLayout mine_topic;
    String userId;
    CommomUtil commomUtil;
    /**
     * Loading dialog handed in by the creator; initByData dismisses and clears it after the first
     * render, and it is null after re-creation.
     */
    ProgressDialog progressDialog;
    BaseInterface baseInterface;
    int voiceSex = 0;// 0--女声、1--男声
    AlertDialog dialogOut;
    MessageDialog dialogVoice;

    /**
     * The framework uses this constructor when re-creating the fragment. It does not set the
     * fields the other constructor sets; onCreateView then sets them from the stored user.
     */
    public MineFrament() {
    }

    /**
     * A non-null commomUtil is what tells onCreateView to skip loading these values from
     * preferences.
     */
    @SuppressLint("ValidFragment")
    public MineFrament(Context context, String userId, CommomUtil commomUtil,
            ProgressDialog progressDialog) {
        this.context = context;
        this.userId = userId;
        this.commomUtil = commomUtil;
        this.progressDialog = progressDialog;
        baseInterface = new BaseInterfaceImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With a null parent the root's layout_ attributes from the XML are not applied.
        View view = inflater.inflate(R.layout.activity_mine, null);
        if (commomUtil == null) {// re-created through the empty constructor
            commomUtil = CommomUtil.getIns(getActivity());
            userId = commomUtil.getDefaultValue("userId");
            baseInterface = new BaseInterfaceImpl();
        }

        // initView runs first because initImage sizes mine_img and mine_userHead, which initView
        // looks up.
        initView(view);
        initImage();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getUserInfoThread();
    }

    Intent intent = null;

    /**
     * Example: with no stored value, "xiaoyan" is stored and the female label shown; a stored
     * "xiaoyan" gives voiceSex 0; any other stored value, such as "yufeng", gives voiceSex 1 and
     * the male label. mine_setting_voice must already be looked up.
     */
    public void getVoiceName() {
        if (!StringUtil.checkStrNull(commomUtil.getDefaultValue("voiceName"))) {
            voiceSex = 0;
            commomUtil.setDefaultValue("voiceName", "xiaoyan");
            mine_setting_voice.setText("女声");
            ImageLoaderApp.voiceName = "xiaoyan";
        } else {
            ImageLoaderApp.voiceName = commomUtil.getDefaultValue("voiceName");
            if (ImageLoaderApp.voiceName.equals("xiaoyan")) {
                voiceSex = 0;
                mine_setting_voice.setText("女声");
            } else {
                voiceSex = 1;
                mine_setting_voice.setText("男声");
            }
        }
    }

    private void getUserInfoThread() {
        // Asks for the user's own profile by sending the same id as both userId and friendId; a
        // null userId is written into the text as "null".
        String param = "<opType>getAllInformationById</opType><userId>" + userId
                + "</userId><friendId>" + userId + "</friendId>";

        baseInterface.getCcObjectInfo("", param, userInfo,
                new CcHandler() {
                    // Ends the pull-to-refresh and renders whatever userInfo holds at that point,
                    // whether it came from the server or the cache.
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        scroll_bg.onRefreshComplete();// 刷新完成
                        initByData();
                    }

                    @Override
                    public void hasNoNet() {
                        // Without a network the cached copy from commomUtil is shown instead.
                        userInfo = commomUtil.getUserInfo();
                    }

                    @Override
                    public void dealMessage(Message msg) {
                        userInfo = (UserInfo) msg.obj;
                        // A reply counts as valid when it is non-null and its rt code is absent or
                        // "0"; only then are the id and the whole record saved for later offline
                        // use, otherwise the cached copy is used.
                        if (null != userInfo
                                && (userInfo.getRt() == null || userInfo
                                        .getRt().equals("0"))) {// 说明数据获取成功
                            commomUtil
                                    .setDefaultValue("userId",
                                            userInfo.getUserId());
                            commomUtil.setUserInfo(userInfo);
                        } else {
                            userInfo = commomUtil.getUserInfo();
                        }
                    }
                });
    }

    private void initView(View view) {
        scroll_bg = (PullToRefreshScrollView) view.findViewById(R.id.scroll_bg);
        commomUtil.initIndicatorPullToRefresh(scroll_bg);
        // PULL_FROM_START allows only the pull-down gesture, which reloads the profile through
        // getUserInfoThread.
        scroll_bg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scroll_bg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getUserInfoThread();
            }
        });
        btnOut = (Button) view.findViewById(R.id.btnOut);
        mine_setting_voice = (TextView) view
                .findViewById(R.id.mine_setting_voice);
        // Called right after mine_setting_voice is found, since getVoiceName writes its label.
        getVoiceName();
        mine_setting_voice_lin = (LinearLayout) view
                .findViewById(R.id.mine_setting_voice_lin);
        mine_setting_voice_lin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clicked) {
                // The choice dialog is built on the first click and kept in dialogVoice; later
                // clicks reuse it through show().
                if (dialogVoice == null) {
                    dialogVoice = new MessageDialog(getActivity())
                            .setDialogTitle("选择语音播放类型")
                            .setDoubleBtn(new String[] { "女声", "男声" }, null,
                                    new MessageDialog.OnDoubleBtnClick() {

                                        // The right button stores "yufeng" and the left stores
                                        // "xiaoyan"; each updates the preference, voiceSex, the
                                        // label and ImageLoaderApp.voiceName together, so
                                        // getVoiceName reads the same state on the next start.
                                        @Override
                                        public void onClickRight(View v) {
                                            commomUtil.setDefaultValue(
                                                    "voiceName", "yufeng");
                                            voiceSex = 1;
                                            mine_setting_voice.setText("男声");
                                            ImageLoaderApp.voiceName = "yufeng";
                                        }

                                        @Override
                                        public void onClickLeft(View v) {
                                            commomUtil.setDefaultValue(
                                                    "voiceName", "xiaoyan");
                                            voiceSex = 0;
                                            mine_setting_voice.setText("女声");
                                            ImageLoaderApp.voiceName = "xiaoyan";
                                        }
                                    });
                    dialogVoice.setCancelable(true);
                } else {
                    dialogVoice.show();
                }
            }
        });
        mine_edit = (TextView) view.findViewById(R.id.mine_edit);
        // The edit link is hidden, so it gets no click listener.
        mine_edit.setVisibility(View.GONE);
        mine_userHead = (ImageView) view.findViewById(R.id.mine_userHead);
        mine_userHead_bg = (ImageView) view.findViewById(R.id.mine_userHead_bg);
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
        // All these views share this fragment's onClick, which switches on the view id.
        s_1.setOnClickListener(this);
        s_2.setOnClickListener(this);
        mine_info.setOnClickListener(this);
        mine_note.setOnClickListener(this);
        mine_event.setOnClickListener(this);
        mine_map.setOnClickListener(this);
        btnOut.setOnClickListener(this);
    }

    /**
     * Starts as an empty UserInfo so the field is non-null before the first reply; the callbacks
     * later replace it with the server or cached record.
     */
    private UserInfo userInfo = new UserInfo();

    private void initByData() {
        // 数据初始化
        ImageLoaderApp.getIns(R.mipmap.default_bg).display(userInfo.getBgPic(),
                mine_img, 0);
        ImageLoaderApp.getIns(R.color.C02).display(userInfo.getUserHead(),
                mine_userHead, 0);
        mine_userName.setText(userInfo.getUserName());
        if (StringUtil.checkStrNull(userInfo.getUserSign())) {
            mine_userSign.setText(userInfo.getUserSign());
        } else {
            mine_userSign.setText("亲~ 你还未设置你的签名哦");
        }
        // Distance and calories get unit suffixes appended; run time is shown as the reply gives
        // it.
        tx1.setText(userInfo.getRunDistance() + "Km");
        tx2.setText(userInfo.getRunTime());
        tx3.setText(userInfo.getRunCalorie() + "Ka");
        s_1.setText("关注：" + userInfo.getFollowcount());
        s_2.setText("粉丝：" + userInfo.getFanscount());
        // The loading dialog is dismissed on the first render only and then set to null, so later
        // refreshes leave it alone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void initImage() {
        bgWidth = commomUtil.screenWidth;
        // The background is screen-wide with a 4:3 ratio; the division happens first, so 1080
        // gives 270 * 3 = 810 and 1079 gives 269 * 3 = 807.
        bgHeight = commomUtil.screenWidth / 4 * 3;
        mine_img.setLayoutParams(new RelativeLayout.LayoutParams(bgWidth,
                bgHeight));
        ViewTreeObserver vto = mine_userHead.getViewTreeObserver();
        // Sizes are read in a pre-draw listener because measured sizes are only known after the
        // layout pass; returning true lets the frame draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    headHeight = mine_userHead.getMeasuredHeight();
                    headWidth = mine_userHead.getMeasuredWidth();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mine_userHead
                            .getLayoutParams();
                    // Centres the avatar on the background's bottom edge: with bgHeight 810 and a
                    // 200-pixel avatar, topMargin is 810 - 100 = 710.
                    params.topMargin = bgHeight - headHeight / 2;
                    mine_userHead.setLayoutParams(params);

                    // The avatar frame is placed the same way from its own measured height.
                    headHeight = mine_userHead_bg.getMeasuredHeight();
                    headWidth = mine_userHead_bg.getMeasuredWidth();
                    RelativeLayout.LayoutParams paramsBg = (RelativeLayout.LayoutParams) mine_userHead_bg
                            .getLayoutParams();
                    paramsBg.topMargin = bgHeight - headHeight / 2;
                    mine_userHead_bg.setLayoutParams(paramsBg);

                    // The listener stays registered, so this flag keeps later draws from applying
                    // the margins again.
                    hasMeasured = true;
                }
                return true;
            }
        });
    }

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
            // Type 0 opens the follow list for this user; the s_2 branch sends type 1 for the fan
            // list, matching the counts that initByData sets on s_1 and s_2.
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
        default:
            break;
        }
    }

    class EditClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
