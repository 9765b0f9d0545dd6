/*
 * Shows a confirmation dialog built from R.layout.dialog_exit, with a message and submit and
 * cancel buttons, and reports the choice to an ExitDialogListener. The constructor stores the
 * message and listener; the fluent setters only store button texts, which initViews copies into
 * the views once, in onCreate, so they must be set before the dialog is first shown. Cancel
 * reports false and dismisses; submit reports true and leaves dismissing to the listener, which
 * receives the dialog.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyou.ywzd.gp.R;

public class ExitDialog extends Dialog implements View.OnClickListener{

    public ExitDialog(Context context, int theme, String message, ExitDialogListener listener) {
        super(context,theme);

        this.message = message;
        this.listener = listener;
    }

    private ExitDialogListener listener;

    private String message;

    private TextView contentView;

    private TextView submitButton;

    private String submitText;

    private TextView cancelButton;

    private String cancelText;

    private TextView neutralButton;

    private String neutralText;

    private void initViews(){
        contentView = findViewById(R.id.content);
        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        // The message is applied even when null or empty.
        contentView.setText(message);

        // A null or empty text keeps the label given in the layout.
        if(!TextUtils.isEmpty(submitText)){
            submitButton.setText(submitText);
        }

        if(!TextUtils.isEmpty(cancelText)){
            cancelButton.setText(cancelText);
        }

        if(!TextUtils.isEmpty(neutralText)){
            neutralButton.setText(neutralText);
        }
    }


    public ExitDialog setCancelText(String text){
        this.cancelText = text;

        return this;
    }

    public ExitDialog setSubmitText(String text){
        this.submitText = text;

        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel:
                if(null != listener){
                    listener.onExitChoice(this,false);
                }
                dismiss();
                break;
            // Unlike cancel, there is no dismiss here, so the dialog stays open unless the
            // listener closes it.
            case R.id.submit:
                if(null != listener)
                    listener.onExitChoice(this,true);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_exit);

        // Outside touches are ignored, but the back key can still cancel the dialog, and that path
        // calls no listener.
        setCanceledOnTouchOutside(false);

        initViews();
    }

    public interface ExitDialogListener{
        void onExitChoice(Dialog dialog, boolean isSubmitButton);
    }
}
