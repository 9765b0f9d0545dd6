/*
 * Builds and shows a full-screen confirmation dialog with a bold title, a message and two
 * side-by-side buttons, all created in code rather than from layout files. The constructor stores
 * the texts and callback and reads the scale factors from ScreenUtil. It then shows the dialog and
 * builds the view tree in initView, which wires the buttons through initEvent, before the tree
 * becomes the window content. Every dimension is a base value multiplied by size, and every text
 * size is a multiple of fontSize. Pressing either button reports to the callback and then closes
 * the dialog.
 */
package com.ixraro.cyisdk.account.ui_manager.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixraro.cyisdk.account.ui_manager.util.NewAccountCallback;
import com.ixraro.cyisdk.account.ui_manager.util.ScreenUtil;
import com.ixraro.cyisdk.core.utils.ResourcesUtil;

public class WarningDialog {

	/**
	 * Scale factor from ScreenUtil that turns the base layout values into pixels; each use
	 * truncates to int, so with size 1.5 the 341 base width becomes 511.
	 */
	protected float size;
	/**
	 * Scale for text; each text size multiplies it and truncates to an int before passing it to
	 * setTextSize, e.g. 2.7 * 6 = 16.2 gives 16.
	 */
	protected float fontSize;
	private Dialog dialog;
	private NewAccountCallback callback;

	private LinearLayout linearLayout_Button;
	private LinearLayout linearLayout_all;
	private RelativeLayout relativeLayout_all;
	private TextView textView_Message;
	private TextView textView_Title;
	private Button button_Ok;
	private Button button_Cancle;

	private String title;
	private String message;
	private String buttonOk;
	private String buttonCancel;

	public WarningDialog(Context context, String title, String message,
			String buttonOk, String buttonCancel, NewAccountCallback callback) {
		this.title = title;
		this.message = message;
		this.buttonOk = buttonOk;
		this.buttonCancel = buttonCancel;
		this.callback = callback;
		size = ScreenUtil.getSize(context);
		fontSize = ScreenUtil.getFontSize(context);
		dialog = new Dialog(context,
				ResourcesUtil.getStyle("Dialog_Fullscreen")); // 创建一个全屏界面
		dialog.show();
		Window window = dialog.getWindow();
		// initView has to run before setContentView, because relativeLayout_all is only assigned
		// inside it and would otherwise be passed as null.
		initView(context);
		window.setContentView(relativeLayout_all);

	}

	/**
	 * Each handler calls the callback first and only then dismisses, so the callback runs while
	 * the dialog is still showing.
	 */
	private void initEvent(Context context) {
		button_Ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK reports success with code 0 and an empty message.
				callback.onSuccess(0, "");
				dialog.dismiss();
			}
		});
		button_Cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel reports an error with a null argument, so the callback's onError must
				// accept null.
				callback.onError(null);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds relativeLayout_all holding linearLayout_all, which stacks the title, the message and
	 * the button row; the outer layout's CENTER gravity keeps the fixed-size panel in the middle
	 * of the full-screen window.
	 */
	@SuppressLint("NewApi")
	private void initView(Context context) {
		relativeLayout_all = new RelativeLayout(context);
		relativeLayout_all.setGravity(Gravity.CENTER);

		linearLayout_all = new LinearLayout(context);
		linearLayout_all.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (341 * size), (int) (164 * size))); // 设置总包的大小
		linearLayout_all.setOrientation(LinearLayout.VERTICAL); // 设置总包的方向

		GradientDrawable shape = new GradientDrawable(); // 背景的圆角
		shape.setCornerRadius(10.0f);
		shape.setColor(Color.parseColor("#FFFFFF"));
		// setBackground exists only from API 16, so on older versions the panel gets no rounded
		// white background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			linearLayout_all.setBackground(shape);
		}

		// title
		textView_Title = new TextView(context);
		textView_Title.setText(title);
		textView_Title.setTextSize((int) (fontSize * 6));
		textView_Title.getPaint().setFakeBoldText(true);// 字体加粗
		textView_Title.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams params_textView_Title = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_textView_Title.gravity = Gravity.CENTER;
		params_textView_Title.topMargin = (int) (20 * size);
		textView_Title.setLayoutParams(params_textView_Title);
		textView_Title.setTextColor(Color.parseColor("#000000"));
		// Logs the pixel width the bold title text needs, measured with the view's own paint.
		Log.e("TAG", "textView_Title.w:"
				+ textView_Title.getPaint().measureText(
						textView_Title.getText().toString()));
		textView_Title.setIncludeFontPadding(true);

		// message
		textView_Message = new TextView(context);
		LinearLayout.LayoutParams params_textView_Message = new LayoutParams(
				(int) (300 * size), LayoutParams.WRAP_CONTENT);
		params_textView_Message.gravity = Gravity.CENTER;
		params_textView_Message.topMargin = (int) (10 * size);
		textView_Message.setLayoutParams(params_textView_Message);
		// Longer messages are cut at three lines within the 300-unit width.
		textView_Message.setMaxLines(3);
		textView_Message.setText(message);
		textView_Message.setTextColor(Color.parseColor("#4A4A4A"));
		textView_Message.setTextSize((int) (fontSize * 4));
		textView_Message.setGravity(Gravity.CENTER);

		// linearLayout_Button
		linearLayout_Button = new LinearLayout(context);
		linearLayout_Button.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params_linearLayout_Button = new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (36 * size));
		params_linearLayout_Button.topMargin = (int) (16 * size);
		linearLayout_Button.setLayoutParams(params_linearLayout_Button);
		linearLayout_Button.setGravity(Gravity.CENTER_VERTICAL);

		// button_Ok
		button_Ok = new Button(context);
		button_Ok.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams linearLayout_Button_Ok = new LayoutParams(
				(int) (79 * size), (int) (36 * size));
		// Across the 341-unit panel the row uses 67 left margin, 79 for OK, 50 gap and 79 for
		// cancel, filling 275 units and leaving 66 on the right.
		linearLayout_Button_Ok.leftMargin = (int) (67 * size);
		linearLayout_Button_Ok.gravity = Gravity.CENTER;
		button_Ok.setLayoutParams(linearLayout_Button_Ok);
		button_Ok.setBackgroundResource(ResourcesUtil.getMipmap("but_okey"));
		button_Ok.setText(buttonOk);
		button_Ok.setTextSize((int) (fontSize * 4));
		button_Ok.setTextColor(Color.parseColor("#FFFFFF"));

		// button_Cancel
		button_Cancle = new Button(context);
		button_Cancle.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams linearLayout_Button_cancel = new LayoutParams(
				(int) (79 * size), (int) (36 * size));
		linearLayout_Button_cancel.leftMargin = (int) (50 * size);
		linearLayout_Button_cancel.gravity = Gravity.CENTER;
		button_Cancle.setLayoutParams(linearLayout_Button_cancel);
		button_Cancle.setBackgroundResource(ResourcesUtil.getMipmap("but_bind"));
		button_Cancle.setText(buttonCancel);
		button_Cancle.setTextSize((int) (fontSize * 4));
		button_Cancle.setTextColor(Color.parseColor("#FFFFFF"));

		linearLayout_all.addView(textView_Title);
		linearLayout_all.addView(textView_Message);
		linearLayout_Button.addView(button_Ok);
		linearLayout_Button.addView(button_Cancle);
		linearLayout_all.addView(linearLayout_Button);

		relativeLayout_all.addView(linearLayout_all);

		// Listeners are attached last, once both buttons exist.
		initEvent(context);
	}

}
