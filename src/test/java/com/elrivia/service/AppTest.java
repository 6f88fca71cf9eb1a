package com.elrivia.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.elrivia.service.ui.login.SignUpActivity;
import com.elrivia.service.utils.AppSettings;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the app's tests: the host's part (the stand-in server, the manifest's providers that
 * Robolectric does not create) and waiting for replies from the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;

    @Before
    public void startHost() throws Exception {
        server = StandInServer.start();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.elrivia.service.androidx-startup");
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /** Logs the seeded doctor in as PasswordActivity would leave it. */
    protected void loginSeedDoctor() throws Exception {
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.saveString("PATIENT_LOGIN_STATE", "yes");
        settings.saveString("user_id", server.encryptedDoctorId("1"));
        settings.saveString("nikshay_id", "DR1001");
        settings.saveString("PATIENT_ACCESS_TOKEN", server.tokenFor("1"));
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().visible().get();
    }

    /** Runs the main looper until the condition holds (replies come from background threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Opens a section of the main screen through its header menu. */
    protected static void openSection(MainActivity activity, int item) {
        click(activity, R.id.iv_menu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view after the 2-second guards some screens keep against double taps. */
    protected static void tap(Activity activity, int id) {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        click(activity, id);
    }

    /** Signs up a new doctor through SignUpActivity and returns the screen it opened. */
    protected static Intent signUp(String mobile) throws Exception {
        SignUpActivity activity = launch(SignUpActivity.class, new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class)
                .putExtra("country", "+91").putExtra("mobileNo", mobile));
        type(activity, R.id.edt_name, "Kiran Shah");
        type(activity, R.id.edt_email, "kiran" + mobile + "@clinic.example");
        type(activity, R.id.edt_password, "kiran123");
        click(activity, R.id.welcome_rl_login);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
