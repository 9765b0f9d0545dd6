/*
 * Builds and runs a code-drawn Android dialog for email registration or password setup, where the
 * user enters an email, a six-character verification code and a password. The dialogType chosen at
 * construction decides the submit button's label, whether the agreement row is shown, and which
 * presenter call the form goes to. Each constructor sets dialogType before initView, because
 * initRec reads it while laying out views; initView then builds the view tree and calls initEvent
 * to attach listeners. Validation failures and results appear in a coloured notice bar at the
 * bottom, posted through a Handler. A 60-second CountDownTimer and the isCounting flag keep the
 * verification-code button locked between requests.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.presenter.EmailRegOrSetPassWordPresenter;
import com.ixraro.cyisdk.account.ui_manager.util.AnimationUtils;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;

import java.util.regex.Pattern;

public class EmailRegOrSetPasswordDialog extends BaseDialog{

    /**
     * Receives the validated form values and the verification-code requests; it is built with this
     * dialog and the caller's callback so results can flow back to both.
     */
    private EmailRegOrSetPassWordPresenter emailRegOrSetPassWordPresenter;

    /**
     * Created when the dialog is built, so it is bound to the Looper of the constructing thread;
     * every notice and navigation update is posted through it so it runs on that thread.
     */
    Handler handler = new Handler();

    /**
     * dialogType is assigned before initView because initRec picks the button text and agreement
     * row from it; setContentView comes after initView because relativeLayout_all only exists once
     * the views are built.
     */
    public EmailRegOrSetPasswordDialog(Context context, BaseDialog parent_dialog, DialogTypeEnum dialogType, ISDKCallback<String> callback){
        super(context, null);
        this.callback = callback;
        emailRegOrSetPassWordPresenter = new EmailRegOrSetPassWordPresenter(context,this, callback);
        this.parent_dialog = parent_dialog;
        self_dialog = this;
        this.dialogType = dialogType;
        initView(context);
        dialog.getWindow().setContentView(relativeLayout_all);

        if(parent_dialog != null)
        {
            LogUtil.d("Create EmailRegOrSetPasswordDialog baseDialgo:"+parent_dialog.dialogType+" ,dialogType:"+dialogType);
        }else{
            LogUtil.d("Create EmailRegOrSetPasswordDialog dialogType:"+dialogType);
        }


    }

    /**
     * Same setup as the first constructor, then prefills the email field; the prefill must follow
     * initView, since editText_email is created there.
     */
    public EmailRegOrSetPasswordDialog(Context context, BaseDialog parent_dialog, DialogTypeEnum dialogType, String email, ISDKCallback<String> callback){
        super(context, null);
        this.callback = callback;
        emailRegOrSetPassWordPresenter = new EmailRegOrSetPassWordPresenter(context,this, callback);
        this.parent_dialog = parent_dialog;
        self_dialog = this;
        this.dialogType = dialogType;
        initView(context);
        dialog.getWindow().setContentView(relativeLayout_all);

        this.editText_email.setText(email);

    }


    /**
     * Like the email-prefill constructor, but it also queues a green (isOk true) or red notice
     * with the given text as soon as the dialog is built.
     */
    public EmailRegOrSetPasswordDialog(Context context, BaseDialog parent_dialog, DialogTypeEnum dialogType, String email, boolean isOk, String notice,ISDKCallback<String> callback){
        super(context, null);
        this.callback = callback;
        emailRegOrSetPassWordPresenter = new EmailRegOrSetPassWordPresenter(context,this, callback);
        this.parent_dialog = parent_dialog;
        self_dialog = this;
        this.dialogType = dialogType;
        initView(context);
        dialog.getWindow().setContentView(relativeLayout_all);

        this.editText_email.setText(email);
        dealBindOrLoginNotice(isOk, notice);

    }


    /**
     * Agreement checkbox; its icon swaps between icon_unchoose and icon_choose while it toggles
     * xieyi_isOk.
     */
    private ImageButton imageButton_ok;
    /**
     * Pieces of the agreement sentence; the second and fourth are the bold blue tappable parts
     * that open XieyiDialog.
     */
    private TextView textView_xieyi,
            textView_xieyi2,
            textView_xieyi3,
            textView_xieyi4,
            textView_xieyi5;
    /**
     * Main vertical column; initTitleBackClose and initRec both append to it, so it must be
     * created before either runs.
     */
    LinearLayout linearLayout;
    private EditText editText_email,editText_verifyCode,editText_passwordSet;
    private Button button_verifyCode,button_regiestOrBind;
    /**
     * Check icon beside the email field, shown only while the trimmed email passes checkEmail and
     * is longer than five characters.
     */
    private ImageButton imageButton_EmailRight;
    /**
     * Whether the agreement counts as accepted; only the registration types need it to be true
     * before submitting.
     */
    private boolean xieyi_isOk;


    /**
     * True from the moment a verification code is requested until TimeCount.onFinish, so the email
     * watcher does not re-enable the code button mid-countdown.
     */
    private boolean isCounting;


    public static boolean checkEmail(String emailStr) {
        if (emailStr == null || emailStr.equals("")) { return false; }
        String emailAdRegex = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
        return Pattern.matches(emailAdRegex, emailStr);
    }


    //提示
    private void initNotice(Context context){
        // Notice bar, 361 by 44 scaled units, pinned to the parent's bottom edge so that it
        // overlays the bottom of the form inside relativeLayout1.
        linearLayout_Notice = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams((int)(361*size), (int)(44*size));
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        textView_BindOrLogin_Notice = new TextView(context);
        textView_BindOrLogin_Notice.setGravity(Gravity.CENTER);
        textView_BindOrLogin_Notice.setTextColor(Color.parseColor("#FFFFFF"));
        textView_BindOrLogin_Notice.setTextSize((int)(5*fontSize));

        gradientDrawable_linearLayout_Notice = new GradientDrawable();//创建drawable
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two bottom corners are rounded, at 20.
        gradientDrawable_linearLayout_Notice.setCornerRadii(new float[]{0,0,0,0,20,20,20,20});
        gradientDrawable_linearLayout_Notice.setColor(Color.RED);
        // 设置api>=16可用
        int sdk = Build.VERSION.SDK_INT;
        // Below API 16 the background is never set, so the bar has no red or green fill there and
        // dealBindOrLoginNotice's colour changes have no visible effect.
        if(sdk >= Build.VERSION_CODES.JELLY_BEAN)
            linearLayout_Notice.setBackground(gradientDrawable_linearLayout_Notice);

        linearLayout_Notice.setLayoutParams(layoutParams5);
        linearLayout_Notice.addView(textView_BindOrLogin_Notice);
        linearLayout_Notice.setGravity(Gravity.CENTER);
        // Hidden at start; dealBindOrLoginNotice shows and hides it through AnimationUtils.
        linearLayout_Notice.setVisibility(View.GONE);
    }


    //返回键和关闭键
    private void initTitleBackClose(Context context){
        // Top bar holding the back button on the left and a close button on the right that starts
        // out GONE.
        RelativeLayout relativeLayout5 = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int)(361*size), (int)(30*size));
        relativeLayout5.setLayoutParams(layoutParams3);
        imageButton_back = new ImageButton(context);

        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((int)(30*size), (int)(30*size));
        layoutParams4.addRule(RelativeLayout.ALIGN_LEFT);
        imageButton_back.setBackgroundResource(ResourcesUtil.getMipmap("icon_back"));
        imageButton_back.setLayoutParams(layoutParams4);

        imageButton_colse = new ImageButton(context);

        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams((int)(30*size), (int)(30*size));
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageButton_colse.setBackgroundResource(ResourcesUtil.getMipmap("close"));
        imageButton_colse.setLayoutParams(layoutParams6);
        imageButton_colse.setVisibility(View.GONE);

        relativeLayout5.addView(imageButton_back);
        relativeLayout5.addView(imageButton_colse);
        linearLayout.addView(relativeLayout5);
    }


    @Override
    void Destroy() {
        super.Destroy();
    }

    @Override
    void initLinearLayout_DownInfo(Context context) {
    }

     /**
      * Builds the form: a logo on the left and a column with the email row, the code row plus
      * request button, the password field and the submit button, then the agreement row under it.
      */
     void initRec(Context context) {

        LinearLayout linearLayout1 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(304*size), (int)(183*size));
        linearLayout1.setLayoutParams(layoutParams);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int)(56*size), (int)(72*size));
        layoutParams1.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(layoutParams1);

        // Falls back to "icon_logo" when logoType matches none of the three listed types; GameNuts
        // also maps to "icon_logo".
        String str = "icon_logo";
        if(AccountManager.getInstance().logoType.equals(AccountManager.LogoType.Cyou)){
            str = "icon_logo_cyou";
        }else if(AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameBox)){
            str = "icon_logo_gamebox";
        }else if(AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameNuts)){
            str = "icon_logo";
        }
        imageView.setBackgroundResource(ResourcesUtil.getMipmap(str));
        linearLayout1.addView(imageView);

        LinearLayout linearLayout2 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int)(230*size), (int)(183*size));
        layoutParams2.setMargins((int)(18*size),0,0,0);
        linearLayout2.setLayoutParams(layoutParams2);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);

        LinearLayout linearLayout3 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int)(230*size), (int)(40*size));
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout3.setLayoutParams(layoutParams3);
        linearLayout3.setBackgroundColor(Color.WHITE);

        editText_email = new EditText(context);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int)(185*size), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.setMargins((int)(15*size),0,0,0);
        editText_email.setLayoutParams(layoutParams4);
        editText_email.setHint(ResourcesUtil.getMessage("isdk_third_email_reg_editText_email"));
        editText_email.setTextSize((int)(4.6*fontSize));
        editText_email.setSingleLine();
        editText_email.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout3.addView(editText_email);


        // Sits to the right of the email field inside the same white row; the email watcher
        // toggles its visibility.
        imageButton_EmailRight = new ImageButton(context);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int)(20*size), (int)(15*size));
        layoutParams5.gravity = Gravity.CENTER_VERTICAL;
        imageButton_EmailRight.setLayoutParams(layoutParams5);
        imageButton_EmailRight.setBackgroundResource(ResourcesUtil.getMipmap("icon_right"));
        imageButton_EmailRight.setVisibility(View.GONE);
        linearLayout3.addView(imageButton_EmailRight);


        LinearLayout linearLayout4 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams((int)(230*size), (int)(40*size));
        layoutParams6.setMargins(0,(int)(10*size),0,0);
        linearLayout4.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout4.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout4.setLayoutParams(layoutParams6);


        // The white box holding the code field is narrower than the row, leaving space for the
        // request button beside it.
        LinearLayout linearLayout5 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams((int)(146*size), (int)(40*size));
        linearLayout5.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout5.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout5.setLayoutParams(layoutParams7);
        linearLayout5.setBackgroundColor(Color.WHITE);

        editText_verifyCode = new EditText(context);
        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams8.setMargins((int)(15*size),0,0,0);
        editText_verifyCode.setLayoutParams(layoutParams8);
        editText_verifyCode.setHint(ResourcesUtil.getMessage("isdk_third_email_reg_editText_verifycode"));
        editText_verifyCode.setTextSize((int)(4.6*fontSize));
        editText_verifyCode.setSingleLine();
        editText_verifyCode.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout5.addView(editText_verifyCode);

        linearLayout4.addView(linearLayout5);

        button_verifyCode = new Button(context);
        LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams((int)(80*size), (int)(30*size));
        layoutParams9.setMargins((int)(7*size),0,0,0);
        button_verifyCode.setLayoutParams(layoutParams9);
        button_verifyCode.setTextSize((int)(3*fontSize));
        button_verifyCode.setTextColor(Color.parseColor("#FFFFFF"));
        button_verifyCode.setPadding(0,0,0,0);
        button_verifyCode.setText(ResourcesUtil.getMessage("isdk_third_email_reg_button_verifyCode"));
        button_verifyCode.setBackgroundResource(ResourcesUtil.getMipmap("but_qrcode"));
        linearLayout4.addView(button_verifyCode);



        LinearLayout linearLayout6 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams((int)(230*size), (int)(40*size));
        layoutParams10.gravity = Gravity.CENTER_VERTICAL;
        layoutParams10.setMargins(0,(int)(10*size),0,0);
        linearLayout6.setLayoutParams(layoutParams10);
        linearLayout6.setBackgroundColor(Color.WHITE);

        editText_passwordSet = new EditText(context);
        LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams((int)(230*size), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams11.setMargins((int)(15*size),0,0,0);
        editText_passwordSet.setLayoutParams(layoutParams11);
        editText_passwordSet.setHint(ResourcesUtil.getMessage("isdk_third_email_reg_editText_password"));
        editText_passwordSet.setTextColor(Color.parseColor("#757575"));
        editText_passwordSet.setTextSize((int)(4.6*fontSize));
        editText_passwordSet.setSingleLine();
        editText_passwordSet.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout6.addView(editText_passwordSet);

        button_regiestOrBind = new Button(context);
        LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams((int)(235*size), (int)(30*size));
        layoutParams12.setMargins(0,(int)(13*size),0,0);
        button_regiestOrBind.setLayoutParams(layoutParams12);
        button_regiestOrBind.setBackgroundResource(ResourcesUtil.getMipmap("but_logon"));
        // Both set-password types get the set-password label; every other type, the registration
        // ones included, gets the register label.
        if(dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG||dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_BIND)
            button_regiestOrBind.setText(ResourcesUtil.getMessage("isdk_third_email_reg_button_setpassword"));
        else
            button_regiestOrBind.setText(ResourcesUtil.getMessage("isdk_third_email_reg_button_reg"));
        button_regiestOrBind.setTextSize(((int)(5*fontSize)));
        button_regiestOrBind.setPadding(0,0,0,0);

        linearLayout2.addView(linearLayout3);
        linearLayout2.addView(linearLayout4);
        linearLayout2.addView(linearLayout6);
        linearLayout2.addView(button_regiestOrBind);


        linearLayout1.addView(linearLayout2);



        LinearLayout linearLayout7 = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams13.setMargins(0, (int)(6*size),0,0);
        linearLayout7.setLayoutParams(layoutParams13);
        linearLayout7.setOrientation(LinearLayout.HORIZONTAL);



        imageButton_ok = new ImageButton(context);
        imageButton_ok.setBackgroundResource(ResourcesUtil.getMipmap("icon_unchoose"));
        LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams((int)(9*size), (int)(9*size));
        layoutParams14.setMargins((int)(3*size), (int)(3*size), (int)(3*size), 0);
        imageButton_ok.setLayoutParams(layoutParams14);

        textView_xieyi = new TextView(context);
        textView_xieyi.setTextColor(Color.parseColor("#FFFFFF"));
        textView_xieyi.setTextSize(((int)(3.3*fontSize)));
        textView_xieyi.setText(ResourcesUtil.getString("isdk_third_email_reg_textView_xieyi"));
        textView_xieyi2 = new TextView(context);
        textView_xieyi2.setTextColor(Color.parseColor("#0076FF"));
        textView_xieyi2.setTextSize(((int)(3.3*fontSize)));
        textView_xieyi2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView_xieyi2.setText(ResourcesUtil.getString("isdk_third_email_reg_textView_xieyi2"));
        textView_xieyi3 = new TextView(context);
        textView_xieyi3.setTextColor(Color.parseColor("#FFFFFF"));
        textView_xieyi3.setTextSize(((int)(3.3*fontSize)));
        textView_xieyi3.setText(ResourcesUtil.getString("isdk_third_email_reg_textView_xieyi3"));
        textView_xieyi4 = new TextView(context);
        textView_xieyi4.setTextColor(Color.parseColor("#0076FF"));
        textView_xieyi4.setTextSize(((int)(3.3*fontSize)));
        textView_xieyi4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView_xieyi4.setText(ResourcesUtil.getString("isdk_third_email_reg_textView_xieyi4"));
        textView_xieyi5 = new TextView(context);
        textView_xieyi5.setTextColor(Color.parseColor("#FFFFFF"));
        textView_xieyi5.setTextSize(((int)(3.3*fontSize)));
        textView_xieyi5.setText(ResourcesUtil.getString("isdk_third_email_reg_textView_xieyi5"));

        linearLayout7.addView(imageButton_ok);
        linearLayout7.addView(textView_xieyi);
        linearLayout7.addView(textView_xieyi2);
        linearLayout7.addView(textView_xieyi3);
        linearLayout7.addView(textView_xieyi4);
        linearLayout7.addView(textView_xieyi5);


        linearLayout.addView(linearLayout1);

        // The agreement row is added only for types other than the two set-password ones, so those
        // screens never show it.
        if(dialogType != DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG&&dialogType != DialogTypeEnum.EMAIL_SETPASSWORD_BIND){
            linearLayout.addView(linearLayout7);
        }


        //是否显示同意用户协议及隐私政策
        if(AccountManager.getInstance().userAgreementTipHidden) {
            linearLayout7.setVisibility(View.GONE);
            xieyi_isOk = true;
        }else{
            linearLayout7.setVisibility(View.VISIBLE);
            xieyi_isOk = false;
        }
    }

    /**
     * Success colours the bar green and failure red; in both cases the text and colour change are
     * posted to the handler, then show and hide animations are requested back to back with 1000
     * and 5000 as arguments, and AnimationUtils handles their timing.
     */
    public void dealBindOrLoginNotice(final boolean isOk,final String notice){


        if(isOk){

            handler.post(new Runnable() {
                @Override
                public void run() {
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
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW,1000);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN,5000);
                }
            });

        }

    }

    /**
     * Dismisses the underlying dialog without touching the parent dialog.
     */
    public void dealClose(){
        dialog.dismiss();
    }

    //返回登录界面并显示提示
    public void dealGoToLoginDialog(Context context, final String email, final boolean isOk, final String notice, final ISDKCallback callback){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(self_dialog.parent_dialog instanceof EmailLoginDialog){
                    ((EmailLoginDialog) self_dialog.parent_dialog).editText_email.setText(email);
                    ((EmailLoginDialog) self_dialog.parent_dialog).dealBindOrLoginNotice(isOk, notice);
                    // Replaces the parent's callback so later results from the login dialog go to
                    // the callback passed here rather than the one it had before.
                    self_dialog.parent_dialog.callback = callback;
                    self_dialog.parent_dialog.dialog.show();
                }
                self_dialog.dialog.dismiss();
            }
        });
    }

    @Override
    void initView(Context context) {

        // Root view, 361 by 248 scaled units, which the constructors install as the window
        // content.
        relativeLayout_all = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(361*size), (int)(248*size));
        relativeLayout_all.setLayoutParams(layoutParams);
        relativeLayout_all.setGravity(Gravity.CENTER);


        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int)(361*size), (int)(248*size));
        linearLayout.setLayoutParams(layoutParams1);
        linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg_5"));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Order matters: the title bar must be added to linearLayout before the form so it sits on
        // top, and initNotice must run before linearLayout_Notice is added below.
        initTitleBackClose(context);
        initRec(context);
        initNotice(context);

        RelativeLayout relativeLayout1 = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int)(361*size), (int)(248*size));
        relativeLayout1.setLayoutParams(layoutParams2);

        // linearLayout is added first and the notice bar second, so the bar draws over the bottom
        // of the form.
        relativeLayout1.addView(linearLayout);
        relativeLayout1.addView(linearLayout_Notice);

        relativeLayout_all.addView(relativeLayout1);

        // Must run last, since the listeners attach to views created by the init calls above and
        // would hit null fields if registered earlier.
        initEvent(context);

    }


    @Override
    protected void initEvent(final Context context) {
        // Lets BaseDialog attach its own handlers first, then adds this dialog's form behaviour.
        super.initEvent(context);

        imageButton_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when BaseDialog.isNotFastClick() is false; the same guard is used
                // by every click handler here.
                if(!BaseDialog.isNotFastClick()) return;
                if(xieyi_isOk){
                    xieyi_isOk = false;
                    imageButton_ok.setBackgroundResource(ResourcesUtil.getMipmap("icon_unchoose"));
                }else{
                    xieyi_isOk = true;
                    imageButton_ok.setBackgroundResource(ResourcesUtil.getMipmap("icon_choose"));
                }
            }
        });

        // Checks run in a fixed order and only the first failure is shown: email format, then a
        // code of exactly six characters after trimming, then a password of 6 to 18 trimmed
        // characters, then agreement for the registration types.
        button_regiestOrBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!BaseDialog.isNotFastClick()) return;

                String notice = "";
                //不能为空
                if(!checkEmail(editText_email.getText().toString().trim())){
                    notice = ResourcesUtil.getMessage("isdk_errormessage_242");
                }else if(!(editText_verifyCode.getText().toString().trim().length() <= 6 && editText_verifyCode.getText().toString().trim().length() >= 6)){
                    notice = ResourcesUtil.getMessage("isdk_errormessage_403");
                }else if(editText_passwordSet.getText().toString().trim().length() < 6||editText_passwordSet.getText().toString().trim().length() > 18){

                    notice = ResourcesUtil.getMessage("isdk_errormessage_245");
                }else if((dialogType == DialogTypeEnum.EMAIL_REG_DIALOG||dialogType == DialogTypeEnum.EMAIL_REG_BIND)&&xieyi_isOk == false){
                    notice = ResourcesUtil.getMessage("isdk_third_email_reg_textView_xieyi_Notice");

                }else{
                    // The boolean tells the presenter which registration type is in use: true for
                    // EMAIL_REG_DIALOG and false for EMAIL_REG_BIND.
                    if(dialogType == DialogTypeEnum.EMAIL_REG_DIALOG||dialogType == DialogTypeEnum.EMAIL_REG_BIND) {
                        emailRegOrSetPassWordPresenter.emailRegLogin(context, dialogType == DialogTypeEnum.EMAIL_REG_DIALOG, editText_email.getText().toString().trim(),editText_verifyCode.getText().toString().trim(),editText_passwordSet.getText().toString().trim());
                    }
                    //邮箱设置密码
                    if(dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG){
                        emailRegOrSetPassWordPresenter.emailSetPassWord(context, true, editText_email.getText().toString().trim(),editText_verifyCode.getText().toString().trim(),editText_passwordSet.getText().toString().trim());
                    }
                    //绑定邮箱设置密码
                    if(dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_BIND){
                        emailRegOrSetPassWordPresenter.emailSetPassWord(context,  false, editText_email.getText().toString().trim(),editText_verifyCode.getText().toString().trim(),editText_passwordSet.getText().toString().trim());
                    }
                    // Returns so no notice is shown on a submitted form; a dialogType outside the
                    // four checked values passes validation but calls no presenter method.
                    return;
                }


                // Reached only when a check failed; shows that check's message in red.
                dealBindOrLoginNotice(false, notice);

            }
        });



        button_verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!BaseDialog.isNotFastClick()) return;
                // Requires a trimmed email of at least five characters that also passes
                // checkEmail; otherwise the click does nothing.
                if(editText_email.getText().toString().trim().length() >= 5 && checkEmail(editText_email.getText().toString().trim())){
                    // Request type sent to the presenter: 3 for the registration types, 4 for the
                    // set-password types, and 0 if dialogType is neither.
                    int type = 0;
                    //注册获取验证码
                    if(dialogType == DialogTypeEnum.EMAIL_REG_DIALOG||dialogType == DialogTypeEnum.EMAIL_REG_BIND){
                        type = 3;
                    }

                    if(dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG||dialogType == DialogTypeEnum.EMAIL_SETPASSWORD_BIND){
                        type = 4;
                    }

                    // The instanceof test holds whenever the field is non-null, which every
                    // constructor ensures.
                    if(emailRegOrSetPassWordPresenter instanceof EmailRegOrSetPassWordPresenter){

                        emailRegOrSetPassWordPresenter.emaiGetVerifyCode(context,editText_email.getText().toString().trim(),type);
                        // The 60-second countdown with one-second ticks starts right after the
                        // request call, without waiting for any result; the timer is not stored,
                        // so this class cannot cancel it.
                        TimeCount t = new TimeCount(60000, 1000);
                        t.start();
                        isCounting = true;
                    }

                }

            }
        });

        editText_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text of five characters or fewer is ignored, so the check icon and button keep
                // their previous state until the email grows longer.
                if(s == null||s.length() <= 5)
                    return;
                Log.e("TAG", "editText_BindEmail_Email afterTextChanged:"+checkEmail(s.toString()));
                if(checkEmail(s.toString().trim())){
                    imageButton_EmailRight.setVisibility(View.VISIBLE);
                    // While a countdown runs, a valid email does not re-enable the button, which
                    // keeps onTick's lock in place.
                    if (!isCounting) {
                        button_verifyCode.setBackgroundResource(ResourcesUtil.getMipmap("but_qrcode"));
                        button_verifyCode.setEnabled(true);
                    }
                    if(editText_verifyCode.getText().toString().trim().length() == 6){
                    }
                }else{
                    // An invalid email hides the check icon and resets the button background but
                    // does not disable the button.
                    imageButton_EmailRight.setVisibility(View.GONE);
                    button_verifyCode.setBackgroundResource(ResourcesUtil.getMipmap("but_qrcode"));
                }
            }
        });


        editText_verifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(checkEmail(editText_email.getText().toString().trim())){
                    if(s.toString().trim().length() == 6){

                    }
                }
            }
        });


        // Tapping the first bold part of the agreement sentence opens XieyiDialog with the key
        // "tos".
        textView_xieyi2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!BaseDialog.isNotFastClick()) return;
                new XieyiDialog(context, "tos", null,null);

            }
        });

        // Tapping the second bold part opens XieyiDialog with the key "pp".
        textView_xieyi4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!BaseDialog.isNotFastClick()) return;
                new XieyiDialog(context, "pp", null,null);

            }
        });


    }

    /**
     * Inner class so its callbacks can update this dialog's button, email field and isCounting
     * directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {// 计时完毕时触发
            // The button is re-enabled only if the email field still holds a valid address when
            // the countdown ends.
            if(checkEmail(editText_email.getText().toString().trim())){
                button_verifyCode.setEnabled(true);
            }
            button_verifyCode.setText(ResourcesUtil.getString("isdk_bindemail_getcodeagain_button"));
            // Cleared last so the email watcher can again enable the button for the next request.
            isCounting = false;
        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabling on each tick keeps the button locked for the whole countdown, even if the
            // email watcher ran in between.
            button_verifyCode.setEnabled(false);
            // Integer division drops the fraction, so 59400 ms remaining shows as "59s".
            button_verifyCode.setText(millisUntilFinished /1000+"s");
        }
    }

}
