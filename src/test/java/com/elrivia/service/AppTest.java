package com.elrivia.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.elrivia.service.utils.AppSettings;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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

    protected static void waitForToast() throws InterruptedException {
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
