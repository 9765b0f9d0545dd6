/*
 * Builds a guest-login confirmation dialog entirely in code: a background panel with a title, an
 * explanatory notice and a row of cancel and confirm tap areas, plus a hidden coloured banner
 * layered over it. The constructor builds the views first, then wires the listeners, then installs
 * relativeLayout_all as the window content. The listeners read linearLayout_CancelClick and
 * linearLayout_GuestClick, which exist only after view building. Confirm hands off to
 * GuestNoticePresenter, which is given this dialog and the callback. The public dealGuestLogin and
 * dealLoginNotice methods let results close the dialog or flash a message. Cancel switches to a
 * LoginDialog.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixraro.cyisdk.account.ui_manager.presenter.GuestNoticePresenter;
import com.ixraro.cyisdk.account.ui_manager.util.AnimationUtils;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;

/**
 * @Class: GuestNoticeDialog
 * @Description:游客登录提示弹窗
 */
public class GuestNoticeDialog extends BaseDialog {

    /**
     * Both tap areas stay null until initGuestLoginOrNot runs, so initEvent must not be called
     * before the views are built.
     */
    TextView textView_Guest,textView_cancel;
    LinearLayout linearLayout_CancelClick,linearLayout_GuestClick;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the dialog, so
     * construction needs a Looper thread. Banner updates posted through it run on that thread even
     * when dealLoginNotice is called from elsewhere.
     */
    Handler handler = new Handler();
    private GuestNoticePresenter guestNoticePresenter;

    public GuestNoticeDialog(Context context,BaseDialog baseDialog, ISDKCallback<String> iEventCallback) {
        super(context,baseDialog);
        // dialogType is inherited from BaseDialog and is what the logging below prints when this
        // dialog is another dialog's parent.
        dialogType = BaseDialog.DialogTypeEnum.GUEST_NOTICE_DIALOG;
        callback = iEventCallback;
        guestNoticePresenter = new GuestNoticePresenter(context,this,callback);
        // initNoticeView fills linearLayout before initEvent attaches listeners to views created
        // inside it, so these three calls cannot be reordered.
        initNoticeView(context);
        initEvent(context);
        dialog.getWindow().setContentView(relativeLayout_all);
        if(baseDialog!=null){
            LogUtil.d("Create GuestNoticeDialog baseDialgo:"+baseDialog.dialogType);
        }else{
            LogUtil.d("Create GuestNoticeDialog dialogType:");
        }
    }

