/*
 * Base class for the account dialogs: it owns a full-screen Dialog and builds the shared frame of
 * background, rounded centre card, title, divider line and a hidden red notice bar. The
 * constructor only measures the screen, picks a login type and shows an empty dialog; a subclass
 * sets dialogType, parent_dialog, self_dialog and the buttons, then calls initView. initView
 * builds the frame and calls the subclass's initLinearLayout_DownInfo for its own content before
 * it wires the back button. Dialogs are chained through parent_dialog: the back button reopens or
 * re-shows an earlier dialog based on the type pair, and dismiss closes the chain.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.util.ScreenUtil;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.core.utils.SPUtils;

public abstract class BaseDialog {
    /**
     * Taken from AccountManager when it is positive, otherwise from saved preferences when that is
     * positive, otherwise 15. For example, if the manager holds 0 and preferences hold 3, the
     * value is 3.
     */
    public int loginType = 0;
    /**
     * Scale factor from ScreenUtil; every pixel size below is a design value times size, cast to
     * int, so 495 with size 2.0 gives 990 px.
     */
    protected float size;
    protected float fontSize;
    protected ISDKCallback<String> callback;
    protected Dialog dialog;
    protected LinearLayout linearLayout_CenterRec, linearLayout, linearLayout_Notice;
    protected ImageButton imageButton_colse, imageButton_back;
    protected RelativeLayout relativeLayout_all;
    /**
     * A static field, so all BaseDialog instances share one value.
     */
    protected static BaseDialog baseDialog_mySelf;
    protected DialogTypeEnum dialogType;
    /**
     * parent_dialog is the dialog to return to on back; self_dialog is the reference the back
     * handler passes on or walks up from, and the handlers dereference both without null checks in
     * several cases.
     */
    protected BaseDialog parent_dialog, self_dialog;

    private RelativeLayout relativeLayout_CenterRec;
    private RelativeLayout relativeLayout_title;


    //提示错误信息的消息框
    protected GradientDrawable gradientDrawable_linearLayout_Notice;
    protected TextView textView_BindOrLogin_Notice;

    private View view_Line;
    private TextView textView_Account;

    public enum DialogTypeEnum {
        LOGIN_DIALOG,
        GUEST_NOTICE_DIALOG,
        EMAIL_LOGIN_DIALOG,
        EMAIL_REG_DIALOG,
        EMAIL_SETPASSWORD_DIALOG,
        XIEYI_DIALOG,
        EMAIL_HISTORY,
        EMAIL_BIND,
        EMAIL_REG_BIND,
        EMAIL_SETPASSWORD_BIND,
        EMAIL_SWITCH

    }

    public BaseDialog(Context context, BaseDialog baseDialog) {
        size = ScreenUtil.getSize(context);
        fontSize = ScreenUtil.getFontSize(context);
        loginType = AccountManager.getInstance().loginType > 0 ? AccountManager.getInstance().loginType : SPUtils.getLoginType(context) > 0 ? SPUtils.getLoginType(context) : 15;
        this.dialog = new Dialog(context, ResourcesUtil.getStyle("Dialog_Fullscreen")) {
            // The empty override makes the system back key do nothing, so the only way back is the
            // in-dialog back button handled in initEvent.
            @Override
            public void onBackPressed() {

            }
        };

        // The window is shown before any content exists; the views are attached later, after a
        // subclass calls initView.
        dialog.show();

    }

    /**
     * Static, so one throttle is shared by every dialog: a tap accepted in one dialog blocks taps
     * in another for the same delay.
     */
    private static long lastClickTime;

    public static final int DELAY = 1500;


    public static boolean isNotFastClick() {
        boolean is_not_fast_click = false;
        long currentTime = System.currentTimeMillis();
        System.out.println("currentTime - lastClickTime = " + (currentTime - lastClickTime));
        // The time is updated only when a tap is accepted. With a last accepted tap at t=0, a tap
        // at 1000 ms returns false and leaves the time at 0, and a tap at 1600 ms returns true and
        // sets it to 1600. The first call always passes, because lastClickTime starts at 0.
        if ((currentTime - lastClickTime) > DELAY) {
            is_not_fast_click = true;
            lastClickTime = currentTime;
        }
        return is_not_fast_click;
    }


    /**
     * 初始化界面控件
     */
    abstract void initLinearLayout_DownInfo(Context context);

    /**
     * Builds the outer 495×350 frame and the centre card inside it. The subclass must already have
     * set the fields that initEvent reads, above all imageButton_back, or the listener setup
     * throws NullPointerException.
     */
    void initView(Context context) {
        relativeLayout_all = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (495 * size), (int) (350 * size));
        relativeLayout_all.setLayoutParams(layoutParams);
        relativeLayout_all.setGravity(Gravity.CENTER);
        linearLayout = new LinearLayout(context);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (495 * size), (int) (350 * size)));
        linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg"));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 8-unit top padding, together with the card's own 8-unit padding, pushes the card
        // down inside the background.
        linearLayout.setPadding(0, (int) (8 * size), 0, 0);

        initCenterRec(context);

        relativeLayout_all.addView(linearLayout);
    }

    private void initCenterRec(Context context) {
        LinearLayout linearLayout_1 = new LinearLayout(context);
        // The wrapper is 308 tall, which is the 300-tall card plus its 8-unit top padding.
        linearLayout_1.setLayoutParams(new LinearLayout.LayoutParams((int) (480 * size), (int) (308 * size)));
        linearLayout_1.setPadding(0, (int) (8 * size), 0, 0);
        relativeLayout_CenterRec = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (480 * size), (int) (300 * size));

        relativeLayout_CenterRec.setLayoutParams(layoutParams);

        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable1.setColor(Color.parseColor("#F5F5F5"));
        // Corner radius 20 is in raw pixels and is not scaled by size, unlike the dimensions.
        gradientDrawable1.setCornerRadius(20);

        // setBackground exists only from API 16, so on older devices the card has no rounded grey
        // background.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            relativeLayout_CenterRec.setBackground(gradientDrawable1);


        linearLayout_CenterRec = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_ll0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout_CenterRec.setLayoutParams(layoutParams_ll0);
        linearLayout_CenterRec.setOrientation(LinearLayout.VERTICAL);
        linearLayout_CenterRec.setGravity(Gravity.CENTER_HORIZONTAL);


        // The order matters: the title and line are added to linearLayout_CenterRec before the
        // subclass content, so they sit at the top. The notice must exist before it is added
        // below, and initEvent runs only after the subclass has built its views.
        initAccountTitleAndLine(context);
        initLinearLayout_DownInfo(context);
        initLinearLayoutBindOrLoginNotice(context);
        initEvent(context);
        relativeLayout_CenterRec.addView(linearLayout_CenterRec);

        // Added after the content so it draws on top of it; its bottom-aligned layout params
        // overlay the lower 70 units of the card.
        relativeLayout_CenterRec.addView(linearLayout_Notice);

        linearLayout_1.addView(relativeLayout_CenterRec);
        linearLayout.addView(linearLayout_1);
    }

    private void initAccountTitleAndLine(Context context) {

        textView_Account = new TextView(context);
        textView_Account.setText(ResourcesUtil.getString("isdk_bind_account"));
        textView_Account.setTextColor(Color.parseColor("#333333"));

        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) (15 * size);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textView_Account.setLayoutParams(layoutParams);
        // The text size is cast to int before it is set, so fractional scaled sizes are rounded
        // down, for example 6 × 1.9 = 11.4 becomes 11.
        textView_Account.setTextSize((int) (6 * fontSize));
        textView_Account.getPaint().setFakeBoldText(true);//字体设置粗体
        linearLayout_CenterRec.addView(textView_Account);
        textView_Account.setGravity(Gravity.CENTER_HORIZONTAL);


        view_Line = new View(context);
        view_Line.setBackgroundColor(Color.parseColor("#D1D1D1"));

        LinearLayout.LayoutParams layoutParams1 =
                new LinearLayout.LayoutParams((int) (380 * size), (int) (1 * size));

        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams1.topMargin = (int) (14 * size);

        view_Line.setLayoutParams(layoutParams1);

        linearLayout_CenterRec.addView(view_Line);

    }


    private void initLinearLayoutBindOrLoginNotice(Context context) {
        linearLayout_Notice = new LinearLayout(context);

        RelativeLayout.LayoutParams layoutParams2 =
                new RelativeLayout.LayoutParams((int) (480 * size), (int) (70 * size));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView_BindOrLogin_Notice = new TextView(context);
        textView_BindOrLogin_Notice.setGravity(Gravity.CENTER);
        textView_BindOrLogin_Notice.setTextColor(Color.parseColor("#FFFFFF"));
        textView_BindOrLogin_Notice.setTextSize((int) (5 * fontSize));

        gradientDrawable_linearLayout_Notice = new GradientDrawable();
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. Only the bottom corners are rounded, so the bar matches the card's rounded
        // bottom edge.
        gradientDrawable_linearLayout_Notice.setCornerRadii(new float[]{0, 0, 0, 0, 20, 20, 20, 20});
        gradientDrawable_linearLayout_Notice.setColor(Color.RED);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            linearLayout_Notice.setBackground(gradientDrawable_linearLayout_Notice);
        linearLayout_Notice.setLayoutParams(layoutParams2);
        linearLayout_Notice.addView(textView_BindOrLogin_Notice);
        linearLayout_Notice.setGravity(Gravity.CENTER);
        // Hidden at first; subclasses show it and set its text and colour through the protected
        // fields when an error occurs.
        linearLayout_Notice.setVisibility(View.GONE);


    }

    /**
     * A thin pass-through to SPUtils, so the account-type value survives dialog recreation.
     */
    String getACCOUNTTYPE(final Context context) {
        return SPUtils.getCYACCOUNTTYPE(context);
    }

    void setACCOUNTTYPE(Context context, String modeName) {
        SPUtils.setCYACCOUNTTYPE(context, modeName);
    }


    protected void initEvent(final Context context) {

        // The back button is made visible only for these four types when a parent exists; every
        // other type keeps whatever visibility the subclass gave it.
        if (dialogType == BaseDialog.DialogTypeEnum.EMAIL_LOGIN_DIALOG
                || dialogType == BaseDialog.DialogTypeEnum.EMAIL_REG_DIALOG
                || dialogType== DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG
                || dialogType== DialogTypeEnum.EMAIL_HISTORY) {
            if (parent_dialog != null)
                imageButton_back.setVisibility(View.VISIBLE);
        }

        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing check ignores taps that arrive after this dialog was already
                // dismissed.
                if (dialog != null && dialog.isShowing()) {
                    switch (dialogType) {

                        case EMAIL_SWITCH:
                            dialog.dismiss();
                            // parent_dialog is dereferenced without a null check, so an
                            // EMAIL_SWITCH dialog needs a parent. The new history dialog takes
                            // self_dialog as its parent.
                            if(parent_dialog.dialogType==DialogTypeEnum.EMAIL_HISTORY){
                                System.out.println("6666");
                                new EmailSwitchHistoryDialog(context, self_dialog, callback);
                            }
                            break;
                        case EMAIL_BIND:
                            dialog.dismiss();
                            break;
                        case EMAIL_REG_BIND:
                            dialog.dismiss();
                            System.out.println("EmailLoginDialog: 55555555555555555555");
                            new EmailLoginDialog(context, null, DialogTypeEnum.EMAIL_BIND, callback);
                            break;

                        // The login dialog is rebuilt from scratch with no parent, and only when
                        // the history dialog came from a LoginDialog; otherwise back just closes.
                        case EMAIL_HISTORY:
                            dialog.dismiss();

                            if (parent_dialog instanceof LoginDialog) {
                                new LoginDialog(context, null, callback);
                            }

                            break;
                        case EMAIL_LOGIN_DIALOG:
                            dialog.dismiss();
                            //极端情况
                            if (parent_dialog == null)
                                return;

                            if (parent_dialog.dialogType == DialogTypeEnum.LOGIN_DIALOG) {
                                new LoginDialog(context, null, callback);
                            }
                            // Returning to history reuses the grandparent as the new dialog's
                            // parent, which skips the history dialog being left.
                            if (parent_dialog.dialogType == DialogTypeEnum.EMAIL_HISTORY) {
                                new EmailSwitchHistoryDialog(context, parent_dialog.parent_dialog, callback);
                            }
                            break;

                        case EMAIL_REG_DIALOG:
                            dialog.dismiss();
                            if (dialogType == DialogTypeEnum.EMAIL_REG_BIND) {
                                System.out.println("EmailLoginDialog: 11111111111");
                                new EmailLoginDialog(context, self_dialog.parent_dialog, DialogTypeEnum.EMAIL_BIND, callback);
                            } else if (dialogType == DialogTypeEnum.EMAIL_REG_DIALOG) {
                                System.out.println("EmailLoginDialog: 222222222222");
                                self_dialog.parent_dialog.dialog.show();
                            }

                            break;
                        // The parent's existing Dialog is re-shown instead of building a new one,
                        // so it must be hidden rather than dismissed when this dialog opens. This
                        // needs self_dialog and its parent to be non-null.
                        case EMAIL_SETPASSWORD_DIALOG:
                            dialog.dismiss();
                            System.out.println("EmailLoginDialog: 3333333333333");
                            self_dialog.parent_dialog.dialog.show();
                            break;
                        // Same re-show path as the set-password case above, used in the bind flow.
                        case EMAIL_SETPASSWORD_BIND:
                            dialog.dismiss();
                            System.out.println("EmailLoginDialog: 444444444444");
                            self_dialog.parent_dialog.dialog.show();
                            break;

                    }


                }
            }
        });
    }

    /**
     * Closes the parent chain first, then this dialog. The recursion stops at the first ancestor
     * whose window is not showing, and it needs each parent's dialog to be non-null.
     */
    void dismiss() {
        Log.e("TAG", "parent_dialog:" + (parent_dialog == null));
        if (parent_dialog != null && parent_dialog.dialog.isShowing()) {
            Log.e("TAG", "parent_dialog关闭。");
            //关闭parent_dialog
            parent_dialog.dismiss();
        }
        Log.e("TAG", "当前dialog关闭。");
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Unlike dismiss, this closes only this window, without checking isShowing and without
     * touching any parent.
     */
    void Destroy() {
        dialog.dismiss();
    }

    public DialogTypeEnum getDialogType() {
        return dialogType;
    }

}
