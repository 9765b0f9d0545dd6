/*
 * Builds an email sign-in dialog entirely in code: an email field, a password field with a
 * show/hide toggle, login and register buttons, a forgot-password link, optional Facebook and
 * Google text links, and a coloured notice banner. The constructor stores the callback, presenter,
 * parent dialog and dialog type, then initView builds the view tree and wires every listener, and
 * the finished tree becomes the window content. Clicks validate input locally and hand work to
 * EmailLoginPresenter, which is given this dialog. The public deal* methods take results back,
 * showing a notice, closing the dialog or moving on to an EmailRegOrSetPasswordDialog. dialogType
 * decides the background, whether third-party links appear, and which follow-up dialog type opens.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.presenter.EmailLoginPresenter;
import com.ixraro.cyisdk.account.ui_manager.util.AnimationUtils;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;

import java.util.regex.Pattern;

/**
 * Sizes, fonts, loginType, dialogType, dialog, relativeLayout_all, the notice views and
 * imageButton_back are inherited state that this class fills in or reads. Every dimension is a
 * design unit times size, cast to int, so the fraction is dropped: with size 2.5 the 361-unit
 * width becomes 902, not 902.5.
 */
public class EmailLoginDialog extends BaseDialog {
    private TextView textView_fblogin;
    private TextView textView_googlelogin;
    private ImageButton imageButton_fblogin;
    private ImageButton imageButton_googlelogin;
    public EditText editText_email;
    private EditText editText_password;
    private ImageButton imageButton_EmailRight;
    private ImageButton imageButton_passWordShow;
    private TextView textView_forgetPassWord;
    private Button button_login;
    private Button button_reg;
    private EmailLoginPresenter emailLoginPresenter;
    private LinearLayout linearLayout_fbGoogleLogin;
    /**
     * Vertical column that initTitleBackClose and initRec both append to, so initView must create
     * it before calling either of them.
     */
    LinearLayout linearLayout;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the dialog, so posted
     * Runnables run on that thread even when a deal* method is called from another one.
     */
    Handler handler = new Handler();

    /**
     * Null or empty input returns false before the regex runs, so callers may pass raw field text.
     * Callers here trim the text first, so leading or trailing spaces alone never cause a
     * rejection.
     */
    public static boolean checkEmail(String email) {
        if (email == null || email.equals("")) {
            return false;
        }
        String regex = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
        // Pattern.matches succeeds only when the whole string matches, so trailing text after a
        // valid address makes it fail.
        return Pattern.matches(regex, email);
    }

    /**
     * baseDialog is kept as the parent and may be null, which only changes the log text at the
     * end.
     */
    public EmailLoginDialog(Context context, BaseDialog baseDialog, BaseDialog.DialogTypeEnum dialogType, ISDKCallback<String> callback) {
        super(context, null);
        this.callback = callback;
        // The presenter gets this dialog and the callback before initView runs, because
        // initEvent's listeners call into the presenter.
        emailLoginPresenter = new EmailLoginPresenter(context, this, callback);
        this.parent_dialog = baseDialog;
        self_dialog = this;
        // dialogType has to be set before initView, since initView and initFbOrGoogleLogin choose
        // the background and the third-party links from it.
        this.dialogType = dialogType;
        initView(context);
        // Runs after initView because relativeLayout_all only exists once the view tree is built.
        dialog.getWindow().setContentView(relativeLayout_all);
        LogUtil.d(baseDialog != null ? "Create EmailLoginDialog baseDialgo:" + baseDialog.dialogType + " ,dialogType:" + dialogType : "Create EmailLoginDialog dialogType:" + dialogType);
    }

