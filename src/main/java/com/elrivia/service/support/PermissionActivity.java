package com.elrivia.service.support;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elrivia.service.utils.AppSettings;

/**
 * Base of the app's screens. Permission answers are handed on to the hosted fragments, since
 * they ask through ActivityCompat with this activity.
 */
public abstract class PermissionActivity extends AppCompatActivity {

    public abstract void ClickTabListener();

    public String getUserAuth() {
        return AppSettings.getInstance(this).getString("PATIENT_ACCESS_TOKEN");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
