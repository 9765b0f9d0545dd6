/*
 * Shows a dialog that lists the email accounts held by an EmailSwitchPresenter. From it the user
 * can pick one, delete one after a confirmation, or open the email login dialog instead. The
 * constructor creates the presenter first and builds the view only when the presenter's account
 * list is non-empty; otherwise it dismisses itself and hands over to EmailLoginDialog through
 * switchWithoutAccount. initView builds the layout in a fixed order: title bar, account rows with
 * the other-login link, click events, then the notice bar that overlays the bottom edge. The
 * presenter receives this dialog, and dealBindOrLoginNotice and dealClose both post their work to
 * a Handler bound to the thread that constructed the dialog.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.model.ISDK_AccountInfo;
import com.ixraro.cyisdk.account.ui_manager.presenter.EmailSwitchPresenter;
import com.ixraro.cyisdk.account.ui_manager.util.AnimationUtils;
import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.core.callback.ISDKCallback;
import com.ixraro.cyisdk.core.exception.ISDKException;
import com.ixraro.cyisdk.core.utils.LogUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;
import com.ixraro.cyisdk.mbi.manager.MBILogManager;

import java.util.List;

/**
 * 历史邮箱切换窗口.
 */
public class EmailSwitchHistoryDialog extends BaseDialog {
    /**
     * Created in the constructor before any view is built. It supplies the accountInfos list that
     * decides which screen appears, the localAccountSize counter used when a row is deleted, and
     * the click handlers for each row.
     */
    private EmailSwitchPresenter emailSwitchPresenters;
    /**
     * Vertical column holding the title bar, the account list and the other-login link. It is
     * assigned in initView before the helper methods add children to it, so those helpers must not
     * run earlier.
     */
    LinearLayout linearLayout;
    /**
     * Assigned in initTextViewAnother and given its listener in the dialog's initEvent, so it
     * stays null until initRec has run.
     */
    TextView textView_switchAnother;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the dialog. Every
     * Runnable posted through it therefore runs on that thread, whichever thread calls
     * dealBindOrLoginNotice or dealClose.
     */
    Handler handler = new Handler();

    /**
     * 初始化.
     *
     * @param context
     */
    public EmailSwitchHistoryDialog(Context context, BaseDialog parent_dialog, ISDKCallback callback) {
        super(context, null);
        this.callback = callback;
        // The presenter must exist before the check below, because that check reads its
        // accountInfos list; it also receives this dialog as an argument.
        emailSwitchPresenters = new EmailSwitchPresenter(context, this, callback);
        this.parent_dialog = parent_dialog;
        // switchWithoutAccount and the click listeners dismiss through self_dialog, so it must be
        // set before either can run.
        self_dialog = this;                                      //自己
        // dialogType is logged before the branch below assigns EMAIL_HISTORY, so the log shows
        // whatever value the base constructor left.
        if (parent_dialog != null) LogUtil.d(
                "Create EmailSwitchHistoryDialog baseDialgo:" + parent_dialog.dialogType + " ,dialogType:" + dialogType);
        else LogUtil.d("Create EmailSwitchHistoryDialog dialogType:" + dialogType);
        // Only a non-empty account list builds this dialog's view; a null list or a size of zero
        // goes straight to the email login screen.
        if (emailSwitchPresenters != null && emailSwitchPresenters.accountInfos != null && emailSwitchPresenters.accountInfos.size() > 0) {
            dialogType = DialogTypeEnum.EMAIL_HISTORY;
            initView(context);
            // relativeLayout_all is the root that initView creates, so this call has to come after
            // initView.
            dialog.getWindow().setContentView(relativeLayout_all);
        } else {
            switchWithoutAccount(context);
        }
    }

