package com.elrivia.service.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrivia.service.AppTest;
import com.elrivia.service.MainActivity;
import com.elrivia.service.R;
import com.elrivia.service.utils.AppSettings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginFlowTest extends AppTest {

    @Test
    public void passwordLoginOpensMainScreenAndSavesTheSession() throws Exception {
        PasswordActivity activity = launch(PasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class).putExtra("email", "asha.rao@clinic.example"));
        type(activity, R.id.edt_mobile, "DR1001");
        type(activity, R.id.edt_password, "asha@123");
        click(activity, R.id.welcome_rl_login);
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
        AppSettings settings = AppSettings.getInstance(activity);
        assertEquals("yes", settings.getString("PATIENT_LOGIN_STATE"));
        assertEquals("DR1001", settings.getString("nikshay_id"));
        assertEquals("Login successful", toast());
    }
}
