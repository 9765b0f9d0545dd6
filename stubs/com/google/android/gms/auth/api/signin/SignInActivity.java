/*
 * Stand-in for Google Sign-In's account chooser: the user types an e-mail address and signs in
 * with it, or cancels. An address without "@" fails with SIGN_IN_FAILED. The account is stored
 * as the last signed-in one and handed back in the result.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Google でログイン");
        final EditText email = new EditText(this);
        email.setTag("email");
        email.setHint("メールアドレス");
        Button ok = new Button(this);
        ok.setTag("ok");
        ok.setText("ログイン");
        Button cancel = new Button(this);
        cancel.setTag("cancel");
        cancel.setText("キャンセル");
        root.addView(title);
        root.addView(email);
        root.addView(ok);
        root.addView(cancel);
        setContentView(root);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                Intent data = new Intent();
                // Unlike Google's chooser, which lists the device's accounts, any typed address
                // with text before an "@" signs in, as "a@b" does; "@b" or "ab" fails with
                // SIGN_IN_FAILED, still under RESULT_OK.
                if (address.indexOf('@') <= 0) {
                    data.putExtra(GoogleSignIn.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_FAILED);
                } else {
                    String clientId = getIntent().getStringExtra(GoogleSignIn.EXTRA_CLIENT_ID);
                    GoogleSignIn.prefs(SignInActivity.this).edit()
                            .putString(GoogleSignIn.EXTRA_EMAIL, address)
                            .putString(GoogleSignIn.EXTRA_CLIENT_ID, clientId).commit();
                    data.putExtra(GoogleSignIn.EXTRA_EMAIL, address).putExtra(GoogleSignIn.EXTRA_CLIENT_ID, clientId);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
                finish();
            }
        });
    }
}
