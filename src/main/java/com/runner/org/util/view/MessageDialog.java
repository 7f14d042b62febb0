/*
 * Builds a fixed-width message dialog that shows itself as soon as it is constructed and is then
 * filled in through chained setters. The constructor shows the window, sizes it and installs the
 * layout. Each setter then finds its views in that window, caches them in fields, makes them
 * visible and applies positional arguments. Every button dismisses the dialog before calling the
 * callback registered for it. Show and dismiss only act while the owning Activity is not
 * finishing.
 */
package com.runner.org.util.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.runner.org.R;
import com.runner.org.util.common.CommomUtil;
import com.runner.org.util.mine.CcStringUtil;
import com.runner.org.util.mine.CcViewUtil;

/**
 * 消息弹窗的dialog
 */
public class MessageDialog extends AlertDialog {

    /**
     * Never assigned; the window width is set directly on the layout params.
     */
    int width;

    Window window;

    TextView dialog_title;

    TextView dialog_msg;

    /**
     * Button views are looked up on the first setter call and kept, so repeated setter calls reuse
     * the same views.
     */
    public CcButton btn_single;

    public LinearLayout linear_double;
    public CcButton btn_double_left;
    public CcButton btn_double_right;

    public LinearLayout linear_three;
    public CcButton btn_three_left;
    public CcButton btn_three_right;
    public CcButton btn_three_center;

    private OnSingleBtnClick onSingleBtnClick;
    private OnDoubleBtnClick onDoubleBtnClick;
    private OnThreeBtnClick onThreeBtnClick;

    /**
     * Layout installed by the constructor; every view id looked up later must exist in it.
     */
    int layoutId = R.layout.show_dialog_msg_default;

    Context context;

    public MessageDialog(Context context) {
        this(context, 0);
    }

    /** Theme 0 means the default dialog theme. */
    public MessageDialog(Context context, int theme) {
        // Theme 0 leaves the choice of theme to the platform default.
        super(context, theme);
        this.context = context;
        // show() runs before setContentView, so the custom layout replaces the content AlertDialog
        // sets up when it is first shown, and getWindow() already has attributes to change.
        show();
        // Not cancelable by default; only the three-argument constructor changes this afterwards.
        setCancelable(false);

        window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 70% of the screen width from CommomUtil, e.g. 1080 px gives (int) 756.0 = 756
        // px.
        params.width = (int) (CommomUtil.getIns().screenWidth * 0.7);
        window.setAttributes(params);
        setContentView(layoutId);

        LinearLayout dialog_bg = (LinearLayout) window.findViewById(R.id.dialog_bg);
        // Scales the dialog's root layout through CcViewUtil once the layout is in the window.
        CcViewUtil.scaleContentView(dialog_bg);
    }

    public MessageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Runs the full setup first, so these calls override the non-cancelable default.
        this(context, 0);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * 弹窗标题
     * params对应内容 0标题内容，1标题颜色
     */
    public MessageDialog setDialogTitle(Object... params) {
        // Arguments are positional: index 0 is the text and index 1 a color resource id. With no
        // arguments the title is only made visible.
        if (dialog_title == null) {
            dialog_title = (TextView) window.findViewById(R.id.dialog_msg_title);
        }
        dialog_title.setVisibility(View.VISIBLE);
        for (int i = 0; i < params.length; i++) {
            switch (i) {
                case 0:
                    dialog_title.setText(params[0].toString());
                    break;
                case 1:
                    // The color is applied only when its string form is numeric; it is converted
                    // to an int and resolved as a color resource, e.g. R.color.x.
                    if (CcStringUtil.isNumber(params[1].toString())) {
                        dialog_title.setTextColor(context.getResources().getColor(CcStringUtil.toInt(params[1])));
                    }
                    break;
            }
        }
        return this;
    }

    /**
     * 弹窗内容
     * params对应内容 0内容，1内容颜色
     */
    public MessageDialog setDialogMsg(Object... params) {
        // Same positional rules as setDialogTitle: index 0 is the text and index 1 a color
        // resource id.
        if (dialog_msg == null) {
            dialog_msg = (TextView) window.findViewById(R.id.dialog_msg);
        }
        dialog_msg.setVisibility(View.VISIBLE);
        for (int i = 0; i < params.length; i++) {
            switch (i) {
                case 0:
                    dialog_msg.setText(params[0].toString());
                    break;
                case 1:
                    if (CcStringUtil.isNumber(params[1].toString())) {
                        dialog_msg.setTextColor(context.getResources().getColor(CcStringUtil.toInt(params[1])));
                    }
                    break;
            }
        }
        return this;
    }

