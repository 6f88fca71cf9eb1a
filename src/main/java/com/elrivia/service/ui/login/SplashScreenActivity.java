package com.elrivia.service.ui.login;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elrivia.service.MainActivity;
import com.elrivia.service.utils.AppSettings;

/**
 * The launcher: a signed-in doctor goes straight to the main screen, anyone else to the login.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = "yes".equals(AppSettings.getInstance(this).getString("PATIENT_LOGIN_STATE"));
        startActivity(new Intent(this, loggedIn ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
