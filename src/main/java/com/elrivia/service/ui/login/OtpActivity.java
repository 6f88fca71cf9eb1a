/*
 * Verifies a four-digit one-time code for a pending login and sends the user onward. The extras
 * that ClickTabListener reads (temp_loginid, opid, pageNo) feed the GET URLs built by
 * serviceOtpVerify and serviceResendOtp. Both requests report back through result, which switches
 * on the method tag and passes the body to setting or setting1. ClickTabListener also sets
 * api_result to this activity and creates appSettings, so it must run before any request. After a
 * successful verify the user is marked as logged in and sent to the registration form or to
 * MainActivity.
 */
package com.elrivia.service.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.service.MainActivity;
import com.elrivia.service.R;
import com.elrivia.service.apisupport.API_Get;
import com.elrivia.service.interfaces.API_Result;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.AsteriskPasswordTransformationMethod;
import com.elrivia.service.utils.GenericTextWatcher;
import com.elrivia.service.utils.JSON_Names;
import com.elrivia.service.utils.NetworkConnection;
import com.elrivia.service.utils.URL_Class;
import com.elrivia.service.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own API_Result, so replies from API_Get arrive in result together with the tag that
 * was passed to get_method.
 */
public class OtpActivity extends PermissionActivity implements API_Result {
    API_Result api_result;
    String country, email, opid, otp;
    AppSettings appSettings;
    /**
     * Read from the "pageNo" extra, 0 when absent; the value 3 sends a successful verify to
     * CompleteRegisterActivity instead of MainActivity.
     */
    int pageNo;

    private EditText edt_pin1, edt_pin2, edt_pin3, edt_pin4;
    private View welcome_rl_login;
    private TextView txt_mobile, txt_resend;
    private View img_back;
    String temp_loginid;

    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        txt_mobile = findViewById(R.id.txt_mobile);

        edt_pin1 = findViewById(R.id.edt_pin1);
        edt_pin2 = findViewById(R.id.edt_pin2);
        edt_pin3 = findViewById(R.id.edt_pin3);
        edt_pin4 = findViewById(R.id.edt_pin4);
        txt_resend = findViewById(R.id.txt_resend);

        img_back = findViewById(R.id.img_back);
        welcome_rl_login = findViewById(R.id.welcome_rl_login);

        // Called before any listener is attached, so the extras, api_result and appSettings are in
        // place before a tap can start a request.
        ClickTabListener();


        img_back.setOnClickListener(view -> finish());

        // Resend does not run checkValidField; it sends whatever the otp field last stored.
        txt_resend.setOnClickListener(view -> serviceResendOtp());

        welcome_rl_login.setOnClickListener(view -> {
            if (checkValidField()) {
                serviceOtpVerify();
            }
        });

        // Each watcher is given the box it watches, followed by all four boxes in order.
        edt_pin1.addTextChangedListener(new GenericTextWatcher(edt_pin1, edt_pin1, edt_pin2, edt_pin3, edt_pin4));
        edt_pin2.addTextChangedListener(new GenericTextWatcher(edt_pin2, edt_pin1, edt_pin2, edt_pin3, edt_pin4));
        edt_pin3.addTextChangedListener(new GenericTextWatcher(edt_pin3, edt_pin1, edt_pin2, edt_pin3, edt_pin4));
        edt_pin4.addTextChangedListener(new GenericTextWatcher(edt_pin4, edt_pin1, edt_pin2, edt_pin3, edt_pin4));

