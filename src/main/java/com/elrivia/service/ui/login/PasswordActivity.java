/*
 * Signs a user in with a login ID and password. onCreate shows the email extra, starts an
 * asynchronous FCM token fetch into fcm_token, and wires the button. checkValidField stores the
 * trimmed login ID and password, then a JSON body with a nonce-salted password hash, the token and
 * the device ID is posted through API_Get. The reply comes back to result under the "Login" tag,
 * and setting saves the app token and user keys before opening MainActivity. fcm_token is sent as
 * it stands at the moment of the tap, so a tap before the fetch finishes sends "".
 */
package com.elrivia.service.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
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
import com.elrivia.service.utils.JSON_Names;
import com.elrivia.service.utils.Methods;
import com.elrivia.service.utils.NetworkConnection;
import com.elrivia.service.utils.SecurityUtils;
import com.elrivia.service.utils.Utils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends PermissionActivity implements API_Result {

    private Dialog mProgressDialog;

    API_Result api_result;

    AppSettings appSettings;
    /**
     * email is only displayed; the value sent as loginid is mobile, which checkValidField fills
     * from edt_mobile.
     */
    String email, mobile, country, password;

    private EditText edt_mobile, edt_password;

    private View welcome_rl_login;
    private TextView txt_mobile, txt_forgot;

    String regid = "";
    /**
     * Starts as "" and is replaced only by a non-empty token from the success listener.
     */
    String fcm_token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        edt_mobile = findViewById(R.id.edt_mobile);
        edt_password = findViewById(R.id.edt_password);
        txt_mobile = findViewById(R.id.txt_mobile);
        txt_forgot = findViewById(R.id.txt_forgot);

        welcome_rl_login = findViewById(R.id.welcome_rl_login);

        api_result = this;

        email = getIntent().getStringExtra("email");

        txt_mobile.setText(email);

        appSettings = new AppSettings(PasswordActivity.this);

        // Get FCM token using FirebaseMessaging
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    // Check if the retrieved token is not null or empty
                    if (!TextUtils.isEmpty(token)) {
                        Log.d("ContentValues", "retrieve token successful");
                        // Assign the retrieved token to the 'fcm_token' variable
                        fcm_token = token;
                    } else {
                        // Log a warning message if the token is null
                        Log.w("ContentValues", "token should not be null...");
                    }
                })
                .addOnCompleteListener(task -> {
                    // Log whether the token task succeeded
                    Log.v("ContentValues", "Token task complete : " + task.isSuccessful());
                });


        welcome_rl_login.setOnClickListener(view -> {
            if (checkValidField()) {
                if (NetworkConnection.connectionChecking(getApplicationContext())) {

                    mProgressDialog = Utils.callTransparentDialog(PasswordActivity.this);

                    // The current time in milliseconds serves as the nonce; it is sent next to the
                    // hash that SecurityUtils.sha256WithNonce builds from the password and this
                    // same value.
                    String nonce = String.valueOf(System.currentTimeMillis());
                    String password_hash = SecurityUtils.sha256WithNonce(password, nonce);

                    // The ANDROID_ID value from Settings.Secure is sent as device_id.
                    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("action", "login");
                        jsonObject.put("loginid", mobile);
                        jsonObject.put("Login_password", password_hash);
                        jsonObject.put("nonce", nonce);
                        jsonObject.put("token", fcm_token);
                        jsonObject.put("device_id", deviceId);

                        String[] pp = {"https://patient-portal.example/api/patientapi.php"};
                        // Sent as a POST with the JSON text as body; "Login" is the tag that
                        // result checks.
                        new API_Get().get_method(pp, api_result, jsonObject.toString(), JSON_Names.KEY_POST_TYPE, true, getBaseContext(), "Login");
                        Log.e("TEST", "Login button clicked");
                        Log.d("DEVICE_ID", "DEVICE ID IS : " + deviceId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        txt_forgot.setOnClickListener(view -> {
        });

    }


    @Override
    public void ClickTabListener() {

    }

    /**
     * Checks in order: empty login ID, empty password, then a password shorter than 4 characters.
     * The first failure shows a toast and returns false; for example, "abc" passes the first two
     * checks and fails the third.
     */
    private boolean checkValidField() {

        mobile = edt_mobile.getText().toString().trim();
        password = edt_password.getText().toString().trim();

        if (mobile.isEmpty()) {
            Toast.makeText(PasswordActivity.this, "Please Enter Login ID", Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.isEmpty()) {
            Toast.makeText(PasswordActivity.this, getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
            return false;
        } else if (password.length() < 4) {
            Toast.makeText(PasswordActivity.this, getString(R.string.valid_password), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void loginToFirebase(String email) {
        // Sign in to Firebase, creating the account if sign-in fails
        String firebasePassword = email;
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, firebasePassword).addOnCompleteListener(
                task -> {
                    if (!task.isSuccessful()) {
                        createUser(email);
                    }
                });
    }

    private void createUser(String email) {
        // Create the user account
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, email).addOnCompleteListener(
                task -> {
                    if (task.isSuccessful()) {
                        loginToFirebase(email);
                    }
                });
    }

    @Override
    public void result(String[] result, String method) {
        // The dialog is closed before the tag is checked, so any reply dismisses it.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        if (result != null && result[0] != null) {
            // Only the "Login" tag is handled; replies with any other tag are ignored.
            if ("Login".equals(method)) {
                setting(result[0]);
            }
        }
    }

    private void setting(String result) {
        try {
            JSONObject jsonRootObject = new JSONObject(result);

            // getString throws on a missing response or response_text, which ends in the catch
            // with no toast.
            String response = jsonRootObject.getString("response");
            String response_text = jsonRootObject.getString("response_text");

            // Requires an exact "1", unlike the case-insensitive check in OtpActivity; putting the
            // literal first also handles a null value without an exception.
            if ("1".equals(response)) {
                Toast.makeText(PasswordActivity.this, response_text, Toast.LENGTH_SHORT).show();

                // All three keys are read before anything is saved, so a missing one throws after
                // the success toast and leaves storage untouched with no navigation.
                String user_id = jsonRootObject.getString("user_id");
                String user_name = jsonRootObject.getString("user_name");
                String app_token = jsonRootObject.getString("app_token");
                Methods.saveAppToken(this, app_token);
                appSettings.saveString("PATIENT_LOGIN_STATE", "yes");
                appSettings.saveString("user_id", user_id);
                // The login ID the user typed is stored under "nikshay_id".
                appSettings.saveString("nikshay_id", mobile);
                appSettings.saveString("user_name", user_name);

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("isOpenChat", false);
                // Together with finish below, this keeps the back button from returning to the
                // login screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out);
                finish();
            } else {
                Toast.makeText(PasswordActivity.this, response_text, Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
