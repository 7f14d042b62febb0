/*
 * Shows one circle's (Sociaty) details, fetched from the server by socId. It lets the user join,
 * and for state values "2" and "3" it also lets them edit the description, logo and background or
 * dissolve the circle. onCreate reads the id from the launch extras, finds the title fragment and
 * views, and requests the details; initData then lays out the screen according to socState and
 * state. Image edits run as a chain: onClick opens the inherited picker, onActivityResult uploads
 * picPath through UploadUtil, and onUploadDone parses the file name and hands off to
 * handlerUploadFileDone, which sends the logo or background update whose reply reaches
 * updateHandler. Description edits come back as a "MainSociatyInfo" broadcast, and the
 * "MainSociaty" broadcast sent after changes tells the list screen to reload.
 */
package com.runner.org.sociaty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.application.ImageLoaderApp;
import com.runner.org.entity.BaseFile;
import com.runner.org.imageutil.ImageValue;
import com.runner.org.sociaty.fragment.TitleTextFragment;
import com.runner.org.sociaty.talk.TalkingActivity;
import com.runner.org.topic.TopicDetailActivity;
import com.runner.org.util.UploadUtil;
import com.runner.org.util.base.BaseMethodUtil;
import com.runner.org.util.base.BasePhotoFragment;
import com.runner.org.util.mine.CcHandler;
import com.runner.org.util.view.MessageDialog;
import com.runner.org.util.view.RoundAngleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * picPath, w, h, title, openPicPopup, RESULT_REQUEST_CODE, baseInterface, userId and the toast
 * helpers are not declared here, so they come from BasePhotoFragment.
 */
