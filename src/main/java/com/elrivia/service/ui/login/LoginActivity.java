/*
 * Collects an email address, checks that it is non-empty and well formed, and passes it to
 * PasswordActivity under the "email" extra. checkValidField both validates and stores the trimmed
 * text in the email field, so it has to run before the intent is built.
 */
package com.elrivia.service.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivia.service.R;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.Utils;

public class LoginActivity extends PermissionActivity {

    private Dialog mProgressDialog;

    private EditText edt_email;

    String email = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        edt_email = findViewById(R.id.edt_email);
        View btnLogin = findViewById(R.id.welcome_rl_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkValidField()) {
                    mProgressDialog = Utils.callTransparentDialog(LoginActivity.this);
                    Intent intent = new Intent(LoginActivity.this, PasswordActivity.class);
                    // email holds the value that the checkValidField call just above trimmed and
                    // stored.
                    intent.putExtra("email", email);
                    startActivity(intent);
                    mProgressDialog.dismiss();
                }
            }
        });

        ClickTabListener();
    }

    @Override
    public void ClickTabListener() {

    }

    private boolean checkValidField() {

        email = edt_email.getText().toString().trim();

        if (email.isEmpty()) {
            Toast.makeText(LoginActivity.this, getString(R.string.empty_email), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Utils.isValidEmail(email)) {
            Toast.makeText(LoginActivity.this, getString(R.string.valid_email), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
