/*
 * Drives the login screens under Robolectric. Each test launches one activity with an intent it
 * builds itself, types into fields and presses the button. It then checks the toast, the next
 * started intent or the values stored in AppSettings. Checks that follow a server call wait with
 * waitFor for a toast or for the activity to finish. Local input checks are asserted straight
 * after the click. Sign-up and reset rely on the codes the server issues per phone number, read
 * back with server.otpFor.
 */
package com.elrivia.service.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elrivia.service.AppTest;
import com.elrivia.service.MainActivity;
import com.elrivia.service.R;
import com.elrivia.service.utils.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Launch, email and password login, sign-up with its code, password reset. */
public class LoginFlowTest extends AppTest {

    /**
     * Explicit intent aimed at the given activity class, with the Robolectric application as
     * context; callers chain their extras onto it.
     */
    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void launcherOpensLoginWhenLoggedOutAndMainScreenWhenLoggedIn() throws Exception {
        // First launch, with no stored login: the splash must start LoginActivity and finish
        // itself.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Once loginSeedDoctor has stored a session, a new splash must route to MainActivity
        // instead, so the choice follows the stored login state.
        loginSeedDoctor();
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailStepRefusesEmptyAndInvalidAddressesThenOpensPasswordStep() {
        LoginActivity activity = launch(LoginActivity.class, intent(LoginActivity.class));
        // With the field empty, the empty_email toast comes before any format check.
        click(activity, R.id.welcome_rl_login);
        assertEquals(activity.getString(R.string.empty_email), toast());
        // Text with no @ or domain fails the format check with valid_email, and no screen is
        // started.
        type(activity, R.id.edt_email, "asha.rao");
        click(activity, R.id.welcome_rl_login);
        assertEquals(activity.getString(R.string.valid_email), toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Surrounding spaces are accepted, but the email extra passed to PasswordActivity must
        // arrive trimmed.
        type(activity, R.id.edt_email, " asha.rao@clinic.example ");
        click(activity, R.id.welcome_rl_login);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("asha.rao@clinic.example", next.getStringExtra("email"));
        // Whatever dialog was shown last must be closed once the password step opens; otherwise
        // going Back would land on an email screen still covered by it.
        assertFalse("Back finds the email step free", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void passwordLoginOpensMainScreenAndSavesTheSession() throws Exception {
        // The email extra is supplied as the email step would pass it; edt_mobile takes the login
        // id on this screen.
        PasswordActivity activity = launch(PasswordActivity.class, intent(PasswordActivity.class).putExtra("email", "asha.rao@clinic.example"));
        type(activity, R.id.edt_mobile, "DR1001");
        type(activity, R.id.edt_password, "asha@123");
        click(activity, R.id.welcome_rl_login);
        // The login goes through the server, so the test waits for the activity to finish before
        // reading the next intent.
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A successful login stores the flag "yes", the typed id under nikshay_id, the display
        // name and a non-empty access token.
        AppSettings settings = AppSettings.getInstance(activity);
        assertEquals("yes", settings.getString("PATIENT_LOGIN_STATE"));
        assertEquals("DR1001", settings.getString("nikshay_id"));
        assertEquals("Dr.Asha Rao", settings.getString("user_name"));
        assertFalse(settings.getString("PATIENT_ACCESS_TOKEN").isEmpty());
        assertEquals("Login successful", toast());
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordAndShortInput() throws Exception {
        PasswordActivity activity = launch(PasswordActivity.class, intent(PasswordActivity.class).putExtra("email", "a@b.example"));
        // With nothing typed, the missing login id is reported first.
        click(activity, R.id.welcome_rl_login);
        assertEquals("Please Enter Login ID", toast());
        type(activity, R.id.edt_mobile, "DR1001");
        // Three characters fail the local password rule with valid_password, checked at once
        // without waiting.
        type(activity, R.id.edt_password, "abc");
        click(activity, R.id.welcome_rl_login);
        assertEquals(activity.getString(R.string.valid_password), toast());

        // A well-formed but wrong password does reach the server. The refusal text comes back as a
        // toast and the activity stays open. The login flag keeps the empty string that
        // AppSettings returns for an unset key.
        type(activity, R.id.edt_password, "wrong-password");
        click(activity, R.id.welcome_rl_login);
        waitFor(() -> "Invalid login id or password".equals(toast()));
        assertFalse(activity.isFinishing());
        assertEquals("", AppSettings.getInstance(activity).getString("PATIENT_LOGIN_STATE"));
    }

    @Test
    public void signUpSendsACodeAndTheCodeLogsTheDoctorIn() throws Exception {
        // signUp fills the sign-up form for the number and returns the intent it started; for a
        // new number that is the code screen.
        Intent otpIntent = signUp("9811100001");
        assertEquals(OtpActivity.class.getName(), otpIntent.getComponent().getClassName());
        // The number must appear in the server's records with the +91 prefix; waitFor is needed
        // because that request finishes after signUp returns.
        waitFor(() -> server.records.contains("whitelist +919811100001"));

        OtpActivity otp = launch(OtpActivity.class, otpIntent);
        // The first code is read before Resend to show that one was issued; only the newest code,
        // read after Resend, is entered below.
        String first = server.otpFor("+919811100001");
        click(otp, R.id.txt_resend);
        waitFor(() -> "A new code has been sent".equals(toast()));
        String code = server.otpFor("+919811100001");
        assertNotNull(first);
        EditText[] pins = {otp.findViewById(R.id.edt_pin1), otp.findViewById(R.id.edt_pin2),
                otp.findViewById(R.id.edt_pin3), otp.findViewById(R.id.edt_pin4)};
        // The wrong code must differ from the real one: a real 0000 gives 1111, and any other code
        // gives 0000.
        String wrong = code.equals("0000") ? "1111" : "0000";
        // Each digit goes into a focused field. After each of the first three, focus is expected
        // to jump to the next field on its own.
        for (int i = 0; i < 4; i++) {
            pins[i].requestFocus();
            pins[i].setText(wrong.substring(i, i + 1));
            if (i < 3) {
                assertTrue("a digit moves on to the next field", pins[i + 1].isFocused());
            }
        }
        // The displayed text is a star while the field still holds the digit, so entry is masked
        // only on screen.
        assertEquals("*", pins[0].getLayout().getText().toString());
        // Filling the fourth field submits the code without any button press, and the server's
        // refusal arrives as a toast.
        waitFor(() -> "The code is not valid".equals(toast()));

        // Setting all four fields to the right digits submits again; focus is not moved here
        // because auto-advance was already checked.
        for (int i = 0; i < 4; i++) {
            pins[i].setText(code.substring(i, i + 1));
        }
        waitFor(otp::isFinishing);
        // A doctor created by sign-up goes to CompleteRegisterActivity rather than MainActivity,
        // and the session is stored just as on a password login.
        assertEquals("a new doctor goes on to the registration form", CompleteRegisterActivity.class.getName(),
                shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        assertEquals("yes", AppSettings.getInstance(otp).getString("PATIENT_LOGIN_STATE"));
        assertEquals("Kiran Shah", AppSettings.getInstance(otp).getString("user_name"));

        // Signing up again with the same number, now verified, skips the code screen and goes
        // straight to the main screen.
        assertEquals("a verified doctor signing up again is logged in", MainActivity.class.getName(),
                signUp("9811100001").getComponent().getClassName());
    }

    @Test
    public void signUpWithARegisteredNumberShowsTheServersMessage() throws Exception {
        // Country code and number come in as extras, as an earlier step passes them.
        SignUpActivity activity = launch(SignUpActivity.class, intent(SignUpActivity.class)
                .putExtra("country", "+91").putExtra("mobileNo", "9800000001"));
        type(activity, R.id.edt_name, "Someone");
        type(activity, R.id.edt_email, "someone@clinic.example");
        // Five characters fail the length check here and at reset, while six (new123 below) pass.
        type(activity, R.id.edt_password, "short");
        click(activity, R.id.welcome_rl_login);
        assertEquals(activity.getString(R.string.valid_password), toast());
        type(activity, R.id.edt_password, "someone123");
        click(activity, R.id.welcome_rl_login);
        // This number is already registered, so the server refuses it, its message is shown and no
        // next screen starts.
        waitFor(() -> "This number is already registered".equals(toast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resetPasswordChecksTheInputThenTheCode() throws Exception {
        // The sign-up makes the server issue a code for this number; that code is used to build
        // both a wrong and a right reset request.
        signUp("9811100002");
        String code = server.otpFor("+919811100002");
        // Prefixing "x" gives a code that cannot match, so the first full pass reaches the server
        // only to be refused.
        ReseatPasswordActivity activity = launch(ReseatPasswordActivity.class, intent(ReseatPasswordActivity.class).putExtra("otp", "x" + code));
        type(activity, R.id.edt_password, "new12");
        click(activity, R.id.welcome_rl_login);
        assertEquals(activity.getString(R.string.valid_password), toast());
        type(activity, R.id.edt_password, "new123");
        // Password and confirmation must match before anything is sent.
        type(activity, R.id.edt_cpassword, "new124");
        click(activity, R.id.welcome_rl_login);
        assertEquals(activity.getString(R.string.password_match), toast());
        type(activity, R.id.edt_cpassword, "new123");
        click(activity, R.id.welcome_rl_login);
        waitFor(() -> "The code is not valid".equals(toast()));

        // A fresh screen with the right code; the activity finishing shows the server accepted the
        // new password.
        activity = launch(ReseatPasswordActivity.class, intent(ReseatPasswordActivity.class).putExtra("otp", code));
        type(activity, R.id.edt_password, "new123");
        type(activity, R.id.edt_cpassword, "new123");
        click(activity, R.id.welcome_rl_login);
        waitFor(activity::isFinishing);
        assertNotNull(activity);
    }
}
