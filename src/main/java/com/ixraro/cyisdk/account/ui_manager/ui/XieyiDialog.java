/*
 * Shows a full-screen dialog that fetches a text through XieyiPresenter for a given type and
 * language and displays it in a scrolling area under a logo, with a close button at the top. The
 * constructor reads scale and orientation from ScreenUtil, shows the dialog, creates the presenter
 * with this dialog, builds the views, starts the request and then sets the window content. Until a
 * result arrives only a progress spinner is visible. dealShowXieyi, posting to the thread that
 * created the dialog, hides the spinner and reveals either the fetched text or an error message.
 * Portrait and landscape use separate base sizes throughout.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixraro.cyisdk.account.manager.AccountManager;
import com.ixraro.cyisdk.account.ui_manager.presenter.XieyiPresenter;
import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.account.ui_manager.util.ScreenUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;

public class XieyiDialog {

	/**
	 * Scale factor from ScreenUtil.getSize(context, true); every base dimension is multiplied by
	 * it and truncated, e.g. 640 * 1.25 = 800.
	 */
	protected float size;
	protected float fontSize;
	private Dialog dialog;
	private NewAccountCallback callback;

	private LinearLayout linearLayout_all;
	private RelativeLayout relativeLayout_all;
	private TextView textView_Message;
	private ImageButton imageButton_Title;
	ScrollView scrollView_xieyi;
	TextView textView_xieyi;
	ProgressBar progressBar_xieyi;
	private ImageButton imageButton_close;
	LinearLayout linearLayout_xieyiall;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the dialog; dealShowXieyi posts its view updates here.
	 */
	Handler handler = new Handler();
	XieyiPresenter xieyiPresenter;
	/**
	 * Chooses between the portrait (360 by 640 base) and landscape (640 by 360 base) sizes in
	 * initView.
	 */
	boolean isVertical = false;

	public XieyiDialog(Context context, String type, String language,
			NewAccountCallback callback) {
		this.callback = callback;
		size = ScreenUtil.getSize(context, true);
		fontSize = ScreenUtil.getFontSize(context);
		isVertical = ScreenUtil.isVertical(context);
		dialog = new Dialog(context,
				ResourcesUtil.getStyle("Dialog_Fullscreen")); // 创建一个全屏界面
		dialog.show();
		Window window = dialog.getWindow();
		xieyiPresenter = new XieyiPresenter(context, this);
		initView(context);
		// The request starts only after initView, so the views that dealShowXieyi updates already
		// exist when a result comes back.
		startGetXieyi(context, type, language);
		window.setContentView(relativeLayout_all);

		w = (int) ScreenUtil.getWidth(context);
		h = (int) ScreenUtil.getHeight(context);
		System.out.println("是不是竖屏1：" + isVertical);
	}

	/**
	 * Closing only dismisses the dialog.
	 */
	private void initEvent(Context context) {
		imageButton_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		textView_xieyi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				textView_xieyi.getText().length();
			}
		});
	}

	int w, h;

	@SuppressLint("NewApi")
	private void initView(Context context) {
		relativeLayout_all = new RelativeLayout(context);
		relativeLayout_all.setGravity(Gravity.CENTER);

		linearLayout_all = new LinearLayout(context);
		System.out.println("是不是竖屏2：" + isVertical);
		// Portrait panel is 360 wide and 640 tall in base units, landscape the reverse.
		if (isVertical) {
			linearLayout_all.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (360 * size), (int) (640 * size))); // 设置总包的大小
		} else {
			linearLayout_all.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (640 * size), (int) (360 * size))); // 设置总包的大小
		}
		linearLayout_all.setOrientation(LinearLayout.VERTICAL); // 设置总包的方向
		linearLayout_all.setBackgroundResource(ResourcesUtil
				.getMipmap("bg_4"));
		// 最上部包
		LinearLayout linearLayout_top = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = null;
		if (isVertical) {
			layoutParams = new LinearLayout.LayoutParams((int) (360 * size),
					(int) (50 * size));
		} else {
			layoutParams = new LinearLayout.LayoutParams((int) (640 * size),
					(int) (29 * size));
		}
		linearLayout_top.setLayoutParams(layoutParams);
		imageButton_close = new ImageButton(context);
		LinearLayout.LayoutParams layoutParamsClose = null;
		if (isVertical) {
			layoutParamsClose = new LinearLayout.LayoutParams(
					(int) (44 * size), (int) (45 * size));
			// The left margin pushes the close button to the right edge: portrait 310 + 44 = 354
			// of 360 units, landscape 588 + 24 = 612 of 640.
			layoutParamsClose.setMargins((int) (310 * size), (int) (5 * size),
					0, 0);
		} else {
			layoutParamsClose = new LinearLayout.LayoutParams(
					(int) (24 * size), (int) (25 * size));
			layoutParamsClose.setMargins((int) (588 * size), (int) (3 * size),
					0, 0);
		}

		imageButton_close.setBackgroundResource(ResourcesUtil
				.getMipmap("close"));
		imageButton_close.setLayoutParams(layoutParamsClose);
		linearLayout_top.addView(imageButton_close);
		// 内容包
		LinearLayout linearLayout_other = new LinearLayout(context);
		LinearLayout.LayoutParams LinearLayout_otherParams = null;
		if (isVertical) {
			LinearLayout_otherParams = new LinearLayout.LayoutParams(
					(int) (350 * size), (int) (580 * size)); // 设置总包的大小
		} else {
			LinearLayout_otherParams = new LinearLayout.LayoutParams(
					(int) (610 * size), (int) (321 * size)); // 设置总包的大小
		}

		linearLayout_other.setOrientation(LinearLayout.VERTICAL); // 设置总包的方向
		linearLayout_other.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout_otherParams.gravity = Gravity.CENTER_HORIZONTAL;
		linearLayout_other.setLayoutParams(LinearLayout_otherParams);

		// 标题包
		LinearLayout linearLayout_title = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayout_titleParams = null;
		if (isVertical) {
			linearLayout_titleParams = new LinearLayout.LayoutParams(
					(int) (350 * size), (int) (59 * size)); // 设置总包的大小
			linearLayout_titleParams.setMargins(0, (int) (20 * size), 0, 0);
		} else {
			linearLayout_titleParams = new LinearLayout.LayoutParams(
					(int) (610 * size), (int) (59 * size)); // 设置总包的大小
			linearLayout_titleParams.setMargins(0, (int) (30 * size), 0, 0);
		}
		linearLayout_title.setLayoutParams(linearLayout_titleParams);
		linearLayout_title.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout_title.setOrientation(LinearLayout.HORIZONTAL); // 设置总包的方向
		imageButton_Title = new ImageButton(context);
		LinearLayout.LayoutParams LinearLayout_title = new LinearLayout.LayoutParams(
				(int) (55 * size), (int) (59 * size)); // 设置标题包的大小
		LinearLayout_title.gravity = Gravity.CENTER_HORIZONTAL;
		imageButton_Title.setLayoutParams(LinearLayout_title);
		// Logo is picked from AccountManager's current logoType: Cyou and GameBox have their own
		// images, and any other type uses the default icon.
		if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.Cyou)) {
			imageButton_Title.setBackgroundResource(ResourcesUtil
					.getMipmap("icon_logo_cyou"));
		} else if (AccountManager.getInstance().logoType.equals(AccountManager.LogoType.GameBox)) {
			imageButton_Title.setBackgroundResource(ResourcesUtil
					.getMipmap("icon_logo_gamebox"));
		} else {
			imageButton_Title.setBackgroundResource(ResourcesUtil
					.getMipmap("icon_logo"));
		}
		linearLayout_title.addView(imageButton_Title);
		linearLayout_other.addView(linearLayout_title);
		linearLayout_xieyiall = new LinearLayout(context);

		LinearLayout.LayoutParams linearLayout_xieyiallParams = null;
		if (isVertical) {
			linearLayout_xieyiallParams = new LinearLayout.LayoutParams(
					(int) (350 * size), (int) (490 * size)); // 设置总包的大小
			linearLayout_xieyiallParams.topMargin = (int) (21 * size);
		} else {
			linearLayout_xieyiallParams = new LinearLayout.LayoutParams(
					(int) (610 * size), (int) (249 * size)); // 设置总包的大小
			linearLayout_xieyiallParams.topMargin = (int) (21 * size);
		}

		linearLayout_xieyiall.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout_xieyiall.setOrientation(LinearLayout.HORIZONTAL); // 设置总包的方向
		linearLayout_xieyiall.setLayoutParams(linearLayout_xieyiallParams);

		// Inner column holding the text; it is 10 (portrait) or 30 (landscape) units narrower than
		// its container, and its height wraps the text so the ScrollView has something taller than
		// itself to scroll.
		LinearLayout linearLayout_xieyi = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayout_xieyiParams = null;
		if (isVertical) {
			linearLayout_xieyiParams = new LinearLayout.LayoutParams(
					(int) (340 * size), LayoutParams.WRAP_CONTENT);
		} else {
			linearLayout_xieyiParams = new LinearLayout.LayoutParams(
					(int) (580 * size), LayoutParams.WRAP_CONTENT);
		}

		linearLayout_xieyi.setLayoutParams(linearLayout_xieyiParams);
		// 协议
		textView_xieyi = new TextView(context);
		textView_xieyi.setTextColor(Color.parseColor("#000000"));
		textView_xieyi.setTextSize((int) (fontSize * 4));
		// Placeholder text; it stays hidden because the ScrollView and its container start GONE,
		// and dealShowXieyi replaces it before showing them.
		textView_xieyi.setText(ResourcesUtil.getMessage("xieyi"));
		textView_xieyi.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout_xieyi.addView(textView_xieyi);

		scrollView_xieyi = new ScrollView(context);
		scrollView_xieyi.addView(linearLayout_xieyi);
		scrollView_xieyi.setVisibility(View.GONE);

		linearLayout_xieyiall.addView(scrollView_xieyi);

		// The spinner is the only visible content while loading; it sits below the text container
		// in linearLayout_other.
		progressBar_xieyi = new ProgressBar(context);
		LinearLayout.LayoutParams layoutParamsProgressBar = new LinearLayout.LayoutParams(
				(int) (100 * size), (int) (100 * size));
		progressBar_xieyi.setLayoutParams(layoutParamsProgressBar);

		linearLayout_other.addView(linearLayout_xieyiall);
		// GONE makes the hidden container take no space, so the spinner sits right under the logo
		// while loading.
		linearLayout_xieyiall.setVisibility(View.GONE);
		linearLayout_other.addView(progressBar_xieyi);
		linearLayout_all.addView(linearLayout_top);
		linearLayout_all.addView(linearLayout_other);

		relativeLayout_all.addView(linearLayout_all);

		initEvent(context);
	}

	/**
	 * Both branches post to the handler so views change only on the dialog's thread. The fetched
	 * text is shown only when isOk is true and xieyi is non-null; for example isOk true with a
	 * null xieyi still shows the error message. Either way the same containers become visible.
	 */
	public void dealShowXieyi(Context context, boolean isOk, final String xieyi) {
		if (isOk && xieyi != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// INVISIBLE rather than GONE keeps the spinner's 100-unit square reserved
					// below the text area.
					progressBar_xieyi.setVisibility(View.INVISIBLE);
					textView_xieyi.setText(xieyi);
					scrollView_xieyi.setVisibility(View.VISIBLE);
					linearLayout_xieyiall.setVisibility(View.VISIBLE);
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressBar_xieyi.setVisibility(View.INVISIBLE);
					textView_xieyi.setText(ResourcesUtil
							.getMessage("isdk_third_email_reg_textView_xieyi_error"));
					scrollView_xieyi.setVisibility(View.VISIBLE);
					linearLayout_xieyiall.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Hands the type and language to the presenter, which was given this dialog at construction.
	 */
	void startGetXieyi(Context context, String type, String language) {
		xieyiPresenter.getXieyi(context, type, language);
	}
}