        // Verify automatically once the last digit is entered
        edt_pin4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a single character in the last box starts the check; clearing that box
                // (length 0) does not. checkValidField still rejects the code if an earlier box is
                // empty: boxes "1", "", "3", "4" join to "134", which has length 3.
                if (s.length() == 1) {
                    if (checkValidField()) {
                        serviceOtpVerify();
                    }
                }
            }
        });

        // The transformation only changes how each digit is displayed; the text read by
        // checkValidField is still the typed digit.
        edt_pin1.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        edt_pin2.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        edt_pin3.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        edt_pin4.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        // Pressing delete on an already empty box moves focus back to the previous box. Returning
        // false leaves the key event to the default handling, so delete in a non-empty box still
        // removes its digit.
        edt_pin2.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (edt_pin2.getText().toString().length() == 0) {
                    edt_pin1.requestFocus();
                    edt_pin2.setText("");
                }
            }
            return false;
        });
        edt_pin3.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (edt_pin3.getText().toString().length() == 0) {
                    edt_pin2.requestFocus();
                    edt_pin3.setText("");
                }
            }
            return false;
        });
        edt_pin4.setOnKeyListener((view, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (edt_pin4.getText().toString().length() == 0) {
                    edt_pin3.requestFocus();
                    edt_pin4.setText("");
                }
            }
            return false;
        });
    }

    @Override
    public void ClickTabListener() {
        api_result = this;

        // These values are appended unchanged to both request URLs.
        temp_loginid = getIntent().getStringExtra("temp_loginid");
        email = getIntent().getStringExtra("email");
        opid = getIntent().getStringExtra("opid");
        pageNo = getIntent().getIntExtra("pageNo", 0);


        appSettings = new AppSettings(OtpActivity.this);

        txt_mobile.setText(getString(R.string.a_six_digit));
    }

    /**
     * Joins the four trimmed boxes into otp. An empty result gives the empty_otp toast and fewer
     * than four characters gives the valid_otp toast; for example, "1", "2", "", "4" join to "124"
     * and fail.
     */
    private boolean checkValidField() {
        otp = edt_pin1.getText().toString().trim() + edt_pin2.getText().toString().trim()
                + edt_pin3.getText().toString().trim() + edt_pin4.getText().toString().trim();

        if (otp.isEmpty()) {
            Toast.makeText(OtpActivity.this, getString(R.string.empty_otp), Toast.LENGTH_SHORT).show();
            return false;
        } else if (otp.length() < 4) {
            Toast.makeText(OtpActivity.this, getString(R.string.valid_otp), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void serviceOtpVerify() {

        // With no connection, no dialog opens and no request is sent.
        if (NetworkConnection.connectionChecking(getApplicationContext())) {
            mProgressDialog = Utils.callTransparentDialog(OtpActivity.this);
            // The code travels as a query parameter after temp_loginid and opid, for example
            // ...&temp_loginid=T&opid=O&otp=1234.
            String[] pp = {URL_Class.mURL + URL_Class.VERIFY_OTP + "&temp_loginid=" + temp_loginid + "&opid="+opid + "&otp=" + otp};
            // "VERIFY_OTP" is the tag that result switches on to pick setting.
            new API_Get().get_method(pp, api_result, "", JSON_Names.KEY_GET_TYPE, true, getBaseContext(), "VERIFY_OTP");
        }
    }

    private void serviceResendOtp() {

        if (NetworkConnection.connectionChecking(getApplicationContext())) {
            mProgressDialog = Utils.callTransparentDialog(OtpActivity.this);
            String[] pp = {URL_Class.mURL + URL_Class.RESEND_OTP + "&temp_loginid=" + temp_loginid + "&opid="+opid + "&otp=" + otp};
            new API_Get().get_method(pp, api_result, "", JSON_Names.KEY_GET_TYPE, true, getBaseContext(), "RESEND_OTP");
        }
    }

    @Override
    public void result(String[] result, String method) {
        // The dialog is closed first, so it goes away even when the result is null or the tag is
        // unknown.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // A null array or a null first element is dropped without any message; only result[0] is
        // read.
        if (result != null && result[0] != null) {
            switch (method) {
                case "VERIFY_OTP":
                    setting(result[0]);
                    break;
                case "RESEND_OTP":
                    setting1(result[0]);
                    break;
            }
        }
    }

    private void setting(String result) {
        try {
            JSONObject jsonRootObject = new JSONObject(result);

            // getString throws when a key is missing; a failure reply need not carry the user.
            String response = jsonRootObject.getString("response");
            String response_text = jsonRootObject.getString("response_text");
            // optString returns "" for a missing key, so a success reply without user fields saves
            // empty strings.
            String user_id = jsonRootObject.optString("user_id");
            String user_name = jsonRootObject.optString("user_name");

            // "1" marks success and is compared ignoring case; any other value only shows
            // response_text.
            if (response.equalsIgnoreCase("1")) {

                Toast.makeText(OtpActivity.this, response_text, Toast.LENGTH_SHORT).show();

                // The login state and user keys are saved before the next screen is started: the
                // registration form after a sign-up (pageNo 3), else MainActivity.
                appSettings.saveString("PATIENT_LOGIN_STATE", "yes");
                appSettings.saveString("user_id", user_id);
                appSettings.saveString("user_name", user_name);

                Intent intent = new Intent(getApplicationContext(), pageNo == 3 ? CompleteRegisterActivity.class : MainActivity.class);
                intent.putExtra("isOpenChat", false);
                // Together with finish below, this keeps the back button from returning to the
                // code entry.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                finish();
            } else {
                Toast.makeText(OtpActivity.this, response_text, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // A malformed body, or a missing response or response_text key, is only logged; the
            // dialog is already closed and no toast appears.
            e.printStackTrace();
        }
    }

    private void setting1(String result) {
        try {
            JSONObject jsonRootObject = new JSONObject(result);

            // The value is read only so that a missing key fails into the catch; the text is then
            // shown whatever the code was.
            jsonRootObject.getString("response");
            String response_text = jsonRootObject.getString("response_text");

            Toast.makeText(OtpActivity.this, response_text, Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
