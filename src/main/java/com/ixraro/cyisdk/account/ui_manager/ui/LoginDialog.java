/*
 * Builds a login dialog whose contents are chosen by bits of the inherited loginType: bit 1 adds a
 * Facebook button, bit 2 a Google button, bit 4 a guest row and bit 8 an email row. The
 * constructor builds the view tree through initLoginView, which calls initFBGOOGLELogin (which in
 * turn calls initGuestEmail) and then initNotice. It then wires clicks in initEvent and installs
 * relativeLayout_all as the window content. Facebook and Google clicks are passed to
 * LoginPresenter, while guest and email clicks open another dialog and dismiss this one.
 * dealLoginNotice recolors and animates a banner along the bottom edge to report a result.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixraro.cyisdk.account.ui_manager.presenter.LoginPresenter;
import com.ixraro.cyisdk.account.ui_manager.util.AnimationUtils;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;

public class LoginDialog extends BaseDialog {

    /**
     * Both buttons are created on every build, even when the loginType bits keep them out of the
     * layout, so initEvent can always attach listeners to them.
     */
    private Button imageButton_FBLogin;
    private Button imageButton_GoogleLogin;

    private TextView textView_Guest;
    private TextView textView_Email;

    /**
     * Clickable containers that each hold an icon and a label; they receive the guest and email
     * listeners rather than the inner views.
     */
    private LinearLayout linearLayout_GuestClick;
    private LinearLayout linearLayout_EmailClick;

    /**
     * Receives the Facebook and Google clicks, and its callback is handed to the guest and email
     * dialogs opened from here.
     */
    private LoginPresenter loginPresenter;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
     * runnables posted by dealLoginNotice touch the views on that thread.
     */
    Handler handler = new Handler();

    //初始化参数,加载登录页面视图.
    public LoginDialog(Context context, BaseDialog baseDialog, ISDKCallback<String> callback) {
        super(context, baseDialog);
        // The same callback is kept on the base dialog and also given to the presenter built on
        // the next line.
        this.callback = callback;

        //初始化loginPresenter
        loginPresenter = new LoginPresenter(context, this, callback);

        this.dialogType = DialogTypeEnum.LOGIN_DIALOG;
        // The anonymous click listeners use self_dialog as the parent of the next dialog, because
        // inside them "this" would refer to the listener.
        self_dialog = this;
        if (loginPresenter == null) {
            Log.e("TAG","=========== loginPresenter is null ===========");
        }
        //初始化视图
        initLoginView(context);
        //初始化事件
        initEvent(context);

        //设置内容视图
        this.dialog.getWindow().setContentView(relativeLayout_all);

        // The view tree and content view are already in place here, so only the log text depends
        // on whether a parent dialog was given.
        if (baseDialog != null) {
            LogUtil.d("Create LoginDialog baseDialgo:" + baseDialog.dialogType + " ,dialogType:" + dialogType);
        } else {
            LogUtil.d("Create LoginDialog dialogType:" + dialogType);
        }
    }


    /**
     * 初始化登录视图
     * loginType位: 1=facebook, 2=google, 4=游客, 8=邮箱
     *
     * @param context
     */
    private void initLoginView(Context context) {
        //屏幕最外层,决定尺寸大小
        relativeLayout_all = new RelativeLayout(context);
        // The shared vertical column that initFBGOOGLELogin and initGuestEmail add into; it must
        // exist before those calls run.
        linearLayout = new LinearLayout(context);
        //承载底部提示框的容器
        RelativeLayout relativeLayout_downInfo;

        // The taller 354x210 panel with the "bg" background is used only when both the Facebook
        // and Google bits are set; for example, loginType 15 takes this branch, while 5 (Facebook
        // plus guest) or 12 (guest plus email) gets the 354x170 panel.
        if ((this.loginType & 1) > 0 && (this.loginType & 2) > 0) {

            relativeLayout_all.setLayoutParams(new RelativeLayout.LayoutParams(
                    (int) (354 * size), (int) (210 * size)));
            relativeLayout_all.setGravity(Gravity.CENTER);

            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (354 * size),
                    (int) (210 * size)));
            linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg"));
            //facebook,google
            initFBGOOGLELogin(context);
            //提示
            initNotice(context);
            // This holder is as large as the whole panel so that the notice strip, aligned to its
            // parent's bottom, lands on the panel's bottom edge.
            relativeLayout_downInfo = new RelativeLayout(context);
            relativeLayout_downInfo.setLayoutParams(new RelativeLayout.LayoutParams((int) (354 * size),
                    (int) (210 * size)));

            // initNotice must run before this line, because it creates linearLayout_Notice.
            relativeLayout_downInfo.addView(linearLayout_Notice);

            relativeLayout_all.addView(linearLayout);
            // The holder is added after the content column, so RelativeLayout draws the notice
            // strip on top of the buttons.
            relativeLayout_all.addView(relativeLayout_downInfo);
        } else {
            //所有尺寸都固定好
            relativeLayout_all.setLayoutParams(new RelativeLayout.LayoutParams(
                    (int) (354 * size), (int) (170 * size)));
            relativeLayout_all.setGravity(Gravity.CENTER);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (354 * size),
                    (int) (170 * size)));
            // Same structure as the two-button branch, with the height reduced to 170 and a
            // different background, since at most one large button is shown.
            linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg_3"));
            //facebook,google
            initFBGOOGLELogin(context);
            //提示
            initNotice(context);
            relativeLayout_downInfo = new RelativeLayout(context);
            relativeLayout_downInfo.setLayoutParams(new RelativeLayout.LayoutParams((int) (354 * size),
                    (int) (170 * size)));

            // As above, the holder matches the panel size so the bottom-aligned notice sits on the
            // panel's bottom edge.
            relativeLayout_downInfo.addView(linearLayout_Notice);

            relativeLayout_all.addView(linearLayout);
            relativeLayout_all.addView(relativeLayout_downInfo);
        }

    }


    /**
     * 初始化底部提示框
     *
     * @param context
     */
    private void initNotice(Context context) {
        // The notice strip is the full 354 width and 44 high; its height is applied through
        // RelativeLayout params because its parent holder is a RelativeLayout.
        linearLayout_Notice = new LinearLayout(context);
        linearLayout_Notice.setLayoutParams(new RelativeLayout.LayoutParams((int) (354 * size),
                (int) (44 * size)));
        ((RelativeLayout.LayoutParams) linearLayout_Notice.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView_BindOrLogin_Notice = new TextView(context);
        textView_BindOrLogin_Notice.setGravity(Gravity.CENTER);
        textView_BindOrLogin_Notice.setTextColor(Color.parseColor("#FFFFFF"));
        // The scaled text size is truncated to an int before use; for example, a fontSize of 3.3
        // gives (int) 16.5 = 16.
        textView_BindOrLogin_Notice.setTextSize((int) (fontSize * 5));
        gradientDrawable_linearLayout_Notice = new GradientDrawable();
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two bottom corners are rounded, with radius 20.
        gradientDrawable_linearLayout_Notice.setCornerRadii(new float[]{0, 0, 0, 0, 20, 20, 20, 20});
        // The initial color is red, but dealLoginNotice recolors this same drawable object each
        // time before the strip is shown.
        gradientDrawable_linearLayout_Notice.setColor(Color.RED);
        // View.setBackground exists only from API 16, so on older devices the strip gets no
        // background drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayout_Notice.setBackground(gradientDrawable_linearLayout_Notice);
        }

        linearLayout_Notice.addView(textView_BindOrLogin_Notice);
        linearLayout_Notice.setGravity(Gravity.CENTER);
        //开始隐藏
        linearLayout_Notice.setVisibility(View.GONE);
    }


    /**
     * 处理Fb登录事件
     */
    public void dealFBLogin() {
        //当前dialog消失
        this.dismiss();
    }


    /**
     * 处理google
     */
    public void dealGoogleLogin() {
        //当前dialog消失
        this.dismiss();
    }


    /**
     * 处理游客登陆
     */
    public void dealGuestLogin(Context context) {
        //当前dialog消失
        this.dismiss();
        //显示GUEST提示弹窗
        new GuestNoticeDialog(context, this, null);
    }


    /**
     * 处理邮箱登陆
     *  @param context
     */
    public void dealEmailLogin(Context context) {
        //当前dialog消失
        this.dismiss();
    }

    /**
     * Posting through the handler lets callers report a result from another thread. The parameters
     * are final because the anonymous runnables capture them. The two runnables differ only in the
     * color they set.
     */
    public void dealLoginNotice(final Context context, final boolean isSuccess, final String notice) {
        handler.post(isSuccess ? new Runnable() {
            @Override
            public void run() {
                // The drawable is already the strip's background, so setting its color here
                // repaints the strip green for success.
                gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#3AAA4B"));
                //设置提示文案(成功状态)
                textView_BindOrLogin_Notice.setText(notice);

                // The show and hide animations are started one after the other in the same run,
                // with 1000 and 5000 as their third arguments; how long the strip stays visible is
                // decided inside AnimationUtils.
                AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW, 1000);
                AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN, 5000);
            }
        } : new Runnable() {
            @Override
            public void run() {
                // Red marks the error case; otherwise this runnable matches the success runnable.
                gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#DE262B"));
                //设置提示文案(错误状态)
                textView_BindOrLogin_Notice.setText(notice);

                AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW, 1000);
                AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN, 5000);

            }
        });
    }


    /**
     * 初始化全部control的事件
     *
     * @param context
     */
    @Override
    public void initEvent(final Context context) {

        //fb登录
        imageButton_FBLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isNotFastClick returns false the click is dropped before reaching the
                // presenter; the same guard comes first in every listener here.
                if (!isNotFastClick()) {
                    return;
                }
                // The Facebook flow is left entirely to the presenter, and this dialog is not
                // dismissed here.
                loginPresenter.fbLoginEvent(context);
            }
        });
        //google登录
        imageButton_GoogleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                // The Google flow is likewise passed to the presenter without dismissing this
                // dialog.
                loginPresenter.googleLoginEvent(context);
            }
        });
        //游客登录按钮事件
        linearLayout_GuestClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                // The guest notice dialog is built with this dialog as its parent and the
                // presenter's callback before this one is dismissed.
                new GuestNoticeDialog(context, self_dialog, loginPresenter.callback);
                dismiss();
            }
        });
        //邮箱登录历史按钮事件
        linearLayout_EmailClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNotFastClick()) {
                    return;
                }
                // Same pattern for the email history dialog: build the next dialog with this one
                // as parent, then dismiss this one.
                new EmailSwitchHistoryDialog(context, self_dialog, loginPresenter.callback);
                dismiss();
            }
        });
    }

    /**
     * Left empty because this dialog builds its bottom area in initNotice instead.
     */
    @Override
    void initLinearLayout_DownInfo(Context context) {
    }

    /**
     * facebook,google控件.
     *
     * @param context
     */
    void initFBGOOGLELogin(Context context) {
        // Both buttons are created before the branch, so they exist even when neither the Facebook
        // nor the Google bit is set.
        imageButton_FBLogin = new Button(context);
        imageButton_GoogleLogin = new Button(context);

        // With both buttons shown, Facebook sits 35 below the top and Google 15 below Facebook;
        // with size 1 that puts Google's top at 35 + 40 + 15 = 90, and the text scale is 3.7.
        if ((this.loginType & 1) > 0 && (this.loginType & 2) > 0) {


            LinearLayout.LayoutParams layoutParams_Fb = new LinearLayout.LayoutParams((int) (210 * size),
                    (int) (40 * size));
            layoutParams_Fb.gravity = Gravity.CENTER;
            layoutParams_Fb.setMargins((int) (0 * size), (int) (35 * size), 0, 0);
            imageButton_FBLogin.setLayoutParams(layoutParams_Fb);
            imageButton_FBLogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_facebook"));
            imageButton_FBLogin.setTextColor(Color.parseColor("#FFFFFF"));
            imageButton_FBLogin.setTextSize((int) (fontSize * 3.7));
            imageButton_FBLogin.setText(ResourcesUtil.getMessage("isdk_third_login_fb_login"));
            linearLayout.addView(imageButton_FBLogin);


            LinearLayout.LayoutParams layoutParams_Google = new LinearLayout.LayoutParams((int) (210 * size),
                    (int) (40 * size));
            layoutParams_Google.gravity = Gravity.CENTER;
            layoutParams_Google.setMargins((int) (0 * size), (int) (15 * size), 0, 0);
            imageButton_GoogleLogin.setLayoutParams(layoutParams_Google);
            imageButton_GoogleLogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_google"));
            imageButton_GoogleLogin.setTextColor(Color.parseColor("#000000"));
            imageButton_GoogleLogin.setTextSize((int) (fontSize * 3.7));
            imageButton_GoogleLogin.setText(ResourcesUtil.getMessage("isdk_third_login_google_login"));
            linearLayout.addView(imageButton_GoogleLogin);
        } else if ((this.loginType & 1) > 0) {
            //只显示facebook
            LinearLayout.LayoutParams layoutParams_Fb = new LinearLayout.LayoutParams((int) (210 * size),
                    (int) (40 * size));
            layoutParams_Fb.gravity = Gravity.CENTER;
            // With Facebook alone the button drops to a top margin of 50 and uses the slightly
            // smaller 3.5 text scale.
            layoutParams_Fb.setMargins((int) (0 * size), (int) (50 * size), 0, 0);
            imageButton_FBLogin.setLayoutParams(layoutParams_Fb);
            imageButton_FBLogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_facebook"));
            imageButton_FBLogin.setTextColor(Color.parseColor("#FFFFFF"));
            imageButton_FBLogin.setTextSize((int) (fontSize * 3.5));
            imageButton_FBLogin.setText(ResourcesUtil.getMessage("isdk_third_login_fb_login"));
            linearLayout.addView(imageButton_FBLogin);

        } else if ((this.loginType & 2) > 0) {
            //只显示google
            LinearLayout.LayoutParams layoutParams_Google = new LinearLayout.LayoutParams((int) (210 * size),
                    (int) (40 * size));
            layoutParams_Google.gravity = Gravity.CENTER;
            // With Google alone, the same 50 top margin and 3.5 text scale are used as in the
            // Facebook-only case.
            layoutParams_Google.setMargins(0, (int) (50 * size), 0, 0);
            imageButton_GoogleLogin.setLayoutParams(layoutParams_Google);
            imageButton_GoogleLogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_google"));
            imageButton_GoogleLogin.setTextColor(Color.parseColor("#000000"));
            imageButton_GoogleLogin.setTextSize((int) (fontSize * 3.5));
            imageButton_GoogleLogin.setText(ResourcesUtil.getMessage("isdk_third_login_google_login"));
            linearLayout.addView(imageButton_GoogleLogin);
        }

        // The guest and email row is added after the buttons, so it sits below them in the
        // vertical column.
        initGuestEmail(context);
    }


    /**
     * Guest,Email控件.
     *
     * @param context
     */
    void initGuestEmail(Context context) {
        textView_Guest = new TextView(context);
        textView_Email = new TextView(context);
        // The click containers are created before any branch, so initEvent can attach listeners
        // even when the row is never added.
        linearLayout_GuestClick = new LinearLayout(context);
        linearLayout_EmailClick = new LinearLayout(context);

        //linearLayout整体
        LinearLayout linearLayout_All;

        // This extra offset applies only when neither large button is shown; the row's top margin
        // is then (90 + 48) * size, or 138 at size 1, instead of 48.
        int emailGuest_Y = 0;
        //FB,google都不显示时,需要下移
        if ((this.loginType & 1) <= 0 && (this.loginType & 2) <= 0) {
            emailGuest_Y = 90;
        }


        // With both the guest and email bits set, the row splits its 354 width into two 177-wide
        // cells placed side by side.
        if ((this.loginType & 4) > 0 && (this.loginType & 8) > 0) {
            //游客,邮箱2个都显示
            linearLayout_All = new LinearLayout(context);
            linearLayout_All.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout_All.setLayoutParams(new LinearLayout.LayoutParams((int) (354 * size), (int) (33 * size)));
            ((LinearLayout.LayoutParams) linearLayout_All.getLayoutParams()).setMargins(0, (int) ((emailGuest_Y + 48) * size), 0, 0);


            linearLayout_GuestClick.setLayoutParams(new LinearLayout.LayoutParams((int) (177 * size), (int) (33 * size)));
            linearLayout_GuestClick.setGravity(Gravity.CENTER);
            //显示游客图标
            ImageButton imageButton_Guest = new ImageButton(context);
            // The icon is a fixed 19x19 square next to a label that wraps its content.
            imageButton_Guest.setLayoutParams(new LinearLayout.LayoutParams((int) (19 * size), (int) (19 * size)));
            imageButton_Guest.setBackgroundResource(ResourcesUtil.getMipmap("icon_guest"));

            LinearLayout.LayoutParams layoutParams_Guest = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView_Guest.setText(ResourcesUtil.getMessage("isdk_third_login_guest_login"));
            textView_Guest.setTextColor(Color.parseColor("#9B9B9B"));
            textView_Guest.setTextSize((int) (fontSize * 3));
            textView_Guest.setLayoutParams(layoutParams_Guest);

            linearLayout_EmailClick.setLayoutParams(new LinearLayout.LayoutParams((int) (177 * size), (int) (33 * size)));
            linearLayout_EmailClick.setGravity(Gravity.CENTER);
            //显示邮箱图标
            ImageButton imageButton_Email = new ImageButton(context);
            imageButton_Email.setLayoutParams(new LinearLayout.LayoutParams((int) (19 * size), (int) (19 * size)));
            imageButton_Email.setBackgroundResource(ResourcesUtil.getMipmap("icon_email"));

            LinearLayout.LayoutParams layoutParams_Email = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView_Email.setText(ResourcesUtil.getMessage("isdk_third_login_email_login"));
            textView_Email.setTextColor(Color.parseColor("#9B9B9B"));
            textView_Email.setTextSize((int) (fontSize * 3));
            textView_Email.setLayoutParams(layoutParams_Email);

            // The icon is added before the label, so the icon appears to the left of the text in
            // each cell.
            linearLayout_GuestClick.addView(imageButton_Guest);
            linearLayout_GuestClick.addView(textView_Guest);

            linearLayout_All.addView(linearLayout_GuestClick);

            linearLayout_EmailClick.addView(imageButton_Email);
            linearLayout_EmailClick.addView(textView_Email);

            linearLayout_All.addView(linearLayout_EmailClick);

        } else if ((this.loginType & 4) > 0) {
            // With guest alone, the row centers its single 177-wide cell horizontally, and the
            // cell centers its icon and label on both axes.
            linearLayout_All = new LinearLayout(context);
            linearLayout_All.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout_All.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout_All.setLayoutParams(new LinearLayout.LayoutParams((int) (354 * size), (int) (33 * size)));
            ((LinearLayout.LayoutParams) linearLayout_All.getLayoutParams()).setMargins(0, (int) ((emailGuest_Y + 48) * size), 0, 0);


            linearLayout_GuestClick.setGravity(Gravity.CENTER);
            linearLayout_GuestClick.setLayoutParams(new LinearLayout.LayoutParams((int) (177 * size), (int) (33 * size)));

            //显示游客图标
            ImageButton imageButton_Guest = new ImageButton(context);
            imageButton_Guest.setLayoutParams(new LinearLayout.LayoutParams((int) (19 * size), (int) (19 * size)));
            imageButton_Guest.setBackgroundResource(ResourcesUtil.getMipmap("icon_guest"));

            LinearLayout.LayoutParams layoutParams_Guest = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView_Guest.setText(ResourcesUtil.getMessage("isdk_third_login_guest_login"));
            textView_Guest.setTextColor(Color.parseColor("#9B9B9B"));
            textView_Guest.setTextSize((int) (fontSize * 3));
            textView_Guest.setLayoutParams(layoutParams_Guest);

            linearLayout_GuestClick.addView(imageButton_Guest);
            linearLayout_GuestClick.addView(textView_Guest);
            linearLayout_All.addView(linearLayout_GuestClick);
        } else if ((this.loginType & 8) > 0) {
            linearLayout_All = new LinearLayout(context);
            linearLayout_All.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout_All.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout_All.setLayoutParams(new LinearLayout.LayoutParams((int) (354 * size), (int) (33 * size)));
            ((LinearLayout.LayoutParams) linearLayout_All.getLayoutParams()).setMargins(0, (int) ((emailGuest_Y + 48) * size), 0, 0);


            // With email alone, the cell uses CENTER_HORIZONTAL, so its icon and label are
            // centered only across its width.
            linearLayout_EmailClick.setGravity(Gravity.CENTER_HORIZONTAL);
            linearLayout_EmailClick.setLayoutParams(new LinearLayout.LayoutParams((int) (177 * size), (int) (33 * size)));

            //显示邮箱图标
            ImageButton imageButton_Email = new ImageButton(context);
            imageButton_Email.setLayoutParams(new LinearLayout.LayoutParams((int) (19 * size), (int) (19 * size)));
            imageButton_Email.setBackgroundResource(ResourcesUtil.getMipmap("icon_email"));

            LinearLayout.LayoutParams layoutParams_Email = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textView_Email.setText(ResourcesUtil.getMessage("isdk_third_login_email_login"));
            textView_Email.setTextColor(Color.parseColor("#9B9B9B"));
            textView_Email.setTextSize((int) (fontSize * 3));
            textView_Email.setLayoutParams(layoutParams_Email);

            linearLayout_EmailClick.addView(imageButton_Email);
            linearLayout_EmailClick.addView(textView_Email);
            linearLayout_All.addView(linearLayout_EmailClick);
        } else {
            //游客,邮箱都不显示
            return;
        }
        // This line is reached only when bit 4 or bit 8 is set; with neither bit set the method
        // returns earlier and no row is added.
        linearLayout.addView(linearLayout_All);
    }
}