    /**
     * Builds the hidden status bar that dealBindOrLoginNotice later recolours and shows. It is 354
     * by 44 units scaled by size and pinned to the bottom of its RelativeLayout parent, so it
     * overlays the lower edge of the content column.
     */
    private void initNotice(Context context) {
        linearLayout_Notice = new LinearLayout(context);
        RelativeLayout.LayoutParams NoticeLayoutParams = new RelativeLayout.LayoutParams((int) (354 * size), (int) (44 * size));
        NoticeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        textView_BindOrLogin_Notice = new TextView(context);
        textView_BindOrLogin_Notice.setGravity(Gravity.CENTER);
        textView_BindOrLogin_Notice.setTextColor(Color.parseColor("#FFFFFF"));
        // The scaled size is truncated to an int before use, so with fontSize 2.5 the text size is
        // 12, not 12.5.
        textView_BindOrLogin_Notice.setTextSize((int) (5 * fontSize));

        gradientDrawable_linearLayout_Notice = new GradientDrawable();
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left. The
        // top corners stay square and only the bottom two are rounded by 20 pixels.
        gradientDrawable_linearLayout_Notice.setCornerRadii(
                new float[]{0, 0, 0, 0, 20, 20, 20, 20});
        // This red is only the starting fill; each notice call replaces it with green or another
        // red before showing the bar.
        gradientDrawable_linearLayout_Notice.setColor(Color.RED);
        // View.setBackground exists only from API 16, so on older devices the bar gets no rounded
        // background.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            linearLayout_Notice.setBackground(gradientDrawable_linearLayout_Notice);

        linearLayout_Notice.setLayoutParams(NoticeLayoutParams);
        linearLayout_Notice.addView(textView_BindOrLogin_Notice);
        linearLayout_Notice.setGravity(Gravity.CENTER);
        // GONE keeps the bar out of layout until AnimationUtils shows it.
        linearLayout_Notice.setVisibility(View.GONE);
    }

    /**
     * 标题关闭按钮栏.
     */
    private void initTitleBackClose(Context context) {
        //标题关闭按钮
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // The row is 354 units wide, the same width as the content column, and every dimension is
        // multiplied by size so the whole layout scales together.
        RelativeLayout.LayoutParams RelativeLayoutParams = new RelativeLayout.LayoutParams((int) (354 * size), (int) (23 * size));
        relativeLayout.setLayoutParams(RelativeLayoutParams);

        imageButton_back = new ImageButton(context);
        RelativeLayoutParams = new RelativeLayout.LayoutParams((int) (30 * size), (int) (30 * size));
        RelativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageButton_back.setBackgroundResource(ResourcesUtil.getMipmap("icon_back"));
        imageButton_back.setLayoutParams(RelativeLayoutParams);

        imageButton_colse = new ImageButton(context);
        RelativeLayoutParams = new RelativeLayout.LayoutParams((int) (30 * size), (int) (30 * size));
        RelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageButton_colse.setBackgroundResource(ResourcesUtil.getMipmap("close"));
        imageButton_colse.setLayoutParams(RelativeLayoutParams);

        // The row is appended as the first child of linearLayout, so initView must assign
        // linearLayout before calling this method.
        relativeLayout.addView(imageButton_back);
        linearLayout.addView(relativeLayout);
    }

    /**
     * 没有账号的时候跳转到账号登陆界面.
     *
     * @param context
     */
    private void switchWithoutAccount(Context context) {
        // The current dialog is dismissed in both cases. When the parent is already an
        // EmailLoginDialog, no new login dialog is opened and the method returns here.
        self_dialog.dialog.dismiss();
        if (parent_dialog != null && parent_dialog instanceof EmailLoginDialog) return;
        // Otherwise the new login dialog receives this dialog's own parent as its parent, not this
        // dialog.
        new EmailLoginDialog(context, parent_dialog, DialogTypeEnum.EMAIL_LOGIN_DIALOG, callback);
    }

    @Override
    void Destroy() {
        super.Destroy();
    }

