/*
 * Lets the user choose a new password and submits it, with the otp extra, through a Retrofit call.
 * checkValidField stores the two trimmed inputs. Only when it passes does the button open the
 * progress dialog and call serviceReseatPassword, whose callback closes that dialog on every
 * outcome. A status code of "1" closes the screen; any other reply shows the server message or an
 * error dialog.
 */
package com.elrivia.service.ui.login;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivia.service.R;
import com.elrivia.service.apisupport.ApiError;
import com.elrivia.service.apisupport.RestClient;
import com.elrivia.service.modal.login.UserData;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReseatPasswordActivity extends PermissionActivity {

    private Dialog mProgressDialog;

    private EditText edt_password, edt_cpassword;

    private String mobileNo, country, otp, password, cpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reseat_password);

        edt_password = findViewById(R.id.edt_password);
        edt_cpassword = findViewById(R.id.edt_cpassword);

        View btnLogin = findViewById(R.id.welcome_rl_login);
        View btnBack = findViewById(R.id.img_back);

        country = getIntent().getStringExtra("country");
        mobileNo = getIntent().getStringExtra("mobileNo");
        // otp is passed on unchanged from the launching intent and sent with the new password.
        otp = getIntent().getStringExtra("otp");

        btnBack.setOnClickListener(view -> finish());

        btnLogin.setOnClickListener(view -> {
            if (checkValidField()) {
                mProgressDialog = Utils.callTransparentDialog(ReseatPasswordActivity.this);
                serviceReseatPassword();
            }
        });
    }

    @Override
    public void ClickTabListener() {

    }

    /**
     * Rules in order: the password is non-empty, at least six characters long, and equal to the
     * confirmation. Both fields are trimmed first, so "secret1" and "secret1 " count as a match.
     */
    private boolean checkValidField() {
        password = edt_password.getText().toString().trim();
        cpassword = edt_cpassword.getText().toString().trim();

        if (password.isEmpty()) {
            Toast.makeText(ReseatPasswordActivity.this, getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() < 6) {
            Toast.makeText(ReseatPasswordActivity.this, getString(R.string.valid_password), Toast.LENGTH_SHORT).show();
            return false;
        } else if (!password.equals(cpassword)) {
            Toast.makeText(ReseatPasswordActivity.this, getString(R.string.password_match), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void serviceReseatPassword() {
        // enqueue runs the call asynchronously; on Android, Retrofit delivers onResponse or
        // onFailure on the main thread, where the dialog is closed and toasts are shown.
        Call<UserData> responseCall = RestClient.getService().reseatPassword(getUserAuth(), password, otp, "1");
        responseCall.enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, Response<UserData> response) {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                // isSuccessful means an HTTP 2xx status; any other status shows the generic
                // SERVER_ERROR dialog without reading the body.
                if (response.isSuccessful()) {
                    UserData apiResponse = response.body();
                    // statusCode is compared to "1" ignoring case. Success finishes the screen
                    // without a message; otherwise the server's messages text is shown.
                    if (apiResponse.statusCode.equalsIgnoreCase("1")) {

                        finish();
                    } else {
                        Toast.makeText(ReseatPasswordActivity.this, apiResponse.messages, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Utils.showMessageDialog(ReseatPasswordActivity.this, "", ApiError.SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                // A cancelled call is ignored. Any other failure, such as a network or parsing
                // error, is logged and handed to ApiError.
                if (!call.isCanceled()) {
                    t.printStackTrace();
                    new ApiError(ReseatPasswordActivity.this, t);
                }
            }
        });
    }
}