public class MainSociatyInfoActivity extends BasePhotoFragment implements
        View.OnClickListener, UploadUtil.OnUploadProcessListener {
    private TitleTextFragment titleTextFragment;
    private RoundAngleImageView socHead, socLogo;
    private ImageView socBackLogo;
    private TextView detail_person, detail_addr, detail_info;
    private LinearLayout contentLin, personLin, zoneLin, chatLin,
            acceptLin, actionLinG, noticeLin, manageLin, talkLin;

    private Button btnAdd;
    private TextView soc_id, soc_name;
    private FragmentManager manager;
    private Intent intent = null;
    /**
     * Only its socId is read, by getData; getBundle replaces this initial instance.
     */
    private Sociaty model = new Sociaty();
    /**
     * Holds the server's reply once getData returns; join, dissolve, the updates and the
     * navigation intents all read this object's socId, not model's.
     */
    private Sociaty sociaty = new Sociaty();
    private String descString = "";
    /**
     * Passed to parseObject together with the upload reply bytes; the result is cast to BaseFile.
     */
    private BaseFile fileParam = new BaseFile();
    /**
     * Stays null until onUploadDone parses a reply; handlerUploadFileDone reads its file name only
     * on what 0, which is sent only after that parse succeeded.
     */
    private BaseFile baseFile = null;

    private Map<String, String> condition = null;
    /**
     * File names of the last uploaded logo and background, appended to the temporary-folder URL so
     * the new image shows before the update reply arrives.
     */
    private String socHeadPath = "", socBackPath = "";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Which image the current pick and upload belong to: 0 for the logo, 1 for the background; set
     * in onClick and read again in onUploadDone and handlerUploadFileDone.
     */
    private int imgType = 0;
    Dialog dataDialog, dialogAdd, dialogDel;
    AlertDialog delAlert;

    private String socId = "";

    private Handler delHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialogDel.dismiss();
            switch (msg.what) {
                case 0:
                    showToast("解散成功...");
                    sendBroadcast(new Intent("MainSociaty"));
                    MainSociatyInfoActivity.this.finish();
                    break;
                case 1:
                    showToast("解散失败...");
                    break;
                case 99:
                    showToast("服务器异常...");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared reply handler for the description, logo and background updates: what 0 shows success
     * and broadcasts "MainSociaty", and any other value shows failure.
     */
    private CcHandler updateHandler = new CcHandler() {

        public void dealMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showToast("修改成功...");
                    sendBroadcast(new Intent("MainSociaty"));
                    break;

                default:
                    showToast("修改失败...");
                    break;
            }
            // Runs on success and failure alike, so the next onActivityResult does not reuse a
            // path that was already handled.
            picPath = null;
            ImageValue.refresh();
        }

        public void hasNoNet() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: getBundle must supply the socId before getData, and the views and
        // title fragment must exist before the reply reaches initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_soc_info);
        getBundle();
        manager = getSupportFragmentManager();
        initTitleFragment();
        initView();
        getData();
        bindListener();
        initBroadcastReceiver();
    }

    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter("MainSociatyInfo");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                descString = intent.getStringExtra("desc");
                updateDescThread(descString);
                detail_info.setText(descString);
            }
        };
        // RECEIVER_NOT_EXPORTED exists only from API 33. It keeps other apps from sending this
        // action; below 33 the signature permission declared in the manifest does, which only
        // this app holds.
        if (Build.VERSION.SDK_INT >= 33) {
            // Registered on the application context, so it outlives the activity unless finish()
            // or onDestroy unregisters it.
            this.getApplicationContext().registerReceiver(broadcastReceiver,
                    intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.getApplicationContext().registerReceiver(broadcastReceiver,
                    intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void initTitleFragment() {
        titleTextFragment = (TitleTextFragment) manager
                .findFragmentById(R.id.titleTextFragment);
    }

    /**
     * Accepts either a whole Sociaty under "model" or only a "socId" string. In the second case a
     * fresh Sociaty holding just that id is built, so getData can call model.getSocId() either
     * way.
     */
    private void getBundle() {
        Bundle bundle = this.getIntent().getExtras();
        model = (Sociaty) bundle.getSerializable("model");

        if (model == null) {
            socId = bundle.getString("socId");
            model = new Sociaty();
            model.setSocId(socId);
        }
    }

    /**
     * chatLin and talkLin both bind lin_h, and socHead and socLogo both bind soc_logo, so each
     * pair is one view. The description and image click listeners are not set here; initData adds
     * them only for the editing states.
     */
    private void initView() {
        socHead = (RoundAngleImageView) findViewById(R.id.soc_logo);
        socBackLogo = (ImageView) findViewById(R.id.soc_back_logo);
        detail_person = (TextView) findViewById(R.id.detail_person);
        detail_addr = (TextView) findViewById(R.id.detail_addr);
        detail_info = (TextView) findViewById(R.id.detail_info);
        contentLin = (LinearLayout) findViewById(R.id.lin_b);
        personLin = (LinearLayout) findViewById(R.id.lin_d);
        zoneLin = (LinearLayout) findViewById(R.id.lin_f);
        chatLin = (LinearLayout) findViewById(R.id.lin_h);
        acceptLin = (LinearLayout) findViewById(R.id.lin_j);
        actionLinG = (LinearLayout) findViewById(R.id.lin_g);
        noticeLin = (LinearLayout) findViewById(R.id.lin_i);
        manageLin = (LinearLayout) findViewById(R.id.lin_k);
        talkLin = (LinearLayout) findViewById(R.id.lin_h);
        btnAdd = (Button) findViewById(R.id.soc_add);
        socLogo = (RoundAngleImageView) this.findViewById(R.id.soc_logo);
        soc_id = (TextView) findViewById(R.id.soc_id);
        soc_name = (TextView) findViewById(R.id.soc_name);
        // Type 0 puts the icon on the left of the text.
        drawImg(0, R.mipmap.list_addr, detail_addr);
        drawImg(0, R.mipmap.list_person, detail_person);
        personLin.setOnClickListener(this);
        zoneLin.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        chatLin.setOnClickListener(this);
        acceptLin.setOnClickListener(this);
    }

    private void getData() {
        dataDialog = BaseMethodUtil.showDialogLoad(this);
        // Builds the request as a string of XML-like elements, with socId from model and userId
        // from getUserInfo.
        String param = "<opType>findSocInfoBySocId</opType>"
                + "<socId>"
                + model.getSocId()
                + "</socId>"
                + "<userId>"
                + getUserInfo().getUserId()
                + "</userId>";
        baseInterface.getCcObjectInfo("", param, new Sociaty(), new CcHandler(
                dataDialog) {

            @Override
            public void hasNoNet() {
            }

            @Override
            public void dealMessage(Message msg) {
                // A null reply shows a toast and closes the screen, so initData always runs with a
                // non-null sociaty.
                sociaty = (Sociaty) msg.obj;
                if (sociaty != null) {
                    initData();
                } else {
                    showToastShort("获得圈子详情失败,请重试");
                    MainSociatyInfoActivity.this.finish();
                }
            }
        });
    }

    /**
     * Picks the layout from two fields; "x".equals(field) keeps null fields from throwing and lets
     * them fall to later branches. For example, socState "1" with state "3" gives the editing
     * layout, while socState "1" with state "7" or null reaches the final else and shows the join
     * button.
     */
    private void initData() {
        if ("1".equals(sociaty.getRt())) {
            showToast("圈子已被删除");
            this.finish();
        }
        // A socState of "0" hides every action row and leaves btnAdd visible with its listener
        // removed, so the button only displays a status text.
        if ("0".equals(sociaty.getSocState())) {
            titleTextFragment.initData("圈子详情", null, 0);
            btnAdd.setVisibility(View.VISIBLE);
            btnAdd.setText("等待审核");
            btnAdd.setOnClickListener(null);
            chatLin.setVisibility(View.GONE);
            zoneLin.setVisibility(View.GONE);
            acceptLin.setVisibility(View.GONE);
            actionLinG.setVisibility(View.GONE);
            noticeLin.setVisibility(View.GONE);
            manageLin.setVisibility(View.GONE);
        } else if ("1".equals(sociaty.getSocState())) {
            // States "2" and "3" get the dissolve button in the title bar, an arrow icon on the
            // description, and click listeners on the description, logo and background that open
            // the editors.
            if ("2".equals(sociaty.getState()) || "3".equals(sociaty.getState())) {
                titleTextFragment.initData("圈子详情", "", 0);
                titleTextFragment.right_btn.setVisibility(View.VISIBLE);
                titleTextFragment.right_btn.setText("解散圈子");
                titleTextFragment.right_btn
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The left button of the confirm dialog calls delSociaty; the
                                // right button has no action.
                                new MessageDialog(MainSociatyInfoActivity.this)
                                        .setDialogTitle("确定要解散?")
                                        .setDoubleBtn(
                                                null,
                                                null,
                                                new MessageDialog.OnDoubleBtnClick() {
                                                    @Override
                                                    public void onClickLeft(
                                                            View v) {
                                                        delSociaty();
                                                    }

                                                    @Override
                                                    public void onClickRight(
                                                            View v) {
                                                    }
                                                });
                            }
                        });
                // Type 1 puts the arrow icon on the right of the description.
                drawImg(1, R.mipmap.small_right, detail_info);
                btnAdd.setVisibility(View.GONE);
                contentLin.setOnClickListener(this);
                socHead.setOnClickListener(this);
                socBackLogo.setOnClickListener(this);
            } else if ("1".equals(sociaty.getState())) {
                titleTextFragment.initData("圈子详情", null, 0);
                btnAdd.setVisibility(View.GONE);
                acceptLin.setVisibility(View.GONE);
                manageLin.setVisibility(View.GONE);
            } else if ("0".equals(sociaty.getState())) {
                titleTextFragment.initData("圈子详情", null, 0);
                btnAdd.setVisibility(View.VISIBLE);
                btnAdd.setText("等待会长审核");
                btnAdd.setOnClickListener(null);
                chatLin.setVisibility(View.GONE);
                zoneLin.setVisibility(View.GONE);
                acceptLin.setVisibility(View.GONE);
                actionLinG.setVisibility(View.GONE);
                noticeLin.setVisibility(View.GONE);
                manageLin.setVisibility(View.GONE);
            } else {
                // Any other state re-attaches onClick to btnAdd, so a tap reaches the soc_add case
                // and addSociaty.
                titleTextFragment.initData("圈子详情", null, 0);
                btnAdd.setVisibility(View.VISIBLE);
                btnAdd.setText("加入圈子");
                btnAdd.setOnClickListener(this);
                chatLin.setVisibility(View.GONE);
                zoneLin.setVisibility(View.GONE);
                acceptLin.setVisibility(View.GONE);
                actionLinG.setVisibility(View.GONE);
                noticeLin.setVisibility(View.GONE);
                manageLin.setVisibility(View.GONE);
            }
        }

        // Images and texts are filled after the layout branch, whichever branch ran.
        ImageLoaderApp.getIns(0).display(
                sociaty.getBackLogo(), socBackLogo, 0);
        ImageLoaderApp.getIns(0).display(
                sociaty.getSocLogo(), socLogo, 0);
        detail_person.setText(sociaty.getCountUser());
        detail_addr.setText(sociaty.getCityName());
        detail_info.setText(sociaty.getDesc());
        // For example, a socId of "15" shows as "ID.15".
        soc_id.setText("ID." + sociaty.getSocId());
        soc_name.setText(sociaty.getSocName());
    }

    /**
     * The two image cases set imgType, the ratio fields w and h, and title before openPicPopup
     * reads them: 4:3 for the background and 1:1 for the logo. Every navigation case passes
     * sociaty's socId under the key that its target screen reads.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.soc_back_logo:
                imgType = 1;
                w = 4;
                h = 3;
                title = "选择背景";
                openPicPopup(this, v);
                break;
            case R.id.soc_logo:
                imgType = 0;
                w = 1;
                h = 1;
                title = "选择头像";
                openPicPopup(this, v);
                break;
            case R.id.lin_d:
                intent = new Intent(this, MainSociatyPersonActivity.class);
                intent.putExtra("id", sociaty.getSocId());
                intent.putExtra("regId", sociaty.getRegUserId());
                startActivity(intent);
                break;
            case R.id.lin_j:
                intent = new Intent(this, MainSociatyAcceptActivity.class);
                intent.putExtra("id", sociaty.getSocId());
                intent.putExtra("regId", sociaty.getRegUserId());
                startActivity(intent);
                break;
            case R.id.lin_f:
                intent = new Intent(this, TopicDetailActivity.class);
                intent.putExtra("topicId", sociaty.getSocId());
                startActivity(intent);
                break;
            case R.id.soc_add:
                addSociaty();
                break;
            case R.id.lin_b:
                // Passes the current description and intentName "MainSociatyInfo", the action this
                // screen's receiver listens for, so the edited text can come back by broadcast.
                intent = new Intent(this,
                        MainSociatyCreateDescActivity.class);
                intent.putExtra("desc", detail_info.getText().toString());
                intent.putExtra("type", 0);
                intent.putExtra("intentName", "MainSociatyInfo");
                intent.putExtra("hintString", "请输入简介");
                intent.putExtra("titleString", "圈子简介");
                startActivity(intent);
                break;
            case R.id.lin_h:
                intent = new Intent(this, TalkingActivity.class);
                intent.putExtra("socId", sociaty.getSocId());
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * setCompoundDrawables draws with the drawable's current bounds, so setBounds to its minimum
     * size is needed; with empty bounds the icon would not appear. A type of 0 places the icon
     * left, and any other value places it right.
     */
    private void drawImg(int type, int res, TextView text) {
        Drawable img_off = this.getResources().getDrawable(res); // 获取本地图片
        img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                img_off.getMinimumHeight());
        if (type == 0) {
            text.setCompoundDrawables(img_off, null, null, null);
        } else {
            text.setCompoundDrawables(null, null, img_off, null);
        }
    }

    /**
     * Sends the join request with the inherited userId. On what 0 the listener is removed and the
     * label changed, so further taps send nothing; on any other value the button stays active for
     * a retry.
     */
    private void addSociaty() {
        dialogAdd = BaseMethodUtil.showDialogLoad(this);
        String param = "<opType>addInToSoc</opType><socId>" + sociaty.getSocId()
                + "</socId><userId>" + userId + "</userId>";
        baseInterface.getCcStringResult("", param, new CcHandler(dialogAdd) {

            @Override
            public void hasNoNet() {
            }

            @Override
            public void dealMessage(Message msg) {

                switch (msg.what) {

                    case 0:
                        showToast("加入成功...");
                        btnAdd.setOnClickListener(null);
                        btnAdd.setText("已加入");
                        break;

                    default:
                        showToast("加入失败...");
                        break;
                }
            }
        });
    }

    /**
     * Reached only from the dissolve dialog. On success it broadcasts "MainSociaty" so
     * MainSociatyListActivity reloads, then calls finish, which also unregisters the receiver.
     */
    private void delSociaty() {
        dialogDel = BaseMethodUtil.showDialogLoad(this);
        String param = "<opType>dissolveSoc</opType><socId>" + sociaty.getSocId()
                + "</socId><userId>" + userId + "</userId>";
        baseInterface.getCcStringResult("", param, new CcHandler(dialogDel) {

            @Override
            public void hasNoNet() {
            }

            @Override
            public void dealMessage(Message msg) {

                switch (msg.what) {

                    case 0:
                        showToast("解散成功...");
                        sendBroadcast(new Intent("MainSociaty"));
                        MainSociatyInfoActivity.this.finish();
                        break;

                    default:
                        showToast("解散失败...");
                        break;
                }
            }
        });
    }

    /**
     * Same request and reply pattern as delSociaty, with opType outFromSoc.
     */
    private void exitSociaty() {
        dialogDel = BaseMethodUtil.showDialogLoad(this);
        String param = "<opType>outFromSoc</opType><socId>" + sociaty.getSocId()
                + "</socId><userId>" + userId + "</userId>";
        baseInterface.getCcStringResult("", param, new CcHandler(dialogDel) {

            @Override
            public void hasNoNet() {
            }

            @Override
            public void dealMessage(Message msg) {

                switch (msg.what) {

                    case 0:
                        showToast("退出成功...");
                        sendBroadcast(new Intent("MainSociaty"));
                        MainSociatyInfoActivity.this.finish();
                        break;

                    default:
                        showToast("退出失败...");
                        break;
                }
            }
        });
    }

    /**
     * Sends the new description for sociaty's socId; the reply goes to updateHandler.
     */
    private void updateDescThread(String desc) {
        // escape user text so it cannot break out of the <desc> element
        if (desc != null) {
            // "&" must be replaced first, or the "&" inside "&lt;" would be escaped again. For
            // example, "a<b&c" becomes "a&lt;b&amp;c".
            desc = desc.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
        String param = "<opType>updateSocInfoSetDesc</opType><socId>" + sociaty.getSocId()
                + "</socId><desc>" + desc + "</desc>";
        baseInterface.getCcStringResult("", param, updateHandler);
    }

    /**
     * path is the uploaded file name taken from baseFile; the reply goes to updateHandler like the
     * other updates.
     */
    private void updateSocHeadThread(String path) {
        String param = "<opType>updateSocInfoSetSocLogo</opType><socId>" + sociaty.getSocId()
                + "</socId><socLogo>" + path + "</socLogo>";
        baseInterface.getCcStringResult("", param, updateHandler);
    }

    private void updateSocBackThread(String path) {
        String param = "<opType>updateSocInfoSetBackLogo</opType><socId>" + sociaty.getSocId()
                + "</socId><backLogo>" + path + "</backLogo>";
        baseInterface.getCcStringResult("", param, updateHandler);
    }

    /**
     * Created with the activity on the main thread, so the views and toasts touched here are
     * updated on that thread even though onUploadDone hands over only a message. On what 0 it
     * shows the new image at once, then asks the server to store the file name.
     */
    private Handler handlerUploadFileDone = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast("亲~ 上传成功,正在为您修改..");
                    if (imgType == 0) {
                        ImageLoaderApp.getIns(0).display(
                                "http://www.app-server.example:8080/data/temp/" + socHeadPath, socHead,
                                0);
                        updateSocHeadThread(baseFile.getFileName());
                    } else {
                        ImageLoaderApp.getIns(0).display(
                                "http://www.app-server.example:8080/data/temp/" + socBackPath, socBackLogo,
                                0);
                        updateSocBackThread(baseFile.getFileName());
                    }

                    break;

                case 1:
                    showToast("亲~ 上传失败，网络异常...");
                    break;
            }

        }
    };

    private void bindListener() {
        // Registers this activity as the listener on the object UploadUtil.getInstance() returns;
        // onUploadDone depends on this.
        UploadUtil.getInstance().setOnUploadProcessListener(this);
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        // Message.obtain takes a message from the shared pool instead of allocating a new one.
        Message msg = Message.obtain();
        // Only responseCode 1 is treated as an upload reply; the body is parsed into a BaseFile
        // and the name stored in the path field that imgType selects. A null file name or any
        // parse exception becomes what 1.
        if (responseCode == 1) {
            try {
                baseFile = (BaseFile) baseInterface.parseObject(
                        message.getBytes(), fileParam);
                if (imgType == 0) {
                    socHeadPath = baseFile.getFileName();
                } else {
                    socBackPath = baseFile.getFileName();
                }
                Log.e("socPath", socHeadPath);
                Log.e("socPath", socBackPath);
                msg.what = baseFile.getFileName() != null ? 0 : 1;
            } catch (Exception e) {
                e.printStackTrace();
                msg.what = 1;
            }
        } else {
            msg.what = 1;
        }
        handlerUploadFileDone.sendMessage(msg);
    }

    @Override
    public void onUploadProcess(int uploadSize) {
    }

    @Override
    public void initUpload(int fileSize) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result for RESULT_REQUEST_CODE starts an upload. An empty picPath returns
        // early, a file that does not exist is skipped, and any exception is swallowed, so in each
        // of these cases no message is shown.
        if (requestCode == RESULT_REQUEST_CODE) {
            if ("".equals(picPath)) {
                return;
            }

            String url = "http://www.app-server.example:8080/krun/upload/uploadImge";
            // An empty map, passed to uploadFile as the extra parameters.
            Map<String, String> condtion = new HashMap<>();

            try {
                File newFile = new File(picPath);
                if (newFile.exists()) {
                    UploadUtil.getInstance().uploadFile(picPath, "file", url,
                            condtion);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void finish() {
        // Pairs with the application-context registration in initBroadcastReceiver. onDestroy may
        // have unregistered it already, when the screen was destroyed without finish().
        if (broadcastReceiver != null) {
            this.getApplicationContext().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Destroyed without finish(), e.g. on rotation: the receiver is still registered.
        if (broadcastReceiver != null) {
            this.getApplicationContext().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        super.onDestroy();
    }
}
