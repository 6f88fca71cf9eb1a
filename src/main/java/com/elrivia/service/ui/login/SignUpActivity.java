/*
 * Collects name, email and password for a phone number chosen earlier, checks them, and registers
 * the account with the server. onCreate binds the views and the submit row, and ClickTabListener
 * reads the country, mobileNo and pageNo extras and shows the number. A valid submit creates a
 * progress dialog and calls serviceRegister. The response status then decides between going
 * straight to MainActivity and going to OtpActivity. tokenReceiver, when a broadcast reaches it,
 * stores a token in regid, which is sent with the registration.
 */
package com.elrivia.service.ui.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.service.MainActivity;
import com.elrivia.service.R;
import com.elrivia.service.apisupport.ApiError;
import com.elrivia.service.apisupport.RestClient;
import com.elrivia.service.exotecall.WSAddWhitelistNo;
import com.elrivia.service.modal.login.UserData;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends PermissionActivity {

    private EditText edt_name, edt_email, edt_password;
    /**
     * name, email and password are filled by checkValidField, and country and mobileNo by
     * ClickTabListener; serviceRegister reads all five.
     */
    private String name, email, password, country, mobileNo;
    private TextView txt_mobile;
    private Dialog mProgressDialog;
    private AppSettings appSettings;
    private int pageNo;
    /**
     * Starts empty and is replaced by tokenReceiver; whatever value it holds at submit time is
     * sent to register.
     */
    private String regid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_password = (EditText) findViewById(R.id.edt_password);
        txt_mobile = (TextView) findViewById(R.id.txt_mobile);
        View img_back = findViewById(R.id.img_back);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View rl_login = findViewById(R.id.welcome_rl_login);

        rl_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkValidField must run first because it stores the trimmed values that
                // serviceRegister sends; a new dialog is made on each valid tap.
                if (checkValidField()) {
                    mProgressDialog = Utils.callTransparentDialog(SignUpActivity.this);
                    serviceRegister();

                }

            }
        });
        ClickTabListener();
    }

    @Override
    public void ClickTabListener() {

        appSettings = new AppSettings(SignUpActivity.this);
        country = getIntent().getStringExtra("country");
        mobileNo = getIntent().getStringExtra("mobileNo");
        // Falls back to 1 when the extra is absent.
        pageNo = getIntent().getIntExtra("pageNo", 1);

        // Null extras show as empty text; example: "+44" and "7000" display as "+44 7000".
        txt_mobile.setText((country != null ? country : "") + " " + (mobileNo != null ? mobileNo : ""));

    }

    private void serviceRegister() {
        // The first argument joins country and number with no space, e.g. "+447000", while country
        // is also sent on its own.
        Call<UserData> responseCall = RestClient.getService().register(((country != null ? country : "") + (mobileNo != null ? mobileNo : "")),
                "1", "1", regid, password, country, email, name);
        responseCall.enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, Response<UserData> response) {
                if (response.isSuccessful()) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    UserData apiResponse = response.body();
                    // Status "2" is a full login: the login flag, token and profile are saved, and
                    // MainActivity opens on a cleared task.
                    if (apiResponse.statusCode.equalsIgnoreCase("2")) {
                        new WSAddWhitelistNo(apiResponse.getData().getDoctor().getPhone());
                        appSettings.saveString("PATIENT_LOGIN_STATE", "yes");
                        appSettings.saveString("PATIENT_ACCESS_TOKEN", apiResponse.getData().getAuthToken());
                        appSettings.savePersonDetail(apiResponse.getData().getDoctor());
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        SignUpActivity.this.overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                        finish();
                    } else if (apiResponse.statusCode.equalsIgnoreCase("1")) {
                        new WSAddWhitelistNo(apiResponse.getData().getDoctor().getPhone());
                        appSettings.saveString("PATIENT_ACCESS_TOKEN", apiResponse.getData().getAuthToken());
                        appSettings.savePersonDetail(apiResponse.getData().getDoctor());
                        Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                        intent.putExtra("pageNo", 3);
                        intent.putExtra("mobileNo", mobileNo);
                        intent.putExtra("temp_loginid", apiResponse.getData().getDoctor().getPhone());
                        // NEW_TASK with CLEAR_TASK drops the existing task, so back does not
                        // return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("country", country);
                        startActivity(intent);
                    } else {
                        // Any other status keeps the user on this screen and shows the server
                        // message.
                        Toast.makeText(SignUpActivity.this, "" + apiResponse.messages, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Utils.showMessageDialog(SignUpActivity.this, "", ApiError.SERVER_ERROR);

                }
            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (!call.isCanceled()) {
                    t.printStackTrace();
                    new ApiError(SignUpActivity.this, t);
                }
            }
        });
    }

    private boolean checkValidField() {
        boolean isValid = true;
        name = edt_name.getText().toString().trim();
        email = edt_email.getText().toString().trim();
        password = edt_password.getText().toString().trim();
        // The else-if chain reports only the first failing check; with both name and email empty,
        // only the name toast appears.
        if (name.isEmpty()) {
            isValid = false;
            Toast.makeText(SignUpActivity.this, "" + getString(R.string.empty_name), Toast.LENGTH_SHORT).show();
        } else if (email.isEmpty()) {
            isValid = false;
            Toast.makeText(SignUpActivity.this, "" + getString(R.string.empty_email), Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidEmail(email)) {
            isValid = false;
            Toast.makeText(SignUpActivity.this, "" + getString(R.string.valid_email), Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            isValid = false;
            Toast.makeText(SignUpActivity.this, "" + getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            isValid = false;
            Toast.makeText(SignUpActivity.this, "" + getString(R.string.valid_password), Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }

    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            regid = intent.getStringExtra("token");
        }
    };

}