    /**
     * Shows a notice in the bottom bar with the given text, green #3AAA4B on success and #DE262B
     * otherwise. The work is posted to handler, so it runs on the constructing thread. It uses the
     * notice views that only initView creates, so the history screen must have been built first.
     */
    public void dealBindOrLoginNotice(final Context context, final boolean isSuccess, final String notice) {
        if (isSuccess)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#3AAA4B"));
                    textView_BindOrLogin_Notice.setText(notice);
                    // Show and hide are requested together in one Runnable with the values 1000
                    // and 5000, so how long the notice stays visible depends entirely on how
                    // AnimationUtils treats those values.
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice,
                            AnimationUtils.AnimationState.STATE_SHOW, 1000L);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice,
                            AnimationUtils.AnimationState.STATE_HIDDEN, 5000L);
                }
            });
        else
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Same steps as the success branch; only the fill colour differs.
                    gradientDrawable_linearLayout_Notice.setColor(Color.parseColor("#DE262B"));
                    textView_BindOrLogin_Notice.setText(notice);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice,
                            AnimationUtils.AnimationState.STATE_SHOW, 1000L);
                    AnimationUtils.showAndHiddenAnimation(linearLayout_Notice,
                            AnimationUtils.AnimationState.STATE_HIDDEN, 5000L);
                }
            });
    }

    public void dealClose() {
        // Dismissal is posted rather than done inline, so a caller on another thread still touches
        // the dialog only on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        });
    }

    /**
     * 事件初始化.
     *
     * @param context 上下文
     */
    @Override
    protected void initEvent(final Context context) {
        // The base events are set up first. The listener below needs textView_switchAnother, which
        // exists only because initView calls initRec, and through it initTextViewAnother, before
        // this method.
        super.initEvent(context);
        textView_switchAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isNotFastClick returns false, the tap is ignored and nothing is logged or
                // opened.
                if (!isNotFastClick()) return;
                MBILogManager.printPageButLog(
                        context, "emai_login", "another_email", "", "-1");
                // The login dialog is created with this dialog as its parent before this one is
                // dismissed.
                new EmailLoginDialog(context, self_dialog, DialogTypeEnum.EMAIL_LOGIN_DIALOG, callback);
                self_dialog.dialog.dismiss();
            }
        });
    }

    /**
     * The empty body means the base version never runs for this dialog, so nothing it would build
     * is added here.
     */
    @Override
    void initLinearLayout_DownInfo(Context context) {
    }

    /**
     * 设置账号信息
     *
     * @param context
     */
    void initRec(Context context) {
        // Builds a 313-unit-wide row: the logo on the left and, to its right, a column with the
        // title and a scrolling list of account rows. It ends by appending the other-login link,
        // so textView_switchAnother exists once this method returns.
        LinearLayout linearLayout_base = new LinearLayout(context);
        linearLayout_base.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (313 * size), (int) (141 * size)));
        linearLayout_base.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView_logo = new ImageView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (56 * size), (int) (72 * size));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageView_logo.setLayoutParams(layoutParams);
        int logoId = 0;
        // The logo follows AccountManager's logoType. Cyou and GameBox have their own icons, while
        // GameNuts and every other value share icon_logo.
        if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.Cyou)) {
            logoId = ResourcesUtil.getMipmap("icon_logo_cyou");
        } else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameNuts)) {
            logoId = ResourcesUtil.getMipmap("icon_logo");
        } else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameBox)) {
            logoId = ResourcesUtil.getMipmap("icon_logo_gamebox");
        } else {
            logoId = ResourcesUtil.getMipmap("icon_logo");
        }
        imageView_logo.setBackgroundResource(logoId);
        linearLayout_base.addView(imageView_logo);

        LinearLayout linearLayout_other = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                (int) (234 * size), (int) (141 * size));

        // With the 56-unit logo and this 24-unit left margin, the 234-unit column starts 80 units
        // from the row's left edge.
        layoutParams2.setMargins((int) (24 * size), 0, 0, 0);
        linearLayout_other.setLayoutParams(layoutParams2);
        linearLayout_other.setOrientation(LinearLayout.VERTICAL);
        linearLayout_other.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView textView_title = new TextView(context);
        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView_title.setLayoutParams(tvLayoutParams);
        textView_title.setText(ResourcesUtil.getString("isdk_third_loginhistory_title"));
        textView_title.setTextColor(Color.parseColor("#FFFFFF"));
        textView_title.setTextSize((int) (4 * fontSize));

        LinearLayout linearLayout_item = new LinearLayout(context);
        linearLayout_item.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (234 * size), (int) (110 * size)));
        linearLayout_item.setOrientation(LinearLayout.VERTICAL);
        linearLayout_item.setGravity(Gravity.CENTER_HORIZONTAL);

        // If the list is missing or empty, the dialog is dismissed and login is opened, but the
        // rest of this method still runs and builds the remaining views.
        if (emailSwitchPresenters != null && emailSwitchPresenters.accountInfos != null &&
                emailSwitchPresenters.accountInfos.size() > 0) {

            // Each account becomes one MyEmailRec, in list order. Each row takes 44 units of
            // height, its 34-unit box plus a 10-unit top margin, inside the 110-unit item column.
            MyEmailRec[] myUserNameRec = new MyEmailRec[emailSwitchPresenters.accountInfos.size()];          //账号条目
            for (int i = 0; i < myUserNameRec.length; i++) {                                     //账号条目
                myUserNameRec[i] = new MyEmailRec(
                        context, emailSwitchPresenters.accountInfos.get(i).getEmailName());       //获得email
                linearLayout_item.addView(myUserNameRec[i].linearLayout_EmailRec);
            }
        } else {
            //没有历史邮箱时跳转邮箱登录
            switchWithoutAccount(context);
        }

        ScrollView scrollView = new ScrollView(context);
        // The 12-unit top padding separates the list from the title above it.
        scrollView.setPadding(0, (int) (12 * size), 0, 0);
        scrollView.addView(linearLayout_item);
        linearLayout_other.addView(textView_title);
        linearLayout_other.addView(scrollView);
        linearLayout_base.addView(linearLayout_other);

        linearLayout.addView(linearLayout_base);
        initTextViewAnother(context);
    }

    /**
     * 另一个登录.
     *
     * @param context
     */
    void initTextViewAnother(Context context) {
        // Appended last to linearLayout, so the link sits below the account list, centred in a
        // 46-unit-high row.
        LinearLayout linearLayout_AnotherBack = new LinearLayout(context);          //Another back.
        linearLayout_AnotherBack.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (354 * size), (int) (46 * size)));
        linearLayout_AnotherBack.setGravity(Gravity.CENTER);

        textView_switchAnother = new TextView(context);          //another email login
        textView_switchAnother.setText(
                ResourcesUtil.getString("isdk_third_loginhistory_login_another"));
        textView_switchAnother.setTextColor(Color.parseColor("#FFFFFF"));
        // With fontSize 3 the size is the int of 13.8, which is 13.
        textView_switchAnother.setTextSize((int) (4.6 * fontSize));
        textView_switchAnother.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);      //线下划线

        linearLayout_AnotherBack.addView(textView_switchAnother);
        linearLayout.addView(linearLayout_AnotherBack);
    }

    /**
     * 界面初始化.
     *
     * @param context 上下文
     */
    @Override
    void initView(Context context) {
        // Builds the 354 by 210 layout tree whose root, relativeLayout_all, the constructor
        // installs as the window content.
        relativeLayout_all = new RelativeLayout(context);
        RelativeLayout.LayoutParams RelativeLayoutParams = new RelativeLayout.LayoutParams((int) (size * 354), (int) (size * 210));
        relativeLayout_all.setLayoutParams(RelativeLayoutParams);
        relativeLayout_all.setGravity(Gravity.CENTER);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (size * 354), (int) (size * 210)));

        // linearLayout must exist before the helper calls below, because each of them appends its
        // views to it.
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (size * 354), (int) (size * 210)));
        linearLayout.setBackgroundResource(ResourcesUtil.getMipmap("bg"));
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Order matters: initRec creates textView_switchAnother, which initEvent then uses, and
        // initNotice must create linearLayout_Notice before it is added below.
        initTitleBackClose(context);                                 //标题关闭按钮栏.
        initRec(context);                                            //初始化历史邮箱列表.
        initEvent(context);
        initNotice(context);
        relativeLayout.addView(linearLayout);
        // Added after the content column, so the notice bar draws over the column's bottom edge
        // instead of pushing it aside.
        relativeLayout.addView(linearLayout_Notice);
        relativeLayout_all.addView(relativeLayout);
    }

    /**
     * 历史账号框.
     */
    class MyEmailRec {
        /**
         * One row per stored email. The row and its text view each get a rounded drawable with
         * radius 20; only the text view's drawable is given a fill colour.
         */
        LinearLayout linearLayout_EmailRec;
        ImageButton imageButton_Del;
        GradientDrawable gradientDrawable_linearLayout_EmailRec;

        TextView textView_EmailRec;
        GradientDrawable gradientDrawable_textView_EmailRec;

        public MyEmailRec(final Context context, String username) {
            // The widths fit the 234-unit row: 177 for the email, an 18-unit margin and a 24-unit
            // delete button, 219 in all, leaving 15 units spare.
            linearLayout_EmailRec = new LinearLayout(context);
            linearLayout_EmailRec.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams LinearLayoutParams = new LinearLayout.LayoutParams(
                    (int) (234 * size), (int) (34 * size));
            LinearLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            LinearLayoutParams.topMargin = (int) (10 * size);
            linearLayout_EmailRec.setLayoutParams(LinearLayoutParams);

            gradientDrawable_linearLayout_EmailRec = new GradientDrawable();
            gradientDrawable_linearLayout_EmailRec.setCornerRadius(20);
            // setBackground needs API 16, so on earlier versions the rounded shapes are not
            // applied.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                linearLayout_EmailRec.setBackground(gradientDrawable_linearLayout_EmailRec);

            textView_EmailRec = new TextView(context);          //email TextView
            LinearLayout.LayoutParams TextViewLayoutParams = new LinearLayout.LayoutParams(
                    (int) (177 * size), (int) (34 * size));
            textView_EmailRec.setLayoutParams(TextViewLayoutParams);
            textView_EmailRec.setTextColor(Color.parseColor("#757575"));
            textView_EmailRec.setTextSize((int) (5 * fontSize));
            textView_EmailRec.setText(username);
            textView_EmailRec.setGravity(Gravity.CENTER_VERTICAL);
            textView_EmailRec.setPadding((int) (10 * size), 0, 0, 0);

            gradientDrawable_textView_EmailRec = new GradientDrawable();
            gradientDrawable_textView_EmailRec.setCornerRadius(20);
            gradientDrawable_textView_EmailRec.setColor(Color.parseColor("#FDFDFD"));
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                textView_EmailRec.setBackground(gradientDrawable_textView_EmailRec);

            linearLayout_EmailRec.addView(textView_EmailRec);//添加邮箱

            imageButton_Del = new ImageButton(context);//删除按钮
            LinearLayout.LayoutParams ImageButtonLayoutParams = new LinearLayout.LayoutParams(
                    (int) (24 * size), (int) (24 * size));
            ImageButtonLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            ImageButtonLayoutParams.leftMargin = (int) (18 * size);
            imageButton_Del.setLayoutParams(ImageButtonLayoutParams);
            imageButton_Del.setBackgroundResource(ResourcesUtil.getMipmap("icon_delete"));  //设置图标
            linearLayout_EmailRec.addView(imageButton_Del);
            // Called last because both listeners reference imageButton_Del and textView_EmailRec,
            // which must already be assigned. This is MyEmailRec's own initEvent, not the
            // dialog's.
            initEvent(context);
        }

        /**
         * 删除按钮和邮箱条目的点击事件.
         *
         * @param context 上下文
         */
        void initEvent(final Context context) {
            // The delete button asks for confirmation through a WarningDialog; the deletion steps
            // run only in its onSuccess callback.
            imageButton_Del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isNotFastClick()) return;
                    MBILogManager.printPageButLog(
                            context, "emai_login", "delete", textView_EmailRec.getText().toString().trim(), "-1");
                    new WarningDialog(context,
                            ResourcesUtil.getMessage("isdk_warning_title"),
                            ResourcesUtil.getMessage("isdk_warning_delete_notice_message"),
                            ResourcesUtil.getMessage("isdk_warning_delete_ok"),
                            ResourcesUtil.getMessage("isdk_warning_delete_cancel"),
                            new NewAccountCallback() {
                                @Override
                                public void onSuccess(int operation, String notice) {
                                    MBILogManager.printPageButLog(
                                            context, "history", "sure", textView_EmailRec.getText().toString().trim(), "-1");
                                    // The row is only hidden, not detached, and whether any
                                    // account remains is decided by localAccountSize, not by the
                                    // number of rows. For example, with localAccountSize 2,
                                    // deleting one row leaves 1; deleting the next takes the else
                                    // branch and switches to email login.
                                    linearLayout_EmailRec.setVisibility(View.GONE);
                                    //判断，如果是最后一个了删除以后跳转到登录界面.
                                    if (emailSwitchPresenters.localAccountSize > 1)
                                        emailSwitchPresenters.localAccountSize -= 1;
                                    else {
                                        //跳转登录界面.
                                        switchWithoutAccount(context);
                                    }
                                    // clickDelEmail runs in both branches, so the presenter is
                                    // told of the deletion even after the dialog has been
                                    // dismissed for the switch to login. It receives the shown
                                    // email trimmed of surrounding spaces.
                                    emailSwitchPresenters.clickDelEmail(context, textView_EmailRec.getText().toString().trim());
                                }

                                @Override
                                public void onError(ISDKException e) {
                                    // Cancelling only logs the event; the row stays visible and
                                    // the count is unchanged.
                                    MBILogManager.printPageButLog(
                                            context, "history", "cancel", textView_EmailRec.getText().toString().trim(), "-1");
                                }
                            });
                }
            });

            textView_EmailRec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isNotFastClick()) return;
                    // Tapping an email hands its trimmed text to the presenter's clickEmailEvent,
                    // and the dialog does nothing else here.
                    emailSwitchPresenters.clickEmailEvent(context, textView_EmailRec.getText().toString().trim());
                }
            });
        }
    }
}