    /**
     * 编辑单个按钮
     * params对应内容 0按钮文字，1按钮字体颜色，2点击事件
     */
    public MessageDialog setSingleBtn(Object... params) {
        // Index 0 is the text, index 1 a color resource id and index 2 an OnSingleBtnClick. A null
        // at index 0 or 1 skips that step.
        if (btn_single == null) {
            btn_single = (CcButton) window.findViewById(R.id.btn_single);
        }
        btn_single.setVisibility(View.VISIBLE);
        for (int i = 0; i < params.length; i++) {
            switch (i) {
                case 0:
                    if (params[0] != null) {
                        btn_single.setText(params[0].toString());
                    }
                    break;
                case 1:
                    if (params[1] != null) {
                        if (CcStringUtil.isNumber(params[1].toString())) {
                            btn_single.setTextColor(context.getResources().getColor(CcStringUtil.toInt(params[1])));
                        }
                    }
                    break;
                case 2:
                    onSingleBtnClick = (OnSingleBtnClick) params[2];
                    break;
            }
        }
        // The listener is replaced on every call and reads the callback field at click time, so a
        // later call without index 2 keeps the earlier callback.
        btn_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, so the callback can open another
                // dialog.
                dismiss();
                if (onSingleBtnClick != null) onSingleBtnClick.onClick(v);
            }
        });
        return this;
    }

    /**
     * Callback for the single button, called after the dialog has been dismissed.
     */
    public interface OnSingleBtnClick {
        void onClick(View v);
    }

    /**
     * 设置按钮
     * params对应内容 0左右按钮文字，1左右按钮字体颜色，2回调监听
     */
    public MessageDialog setDoubleBtn(Object... params) {
        // Index 0 is a String[] of at least two labels (left, right), index 1 an Integer[] of at
        // least two color resource ids, and index 2 an OnDoubleBtnClick.
        if (linear_double == null) {
            linear_double = (LinearLayout) window.findViewById(R.id.linear_double);
        }
        if (btn_double_left == null) {
            btn_double_left = (CcButton) window.findViewById(R.id.btn_double_left);
        }
        if (btn_double_right == null) {
            btn_double_right = (CcButton) window.findViewById(R.id.btn_double_right);
        }
        linear_double.setVisibility(View.VISIBLE);
        for (int i = 0; i < params.length; i++) {
            switch (i) {
                case 0:
                    if (params[0] != null) {
                        // The casts require exactly these array types; a String[] for colors or an
                        // int[] would fail here.
                        String[] str = (String[]) params[0];
                        btn_double_left.setText(str[0].toString());
                        btn_double_right.setText(str[1].toString());
                    }
                    break;
                case 1:
                    if (params[1] != null) {
                        Integer[] color = (Integer[]) params[1];
                        btn_double_left.setTextColor(context.getResources().getColor(color[0]));
                        btn_double_right.setTextColor(context.getResources().getColor(color[1]));
                    }
                    break;
                case 2:
                    onDoubleBtnClick = (OnDoubleBtnClick) params[2];
                    break;
            }
        }
        // Each side dismisses the dialog first and then calls its own method on the shared
        // callback.
        btn_double_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onDoubleBtnClick != null) onDoubleBtnClick.onClickLeft(v);
            }
        });
        btn_double_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onDoubleBtnClick != null) onDoubleBtnClick.onClickRight(v);
            }
        });
        return this;
    }

    /**
     * Callback for the two-button row; which method runs depends on the side that was clicked.
     */
    public interface OnDoubleBtnClick {
        void onClickLeft(View v);

        void onClickRight(View v);
    }

    /**
     * 设置按钮
     * params对应内容 0按钮文字，1按钮字体颜色，2回调监听
     */
    public MessageDialog setThreeBtn(Object... params) {
        // Index 0 is a String[] and index 1 an Integer[], each ordered left, center, right and
        // holding at least three entries; index 2 is an OnThreeBtnClick.
        if (linear_three == null) {
            linear_three = (LinearLayout) window.findViewById(R.id.linear_three);
        }
        if (btn_three_left == null) {
            btn_three_left = (CcButton) window.findViewById(R.id.btn_three_left);
        }
        if (btn_three_right == null) {
            btn_three_right = (CcButton) window.findViewById(R.id.btn_three_right);
        }
        if (btn_three_center == null) {
            btn_three_center = (CcButton) window.findViewById(R.id.btn_three_center);
        }
        linear_three.setVisibility(View.VISIBLE);
        for (int i = 0; i < params.length; i++) {
            switch (i) {
                case 0:
                    if (params[0] != null) {
                        String[] str = (String[]) params[0];
                        // Array position 1 goes to the center button and position 2 to the right
                        // one, unlike the left-then-right field order.
                        btn_three_left.setText(str[0].toString());
                        btn_three_center.setText(str[1].toString());
                        btn_three_right.setText(str[2].toString());
                    }
                    break;
                case 1:
                    if (params[1] != null) {
                        Integer[] color = (Integer[]) params[1];
                        btn_three_left.setTextColor(context.getResources().getColor(color[0]));
                        btn_three_center.setTextColor(context.getResources().getColor(color[1]));
                        btn_three_right.setTextColor(context.getResources().getColor(color[2]));
                    }
                    break;
                case 2:
                    onThreeBtnClick = (OnThreeBtnClick) params[2];
                    break;
            }
        }
        // As with the other rows, each button closes the dialog and then calls the callback method
        // for its position.
        btn_three_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onThreeBtnClick != null) onThreeBtnClick.onClickLeft(v);
            }
        });
        btn_three_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onThreeBtnClick != null) onThreeBtnClick.onClickCenter(v);
            }
        });
        btn_three_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onThreeBtnClick != null) onThreeBtnClick.onClickRight(v);
            }
        });
        return this;
    }

    /**
     * Callback for the three-button row, with one method per button position.
     */
    public interface OnThreeBtnClick {
        void onClickLeft(View v);

        void onClickCenter(View v);

        void onClickRight(View v);
    }

    @Override
    public void dismiss() {
        // The context must be an Activity for this cast. Dismissing is skipped once the Activity
        // is finishing, so the window is not touched while it is being torn down.
        if (context != null && !((Activity) context).isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        // Same guard as dismiss(); the constructor calls this, so a dialog built for a finishing
        // Activity is never shown, although its setup still runs.
        if (context != null && !((Activity) context).isFinishing()) {
            super.show();
        }
    }
}