    /**
     * Builds the bottom strip of third-party login links. For EMAIL_BIND and EMAIL_SWITCH the
     * strip stays empty but is still created, because initView adds it to the layout in every
     * case.
     */
    private void initFbOrGoogleLogin(Context context) {
        linearLayout_fbGoogleLogin = new LinearLayout(context);
        // Same 361x44 size and bottom alignment as the notice banner in initNotice, so when the
        // banner shows it covers this strip exactly.
        RelativeLayout.LayoutParams layoutParams_linearLayout_fbGoogleLogin = new RelativeLayout.LayoutParams((int) (361 * size), (int) (44 * size));
        layoutParams_linearLayout_fbGoogleLogin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearLayout_fbGoogleLogin.setLayoutParams(layoutParams_linearLayout_fbGoogleLogin);

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (19 * size));
        linearLayout.setLayoutParams(linearLayout_params);

        // Both labels are created whether they are shown or not, because initEvent attaches click
        // listeners to them for every dialog type and would fail on null.
        textView_fblogin = new TextView(context);
        textView_googlelogin = new TextView(context);

        if (dialogType != BaseDialog.DialogTypeEnum.EMAIL_BIND && dialogType != BaseDialog.DialogTypeEnum.EMAIL_SWITCH) {
            // bit 1: Facebook login, bit 2: Google login
            if ((loginType & 1) <= 0 || (loginType & 2) <= 0) {
                // Reached when at most one of the two bits is set. With loginType 1 only the
                // Facebook pair is added, with 2 only the Google pair, and with 0 the row stays
                // empty. A single pair uses the larger 4 * fontSize text.
                if ((loginType & 1) > 0) {
                    imageButton_fblogin = new ImageButton(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (19 * size), (int) (19 * size));
                    imageButton_fblogin.setLayoutParams(layoutParams);
                    imageButton_fblogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_facebook_2"));

                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.setMargins((int) (13 * size), 0, 0, 0);

                    textView_fblogin.setText(ResourcesUtil.getMessage("isdk_third_login_fb_login"));
                    textView_fblogin.setTextColor(Color.parseColor("#9B9B9B"));
                    textView_fblogin.setTextSize((int) (4 * fontSize));
                    textView_fblogin.setLayoutParams(layoutParams2);

                    linearLayout.addView(imageButton_fblogin);
                    linearLayout.addView(textView_fblogin);
                }
                if ((loginType & 2) > 0) {
                    imageButton_googlelogin = new ImageButton(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (19 * size), (int) (19 * size));
                    imageButton_googlelogin.setLayoutParams(layoutParams);
                    imageButton_googlelogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_google_2"));

                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams2.setMargins((int) (13 * size), 0, 0, 0);

                    textView_googlelogin.setText(ResourcesUtil.getMessage("isdk_third_login_google_login"));
                    textView_googlelogin.setTextColor(Color.parseColor("#9B9B9B"));
                    textView_googlelogin.setTextSize((int) (4 * fontSize));
                    textView_googlelogin.setLayoutParams(layoutParams2);

                    linearLayout.addView(imageButton_googlelogin);
                    linearLayout.addView(textView_googlelogin);
                }
            } else {
                // Both bits are set, for example loginType 3. Both pairs are placed in one row
                // with the smaller 3 * fontSize text so that they fit.
                imageButton_fblogin = new ImageButton(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (19 * size), (int) (19 * size));
                imageButton_fblogin.setLayoutParams(layoutParams);
                imageButton_fblogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_facebook_2"));

                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams2.setMargins((int) (13 * size), 0, 0, 0);

                textView_fblogin.setText(ResourcesUtil.getMessage("isdk_third_login_fb_login"));
                textView_fblogin.setTextColor(Color.parseColor("#9B9B9B"));
                textView_fblogin.setTextSize((int) (3 * fontSize));
                textView_fblogin.setLayoutParams(layoutParams2);


                imageButton_googlelogin = new ImageButton(context);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (19 * size), (int) (19 * size));
                // The 77-unit left margin on the Google icon separates the two icon-and-label
                // pairs in the shared row.
                layoutParams3.setMargins((int) (77 * size), 0, 0, 0);
                imageButton_googlelogin.setLayoutParams(layoutParams3);
                imageButton_googlelogin.setBackgroundResource(ResourcesUtil.getMipmap("icon_google_2"));

                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams4.setMargins((int) (13 * size), 0, 0, 0);

                textView_googlelogin.setText(ResourcesUtil.getMessage("isdk_third_login_google_login"));
                textView_googlelogin.setTextColor(Color.parseColor("#9B9B9B"));
                textView_googlelogin.setTextSize((int) (3 * fontSize));
                textView_googlelogin.setLayoutParams(layoutParams4);

                linearLayout.addView(imageButton_fblogin);
                linearLayout.addView(textView_fblogin);
                linearLayout.addView(imageButton_googlelogin);
                linearLayout.addView(textView_googlelogin);
            }

