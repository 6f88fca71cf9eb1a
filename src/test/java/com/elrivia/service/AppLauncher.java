/*
 * Runs the app's cold start on Robolectric. main runs this class's single test through JUnitCore.
 * start() prepares the host, builds the splash screen, rebuilds and shows the one activity the
 * splash screen started, and draws that activity's window into a PNG. The server, the startup
 * provider and Firebase are all set up before any activity is built.
 */
package com.elrivia.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.startup.InitializationProvider;

import com.elrivia.service.ui.login.SplashScreenActivity;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command (see README): Robolectric is the app's host here. This starts the stand-in
 * server, does what the device would (the manifest's providers), launches SplashScreenActivity as
 * the launcher does, and writes the screen that opens to target/screen.png. Run through JUnit only
 * to get Robolectric's sandbox; it tests nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppLauncher {

    public static void main(String[] args) {
        // Each failure's stack trace goes to stderr, and the exit code is 1 if the test failed,
        // otherwise 0.
        Result result = new JUnitCore().run(AppLauncher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.elrivia.service.androidx-startup");
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        // The intent the splash screen fired during setup; if it started nothing this is null, and
        // next.getComponent() throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The target is named only by class name, so it is loaded by reflection and checked to be
        // an Activity before it is created, resumed and made visible.
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().visible().get();
        // Runs the work posted to the main looper so the decor view is laid out before its size is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The folder comes from the standin.target property, or from "target" relative to the
        // working directory. It must already exist, because FileOutputStream does not create
        // folders.
        File png = new File(System.getProperty("standin.target", "target"), "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + shown.getClass().getName());
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