    /**
     * 初始化提示视图
     * @param context
     */
    private void initNotice(Context context){
        // Builds the status banner, which starts GONE and is only revealed by dealLoginNotice; it
        // is 354 by 44 units scaled by size and pinned to the bottom of its parent.
        linearLayout_Notice = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams_Notice = new RelativeLayout.LayoutParams((int)(354* size),(int)(44*size));
        layoutParams_Notice.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        textView_BindOrLogin_Notice = new TextView(context);
        textView_BindOrLogin_Notice.setGravity(Gravity.CENTER);
        textView_BindOrLogin_Notice.setTextColor(Color.parseColor("#FFFFFF"));
        // setTextSize receives a truncated float, for example fontSize 3.5 gives 17.5 and then 17,
        // interpreted as sp.
        textView_BindOrLogin_Notice.setTextSize((int)(5*fontSize));

        gradientDrawable_linearLayout_Notice = new GradientDrawable();
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two bottom corners are rounded, by 20 pixels.
        gradientDrawable_linearLayout_Notice.setCornerRadii(new float[]{0,0,0,0,20,20,20,20});
        gradientDrawable_linearLayout_Notice.setColor(Color.RED);

        // setBackground exists only from API 16, so on older devices the banner is shown with no
        // coloured background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayout_Notice.setBackground(gradientDrawable_linearLayout_Notice);
        }
        linearLayout_Notice.setLayoutParams(layoutParams_Notice);
        linearLayout_Notice.addView(textView_BindOrLogin_Notice);
        linearLayout_Notice.setGravity(Gravity.CENTER);
        linearLayout_Notice.setVisibility(View.GONE);
    }

    /**
     * Assembles three layers: the outer RelativeLayout, the vertical content panel, and a separate
     * overlay layer that carries the banner.
     */
    private void initNoticeView(Context context){
        /**
         * 以下为第一层布局
         */
        relativeLayout_all = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams_just_login_view = new RelativeLayout.LayoutParams((int)(354* size),(int)(210* size));
        relativeLayout_all.setLayoutParams(layoutParams_just_login_view);
        relativeLayout_all.setGravity(Gravity.CENTER);
        /**
         * 以下为第二层布局
         */
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayout_LayoutParams = new LinearLayout.LayoutParams((int)(354* size),(int)(210* size));
        linearLayout.setLayoutParams(linearLayout_LayoutParams);
        linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg"));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        /**
         * 以下为第三层布局
         */
        initNoticeMessage(context);
        initNotice(context);

        //绿色、红色提示底部层
        RelativeLayout relativeLayout_Notice = new RelativeLayout(context);
        // The banner aligns to the bottom of this 248-unit overlay layer, not to the 210-unit
        // content panel.
        RelativeLayout.LayoutParams layoutParams_relativeLayout_Notice = new RelativeLayout.LayoutParams((int)(354* size),(int)(248*size));
        relativeLayout_Notice.setLayoutParams(layoutParams_relativeLayout_Notice);
        relativeLayout_Notice.addView(linearLayout_Notice);
        // RelativeLayout draws later children on top, so adding the overlay after the panel keeps
        // the banner above the content.
        relativeLayout_all.addView(linearLayout);
        relativeLayout_all.addView(relativeLayout_Notice);

    }

    /**
     * Both listeners go through the inherited isNotFastClick debounce, so a second tap that comes
     * too soon is ignored rather than queued.
     */
    @Override
    public void initEvent(final Context context){
        //游客选择确认按钮
        linearLayout_GuestClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止快速点击
                if (!isNotFastClick()) {
                    return;
                }
                // The passed Context is captured from initEvent's parameter, which is why it is
                // declared final.
                guestNoticePresenter.guestLoginEvent(context);
            }
        });
        //游客选择取消按钮
        linearLayout_CancelClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止快速点击
                if (!isNotFastClick()) {
                    return;
                }
                // The LoginDialog is created with no parent dialog and the same callback, and only
                // then is this dialog dismissed, so the screen is not left empty in between.
                new LoginDialog(context,null,callback);
                dismiss();
            }
        });

    }

    /**
     * Only dismisses this dialog.
     */
    public void dealGuestLogin(){
        dismiss();
    }

    /**
     * Recolours the banner (green on success, red on failure), sets the text, then requests show
     * and hide animations back to back with 1000 and 5000 as their timing arguments; the overlap
     * between them is decided by AnimationUtils.
     */
    public void dealLoginNotice(Context context,boolean isSuccess,final String notice){
        if(isSuccess){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // setColor mutates the same GradientDrawable that initNotice installed as the
                    // banner background, so no new background has to be set.
                    gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#3AAA4B"));
                    textView_BindOrLogin_Notice.setText(notice);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW,1000);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN,5000);
                }
            });
        }else{
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#DE262B"));
                    textView_BindOrLogin_Notice.setText(notice);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice,AnimationUtils.AnimationState.STATE_SHOW,1000);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice,AnimationUtils.AnimationState.STATE_HIDDEN,5000);
                }
            });

        }
    }

    /**
     * Left empty because this dialog has no lower information row.
     */
    @Override
    void initLinearLayout_DownInfo(Context context){}

    /**
     * Adds the title and notice text to linearLayout in top-to-bottom order, then appends the
     * choice row through initGuestLoginOrNot.
     */
    void initNoticeMessage(Context context){
        TextView textView_Message = new TextView(context);
        LinearLayout.LayoutParams textView_Message_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 44-unit top margin pushes the title down from the panel's top edge.
        textView_Message_LayoutParams.setMargins(0,(int)(44*size),0,0);
        textView_Message.setLayoutParams(textView_Message_LayoutParams);
        textView_Message.setTextSize((int)(5.3*fontSize));
        textView_Message.setText(ResourcesUtil.getMessage("isdk_third_login_guest_title"));
        textView_Message.setTextColor(Color.parseColor("#FFFFFF"));
        textView_Message.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textView_Notice = new TextView(context);
        LinearLayout.LayoutParams textView_Notice_LayoutParams = new LinearLayout.LayoutParams((int)(284* size),(int)(60*size));
        textView_Notice_LayoutParams.setMargins(0,(int)(6*size),0,0);
        textView_Notice.setLayoutParams(textView_Notice_LayoutParams);
        // gravity is set on the params object after it is attached, which still takes effect
        // because the view holds that same object until the next layout pass.
        textView_Notice_LayoutParams.gravity = Gravity.CENTER;
        textView_Notice.setTextSize((int)(4*fontSize));
        textView_Notice.setText(ResourcesUtil.getMessage("isdk_third_login_guest_notice"));
        textView_Notice.setTextColor(Color.parseColor("#FFFFFF"));
        textView_Notice.setGravity(Gravity.CENTER_HORIZONTAL);

        Button button_GoogleFor_test = new Button(context);
        LinearLayout.LayoutParams button_Button_test_LayoutParams = new LinearLayout.LayoutParams((int)(210* size),(int)(40*size));
        button_Button_test_LayoutParams.gravity = Gravity.CENTER;
        button_Button_test_LayoutParams.setMargins(0,(int)(15*size),0,0);
        button_GoogleFor_test.setLayoutParams(button_Button_test_LayoutParams);
        button_GoogleFor_test.setBackgroundResource(ResourcesUtil.getMipmap("icon_google"));
        button_GoogleFor_test.setTextColor(Color.parseColor("#000000"));
        button_GoogleFor_test.setTextSize((int)(4.6*fontSize));


        linearLayout.addView(textView_Message);
        linearLayout.addView(textView_Notice);
        initGuestLoginOrNot(context);
    }

    /**
     * Builds the bottom choice row: 354 by 33 units, placed 39 units below the notice, and split
     * into two 177-unit tap areas that together fill its width exactly.
     */
    void initGuestLoginOrNot(Context context){
        //游客登录是否选择
        LinearLayout linearLayout_GuestLoginOrNot = new LinearLayout(context);
        linearLayout_GuestLoginOrNot.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayout_GuestLoginOrNot_LayoutParams = new LinearLayout.LayoutParams((int)(354*size),(int)(33*size));
        linearLayout_GuestLoginOrNot_LayoutParams.setMargins(0,(int)(39*size),0,0);
        linearLayout_GuestLoginOrNot.setLayoutParams(linearLayout_GuestLoginOrNot_LayoutParams);
        linearLayout_GuestLoginOrNot.setGravity(Gravity.CENTER_VERTICAL);
        ImageButton imageButton_CancelIcon = new ImageButton(context);
        LinearLayout.LayoutParams imageButton_CheckedIcon_LayoutParams = new LinearLayout.LayoutParams( (int) (19 * size), (int) (19 * size));
        imageButton_CheckedIcon_LayoutParams.setMargins((int)(49*size),0,0,0);
        imageButton_CancelIcon.setLayoutParams(imageButton_CheckedIcon_LayoutParams);

        linearLayout_CancelClick = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayout_CancelClick_LayoutParams = new LinearLayout.LayoutParams((int)(177* size),(int)(33*size));
        linearLayout_CancelClick.setLayoutParams(linearLayout_CancelClick_LayoutParams);
        // Centring the label in a 177-unit area makes the whole half of the row respond to taps,
        // not just the text.
        linearLayout_CancelClick.setGravity(Gravity.CENTER);

        textView_cancel = new TextView(context);
        LinearLayout.LayoutParams textView_cancel_LayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textView_cancel.setText(ResourcesUtil.getMessage("isdk_third_login_guest_cancel"));
        textView_cancel.setTextColor(Color.parseColor("#FFFFFF"));
        textView_cancel.setTextSize((int)(4*fontSize));
        textView_cancel.setLayoutParams(textView_cancel_LayoutParams);

        ImageButton imageButton_GuestIcon = new ImageButton(context);
        LinearLayout.LayoutParams imageButton_GuestIcon_LayoutParams = new LinearLayout.LayoutParams( (int)(19 * size),(int)(19 * size));
        imageButton_GuestIcon_LayoutParams.setMargins((int)(85*size),0,0,0);
        imageButton_GuestIcon.setLayoutParams(imageButton_GuestIcon_LayoutParams);

        linearLayout_GuestClick = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayout_GuestClick_LayoutParams = new LinearLayout.LayoutParams((int)(177* size),(int)(33*size));
        linearLayout_GuestClick.setLayoutParams(linearLayout_GuestClick_LayoutParams);
        linearLayout_GuestClick.setGravity(Gravity.CENTER);

        textView_Guest = new TextView(context);
        LinearLayout.LayoutParams textView_Guest_LayoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        textView_Guest.setText(ResourcesUtil.getMessage("isdk_third_login_guest_login_ok"));
        textView_Guest.setTextColor(Color.parseColor("#FFFFFF"));
        textView_Guest.setTextSize((int)(4*fontSize));
        textView_Guest.setLayoutParams(textView_Guest_LayoutParams);

        // Cancel is added first and so sits on the left, with the guest confirm area on the right.
        linearLayout_CancelClick.addView(textView_cancel);
        linearLayout_GuestLoginOrNot.addView(linearLayout_CancelClick);
        linearLayout_GuestClick.addView(textView_Guest);
        linearLayout_GuestLoginOrNot.addView(linearLayout_GuestClick);

        // Appended after the title and notice, so the choice row is the last child of the vertical
        // panel.
        linearLayout.addView(linearLayout_GuestLoginOrNot);
    }

}