            // The inner row wraps its content, so Gravity.CENTER on the strip centres whichever
            // pairs were added.
            linearLayout_fbGoogleLogin.addView(linearLayout);
            linearLayout_fbGoogleLogin.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Creates the hidden banner that dealBindOrLoginNotice fills and animates. Its gradient
     * drawable is kept in a field so its colour can be changed later.
     */
    private void initNotice(Context context) {
        linearLayout_Notice = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams_linearLayout_Notice
                = new RelativeLayout.LayoutParams((int) (361 * size), (int) (44 * size));
        layoutParams_linearLayout_Notice.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView_BindOrLogin_Notice = new TextView(context);
        textView_BindOrLogin_Notice.setGravity(Gravity.CENTER);
        textView_BindOrLogin_Notice.setTextColor(Color.parseColor("#FFFFFF"));
        textView_BindOrLogin_Notice.setTextSize((int) (5 * fontSize));

        gradientDrawable_linearLayout_Notice = new GradientDrawable();
        // The radii run in pairs for top-left, top-right, bottom-right and bottom-left, so the top
        // corners are square and the bottom corners are rounded by 20 pixels.
        gradientDrawable_linearLayout_Notice.setCornerRadii(new float[]{0, 0, 0, 0, 20, 20, 20, 20});
        gradientDrawable_linearLayout_Notice.setColor(Color.RED);
        // The background is only attached from API 16 onward. On older devices the later setColor
        // calls change the drawable, but the banner does not show it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            linearLayout_Notice.setBackground(gradientDrawable_linearLayout_Notice);
        }
        linearLayout_Notice.setLayoutParams(layoutParams_linearLayout_Notice);
        linearLayout_Notice.addView(textView_BindOrLogin_Notice);
        linearLayout_Notice.setGravity(Gravity.CENTER);
        //默认隐藏
        linearLayout_Notice.setVisibility(View.GONE);
    }

    /**
     * Adds a 30-unit-high header holding the back button as the first child of the main column.
     * imageButton_back is an inherited field.
     */
    private void initTitleBackClose(Context context) {
        RelativeLayout linearLayout_titleBackClose = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (361 * size), (int) (30 * size));
        linearLayout_titleBackClose.setLayoutParams(layoutParams);

        imageButton_back = new ImageButton(context);

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) (30 * size), (int) (30 * size));
        layoutParams1.addRule(RelativeLayout.ALIGN_LEFT);

        imageButton_back.setBackgroundResource(ResourcesUtil.getMipmap("icon_back"));
        imageButton_back.setLayoutParams(layoutParams1);
        linearLayout_titleBackClose.addView(imageButton_back);

        linearLayout.addView(linearLayout_titleBackClose);

    }

    @Override
    void Destroy() {
        super.Destroy();
    }

    /**
     * Shows text in the banner and animates it in and then out. Both branches differ only in
     * colour: green for success and red for failure. The work is posted to the handler so
     * presenter callbacks from any thread update the views on the handler's thread.
     */
    public void dealBindOrLoginNotice(final boolean isSuccess, final String notice) {
        if (isSuccess) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The same GradientDrawable instance is the banner background, so setColor
                    // recolours the visible banner without setting a new background.
                    gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#3AAA4B"));
                    textView_BindOrLogin_Notice.setText(notice);
                    // AnimationUtils is passed 1 * 1000 for the show step and 5 * 1000 for the
                    // hide step. Both steps are queued right away, one after the other.
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW, 1 * 1000);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN, 5 * 1000);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#DE262B"));
                    textView_BindOrLogin_Notice.setText(notice);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_SHOW, 1 * 1000);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice, AnimationUtils.AnimationState.STATE_HIDDEN, 5 * 1000);
                }
            });
        }
    }

    @Override
    void initLinearLayout_DownInfo(Context context) {

    }

    /**
     * Requires initRec and initFbOrGoogleLogin to have run first, because every field and button
     * used here is created there. initView keeps that order.
     */
    @Override
    protected void initEvent(final Context context) {
        // The base class wires its own listeners before this dialog adds its own.
        super.initEvent(context);
        textView_googlelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click handler exits early when isNotFastClick reports a repeated tap, so a
                // double tap sends at most one request or opens at most one dialog.
                if (!isNotFastClick()) {
                    return;
                }
                emailLoginPresenter.googleLoginEvent(context);
            }
        });
        textView_fblogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNotFastClick()) {
                    return;
                }
                emailLoginPresenter.fbLoginEvent(context);
            }
        });

        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNotFastClick()) {
                    return;
                }
                // The email is checked first, then the trimmed password length, which must be 6 to
                // 18. Example: a valid email with password "abc12" (5 characters) shows message
                // 245, while an invalid email shows 242 whatever the password is. Only when both
                // checks pass does the presenter receive the trimmed values.
                if (EmailLoginDialog.checkEmail(editText_email.getText().toString().trim())) {
                    if (editText_password.getText().toString().trim().length() >= 6
                            && editText_password.getText().toString().trim().length() <= 18) {
                        if (emailLoginPresenter instanceof EmailLoginPresenter) {
                            // True only when the dialog was opened as EMAIL_LOGIN_DIALOG.
                            // EMAIL_BIND and EMAIL_SWITCH pass false.
                            boolean isLoginPageEntry =
                                    dialogType == BaseDialog.DialogTypeEnum.EMAIL_LOGIN_DIALOG;
                            emailLoginPresenter.emailLoginEvent(context, isLoginPageEntry, editText_email.getText().toString().trim(), editText_password.getText().toString().trim());
                        }
                    } else {
                        dealBindOrLoginNotice(false, ResourcesUtil.getMessage("isdk_errormessage_245"));
                    }
                } else {
                    dealBindOrLoginNotice(false, ResourcesUtil.getMessage("isdk_errormessage_242"));
                }
            }
        });
        button_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNotFastClick()) {
                    return;
                }
                LogUtil.d("dialogType:" + dialogType.name());

                // EMAIL_LOGIN_DIALOG opens plain registration and EMAIL_BIND opens registration
                // for binding, both with this dialog as parent and the presenter's callback. Any
                // other type, such as EMAIL_SWITCH, opens nothing, but the dismiss below still
                // runs.
                if (dialogType == BaseDialog.DialogTypeEnum.EMAIL_LOGIN_DIALOG) {
                    new EmailRegOrSetPasswordDialog(context, self_dialog,
                            DialogTypeEnum.EMAIL_REG_DIALOG, emailLoginPresenter.callback);

                } else if (dialogType == BaseDialog.DialogTypeEnum.EMAIL_BIND) {
                    new EmailRegOrSetPasswordDialog(context, self_dialog,
                            DialogTypeEnum.EMAIL_REG_BIND, emailLoginPresenter.callback);
                }
                // Registration dismisses this dialog, while forgot-password and dealGoToRegDialog
                // only hide it, which keeps the Dialog itself undismissed.
                self_dialog.dialog.dismiss();
            }
        });
        textView_forgetPassWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNotFastClick()) {
                    return;
                }
                if (dialogType == BaseDialog.DialogTypeEnum.EMAIL_LOGIN_DIALOG) {
                    new EmailRegOrSetPasswordDialog(context, self_dialog,
                            DialogTypeEnum.EMAIL_SETPASSWORD_DIALOG, emailLoginPresenter.callback);
                } else if (dialogType == BaseDialog.DialogTypeEnum.EMAIL_BIND) {
                    new EmailRegOrSetPasswordDialog(context, self_dialog,
                            DialogTypeEnum.EMAIL_SETPASSWORD_BIND, emailLoginPresenter.callback);
                }
                // hide rather than dismiss leaves the Dialog object undismissed while the
                // set-password dialog is on screen.
                self_dialog.dialog.hide();
            }
        });
        // Shows the check-mark icon when the email field holds a well-formed address.
        editText_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e("TAG", "editText_BindEmail_Email afterTextChanged:" + editable);
                // Text of five characters or fewer, counted before trimming, returns before any
                // check. Shrinking the text to that length leaves the icon in whatever state it
                // last had.
                if (editable == null || editable.length() <= 5) {
                    return;
                }
                Log.e("TAG", "editText_BindEmail_Email afterTextChanged:" + EmailLoginDialog.checkEmail(editable.toString()));
                if (EmailLoginDialog.checkEmail(editable.toString().trim()) &&
                        editText_password.getText().toString().trim().length() >= 0) {
                    imageButton_EmailRight.setVisibility(View.VISIBLE);
                } else {
                    imageButton_EmailRight.setVisibility(View.GONE);
                }
            }
        });
        // The password watcher only controls whether the show/hide eye button is visible. The log
        // calls have no effect on the UI.
        editText_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e("TAG", "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.e("TAG", "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.e("TAG", "afterTextChanged");
                // The eye appears for any non-empty text, spaces included, because this length is
                // not trimmed.
                if (editText_password.getText().length() > 0) {
                    imageButton_passWordShow.setVisibility(View.VISIBLE);
                } else {
                    imageButton_passWordShow.setVisibility(View.GONE);
                }
                if (EmailLoginDialog.checkEmail(editText_email.getText().toString().trim())
                        && editable.toString().trim().length() >= 0) {
                }
            }
        });

        // Toggling does nothing while the trimmed password is empty. Otherwise it flips
        // passWord_show and swaps the icon and the input type together, so all three stay in step.
        imageButton_passWordShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editText_password.getText().toString().trim().length() > 0) {
                    if (passWord_show) {
                        imageButton_passWordShow.setBackgroundResource(ResourcesUtil.getMipmap("icon_eye_close"));
                        editText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passWord_show = false;
                    } else {
                        imageButton_passWordShow.setBackgroundResource(ResourcesUtil.getMipmap("icon_eye_open"));
                        editText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        passWord_show = true;
                    }
                }
            }
        });
    }

    /**
     * Starts false to match the masked input type and closed-eye icon set in initRec. It is not
     * reset when the field is cleared, so the next toggle carries on from the last state.
     */
    private boolean passWord_show = false;

    /**
     * Calls dismiss directly on the calling thread. Unlike dealEmailLogin it does not go through
     * the handler.
     */
    public void dealGoogleLogin() {
        dismiss();

    }

    public void dealFBLogin() {
        dismiss();
    }

    /**
     * Posts dismiss to the handler so it can be called from a non-UI callback.
     */
    public void dealEmailLogin() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }


    /**
     * Opens registration with the email, the account-exists flag and a notice carried over,
     * choosing the plain or bind variant from dialogType. For any other type it opens nothing but
     * still hides this dialog. The whole step runs on the handler's thread.
     */
    public void dealGoToRegDialog(final Context context, final String email, final boolean isAccountExit, final String notice) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialogType == BaseDialog.DialogTypeEnum.EMAIL_LOGIN_DIALOG) {
                    new EmailRegOrSetPasswordDialog(context, self_dialog,
                            DialogTypeEnum.EMAIL_REG_DIALOG,
                            email, isAccountExit, notice,
                            emailLoginPresenter.callback);
                } else if (dialogType == BaseDialog.DialogTypeEnum.EMAIL_BIND) {
                    new EmailRegOrSetPasswordDialog(context, self_dialog,
                            DialogTypeEnum.EMAIL_REG_BIND,
                            email, isAccountExit, notice,
                            emailLoginPresenter.callback);
                }
                self_dialog.dialog.hide();
            }
        });
    }

    /**
     * Calls dismiss on the inherited Dialog field itself, posted to the handler, instead of the
     * dialog-level dismiss used by the other deal* methods.
     */
    public void dealClose() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Both containers are 361x248 units. The inner column is filled header first, then the sign-in
     * block, so the calls below must keep that order.
     */
    @Override
    void initView(Context context) {
        relativeLayout_all = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams_relativeLayout_all =
                new RelativeLayout.LayoutParams((int) (361 * size), (int) (248 * size));
        relativeLayout_all.setLayoutParams(layoutParams_relativeLayout_all);
        relativeLayout_all.setGravity(Gravity.CENTER);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams_linearLayout
                = new LinearLayout.LayoutParams((int) (361 * size), (int) (248 * size));
        linearLayout.setLayoutParams(layoutParams_linearLayout);
        // Bind and switch dialogs get the bg_5 background, and every other type gets bg_2.
        if (dialogType == BaseDialog.DialogTypeEnum.EMAIL_BIND || dialogType == BaseDialog.DialogTypeEnum.EMAIL_SWITCH) {
            linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg_5"));
        } else {
            linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg_2"));
        }

        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // initEvent comes last because it reads views created by the calls before it. initNotice
        // must also run before the banner is added to the layout below.
        initTitleBackClose(context);
        initRec(context);
        initFbOrGoogleLogin(context);
        initNotice(context);
        initEvent(context);

        // Children are drawn in the order they are added, so the banner goes in last and draws
        // over the bottom link strip it shares space with.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams_relativeLayout
                = new RelativeLayout.LayoutParams((int) (361 * size), (int) (248 * size));
        relativeLayout.setLayoutParams(layoutParams_relativeLayout);
        relativeLayout.addView(linearLayout);
        relativeLayout.addView(linearLayout_fbGoogleLogin);
        relativeLayout.addView(linearLayout_Notice);
        relativeLayout_all.addView(relativeLayout);

    }

    /**
     * Builds the 304x165-unit block: the logo on the left and, to its right, a column with the
     * email row, the password row, the two buttons and the forgot-password link.
     */
    void initRec(Context context) {

        LinearLayout linearLayout_root_left = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_linearLayout_root
                = new LinearLayout.LayoutParams((int) (304 * size), (int) (165 * size));
        // Widths add up to the row: a 56-unit logo, an 18-unit margin and a 230-unit column make
        // 304.
        linearLayout_root_left.setLayoutParams(layoutParams_linearLayout_root);
        linearLayout_root_left.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams layoutParams_imageView_logo
                = new LinearLayout.LayoutParams((int) (56 * size), (int) (72 * size));
        layoutParams_imageView_logo.gravity = Gravity.CENTER_VERTICAL;

        imageView.setLayoutParams(layoutParams_imageView_logo);
        String mipmap = "icon_logo";
        // Chooses the logo resource from AccountManager's logoType. Only two types have their own
        // images, and every other type keeps "icon_logo".
        if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.Cyou)) {
            mipmap = "icon_logo_cyou";
        } else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameBox)) {
            mipmap = "icon_logo_gamebox";
        } else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameNuts)) {
            mipmap = "icon_logo";
        }
        imageView.setBackgroundResource(ResourcesUtil.getMipmap(mipmap));
        linearLayout_root_left.addView(imageView);

        LinearLayout linearLayout_login_reg = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_linearLayout
                = new LinearLayout.LayoutParams((int) (230 * size), (int) (165 * size));
        layoutParams_linearLayout.setMargins((int) (18 * size), 0, 0, 0);

        linearLayout_login_reg.setLayoutParams(layoutParams_linearLayout);
        linearLayout_login_reg.setOrientation(LinearLayout.VERTICAL);


        // Email row: a 7-unit margin, a 24-unit icon, a 15-unit gap, a 154-unit field and a
        // 20-unit check icon total 220 of the row's 230 units.
        LinearLayout linearLayout_user = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_linearLayout_user
                = new LinearLayout.LayoutParams((int) (230 * size), (int) (40 * size));

        linearLayout_user.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_user.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_user.setLayoutParams(layoutParams_linearLayout_user);
        linearLayout_user.setBackgroundColor(Color.WHITE);

        ImageView imageView_account = new ImageView(context);
        LinearLayout.LayoutParams layoutParams_imageView_yhm
                = new LinearLayout.LayoutParams((int) (24 * size), (int) (24 * size));
        layoutParams_imageView_yhm.setMargins((int) (7 * size), 0, 0, 0);

        imageView_account.setLayoutParams(layoutParams_imageView_yhm);
        imageView_account.setBackgroundResource(ResourcesUtil.getMipmap("icon_email"));
        linearLayout_user.addView(imageView_account);

        editText_email = new EditText(context);
        LinearLayout.LayoutParams layoutParams_editText_uer
                = new LinearLayout.LayoutParams((int) (154 * size), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_editText_uer.setMargins((int) (15 * size), 0, 0, 0);

        editText_email.setLayoutParams(layoutParams_editText_uer);
        // The font size is also truncated: with fontSize 3, 4.6 * 3 = 13.8 becomes 13.
        editText_email.setTextSize((int) (4.6 * fontSize));
        editText_email.setHint(ResourcesUtil.getMessage("isdk_third_email_login_editText_email"));

        editText_email.setSingleLine();
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to its fullscreen extract
        // editor, for example in landscape, so the dialog stays visible while typing.
        editText_email.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText_email.setBackgroundColor(Color.parseColor("#FFFFFF"));
        linearLayout_user.addView(editText_email);

        imageButton_EmailRight = new ImageButton(context);
        LinearLayout.LayoutParams layoutParams_imageButton_dou
                = new LinearLayout.LayoutParams((int) (20 * size), (int) (15 * size));
        layoutParams_imageButton_dou.gravity = Gravity.CENTER_VERTICAL;

        imageButton_EmailRight.setLayoutParams(layoutParams_imageButton_dou);
        imageButton_EmailRight.setBackgroundResource(ResourcesUtil.getMipmap("icon_right"));
        // Stays hidden until the email watcher finds a valid address.
        imageButton_EmailRight.setVisibility(View.GONE);
        linearLayout_user.addView(imageButton_EmailRight);

        // Password row: a 7-unit margin, a 24-unit icon, a 15-unit gap, a 141-unit field and a
        // 43-unit eye button total exactly 230 units, with a 10-unit gap above the row.
        LinearLayout linearLayout_pass = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_linearLayout_pass
                = new LinearLayout.LayoutParams((int) (230 * size), (int) (40 * size));
        layoutParams_linearLayout_pass.setMargins(0, (int) (10 * size), 0, 0);

        linearLayout_pass.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout_pass.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_pass.setLayoutParams(layoutParams_linearLayout_pass);
        linearLayout_pass.setBackgroundColor(Color.WHITE);

        ImageView imageView_password = new ImageView(context);
        LinearLayout.LayoutParams layoutParams_imageView_password_icon
                = new LinearLayout.LayoutParams((int) (24 * size), (int) (24 * size));
        layoutParams_imageView_password_icon.setMargins((int) (7 * size), 0, 0, 0);

        imageView_password.setLayoutParams(layoutParams_imageView_password_icon);
        imageView_password.setBackgroundResource(ResourcesUtil.getMipmap("icon_password"));
        linearLayout_pass.addView(imageView_password);

        editText_password = new EditText(context);
        LinearLayout.LayoutParams layoutParams_editText_password
                = new LinearLayout.LayoutParams((int) (141 * size), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_editText_password.setMargins((int) (15 * size), 0, 0, 0);

        editText_password.setLayoutParams(layoutParams_editText_password);
        editText_password.setHint(ResourcesUtil.getMessage("isdk_third_email_login_editText_password"));
        editText_password.setTextSize((int) (4.6 * fontSize));
        editText_password.setSingleLine();
        editText_password.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText_password.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Starts masked. The eye toggle later switches between this type and the visible-password
        // variation.
        editText_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        linearLayout_pass.addView(editText_password);

        imageButton_passWordShow = new ImageButton(context);
        LinearLayout.LayoutParams layoutParams_imageButton_password
                = new LinearLayout.LayoutParams((int) (43 * size), (int) (40 * size));
        layoutParams_imageButton_dou.gravity = Gravity.CENTER_VERTICAL;

        imageButton_passWordShow.setLayoutParams(layoutParams_imageButton_password);
        imageButton_passWordShow.setBackgroundResource(ResourcesUtil.getMipmap("icon_eye_close"));
        imageButton_passWordShow.setVisibility(View.GONE);
        linearLayout_pass.addView(imageButton_passWordShow);

        // The two 110-unit buttons are pinned to the left and right edges of the 235-unit row,
        // which leaves a 15-unit gap between them.
        RelativeLayout relativeLayout_button = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams_relativeLayout_button
                = new RelativeLayout.LayoutParams((int) (235 * size), (int) (30 * size));
        layoutParams_relativeLayout_button.setMargins(0, (int) (23 * size), 0, 0);

        relativeLayout_button.setLayoutParams(layoutParams_relativeLayout_button);

        button_login = new Button(context);
        RelativeLayout.LayoutParams layoutParams_button_enter
                = new RelativeLayout.LayoutParams((int) (110 * size), (int) (30 * size));
        layoutParams_button_enter.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        button_login.setLayoutParams(layoutParams_button_enter);
        button_login.setTextSize((int) (4 * fontSize));
        button_login.setText(ResourcesUtil.getMessage("isdk_third_email_login_button_login"));
        button_login.setTextColor(Color.parseColor("#FFFFFF"));
        button_login.setBackgroundResource(ResourcesUtil.getMipmap("but_login"));
        button_login.setPadding(0, 0, 0, 0);

        button_reg = new Button(context);
        RelativeLayout.LayoutParams LayoutParams_button_reg
                = new RelativeLayout.LayoutParams((int) (110 * size), (int) (30 * size));
        LayoutParams_button_reg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        button_reg.setLayoutParams(LayoutParams_button_reg);
        button_reg.setTextSize((int) (4 * fontSize));
        button_reg.setText(ResourcesUtil.getMessage("isdk_third_email_login_button_register"));
        button_reg.setTextColor(Color.parseColor("#FFFFFF"));
        button_reg.setBackgroundResource(ResourcesUtil.getMipmap("but_logon"));
        button_reg.setPadding(0, 0, 0, 0);

        relativeLayout_button.addView(button_login);
        relativeLayout_button.addView(button_reg);

        textView_forgetPassWord = new TextView(context);
        textView_forgetPassWord.setTextColor(Color.parseColor("#FFFFFF"));
        textView_forgetPassWord.setText(ResourcesUtil.getMessage("isdk_third_email_login_forgetpassword"));
        textView_forgetPassWord.setTextSize((int) (4 * fontSize));
        // Draws the forgot-password text underlined so it reads as a link.
        textView_forgetPassWord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        LinearLayout.LayoutParams layoutParams_textView_forgetPassWord
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams_textView_forgetPassWord.setMargins(0, (int) (8 * size), 0, 0);
        textView_forgetPassWord.setLayoutParams(layoutParams_textView_forgetPassWord);


        // Vertical order in the column: email, password, buttons, then the forgot-password link.
        // The heights, 40 + 10 + 40 + 23 + 30 + 8 plus the link text, fit inside the 165-unit
        // column.
        linearLayout_login_reg.addView(linearLayout_user);
        linearLayout_login_reg.addView(linearLayout_pass);
        linearLayout_login_reg.addView(relativeLayout_button);
        linearLayout_login_reg.addView(textView_forgetPassWord);
        linearLayout_root_left.addView(linearLayout_login_reg);
        // Appended after the header that initTitleBackClose added, which is why initView calls
        // that method first.
        linearLayout.addView(linearLayout_root_left);
    }
}
