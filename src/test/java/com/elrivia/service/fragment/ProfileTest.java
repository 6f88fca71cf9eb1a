/*
 * Walks a new doctor from sign-up and OTP through the registration form, logs in by password and
 * checks that the profile shows what was sent; it also checks the seeded doctor's profile and the
 * speciality picker alone. Form errors appear in a Snackbar and are read through its text view id.
 * Image picks are faked by answering the ACTION_GET_CONTENT intent with the file address of a
 * small one-colour PNG, and the shown image is judged by the colour of its centre pixel.
 */
package com.elrivia.service.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.AppTest;
import com.elrivia.service.MainActivity;
import com.elrivia.service.R;
import com.elrivia.service.ui.login.CompleteRegisterActivity;
import com.elrivia.service.ui.login.OtpActivity;
import com.elrivia.service.ui.login.PasswordActivity;
import com.elrivia.service.ui.login.SelectSpecilityActivity;
import com.elrivia.service.ui.login.ThankuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Completing the registration, picking specialities, the profile. */
public class ProfileTest extends AppTest {

    /**
     * Returns the text of the Snackbar on the activity, or null when none is shown.
     */
    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Fills the form's text fields with valid values; gender, specialities and images stay unset,
     * and tests overwrite single fields to trigger one message at a time.
     */
    private static void fill(Activity activity) {
        type(activity, R.id.activity_register_etName, "Asha Rao");
        type(activity, R.id.activity_register_etEmail, "asha.rao@clinic.example");
        type(activity, R.id.activity_register_etExpYear, "12");
        type(activity, R.id.activity_register_etQualification, "MBBS, MD");
        type(activity, R.id.activity_register_etDesignation, "Chest physician");
        type(activity, R.id.activity_register_etAdd, "District TB Centre");
        type(activity, R.id.activity_register_etCity, "Pune");
        type(activity, R.id.activity_register_etMedicinRegistratiionId, "MR-44521");
    }

    /** A solid picture of one colour, as a file that the picker hands back. */
    private static Uri picture(int colour) throws Exception {
        // An 8 by 8 picture is enough because only its centre pixel, at (4, 4), is read back.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        // A temporary file gives a file address that the screen can open as a picked picture.
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void pick(Activity activity, int image, Uri picture) {
        // tap waits past the double-tap guard before clicking the image view.
        tap(activity, image);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Answers the picker with RESULT_OK and the picture's address as data, as a gallery would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /** The colour in the middle of the picture that an image view shows. */
    private static int shown(Activity activity, int image) {
        Drawable drawable = ((ImageView) activity.findViewById(image)).getDrawable();
        // Only a BitmapDrawable yields a bitmap; any other drawable counts as no picture.
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // 0 means no picture; as a colour it is transparent black, which is neither Color.RED nor
        // Color.BLUE, so waits keep polling until the picture is shown.
        return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void registrationValidatesInOrderAndSendsTheFormWithFiveImages() throws Exception {
        // signUp returns the intent that sign-up started, here the OTP screen, which is then
        // launched.
        OtpActivity otp = launch(OtpActivity.class, signUp("9811100003"));
        // The server hands back the code it made for the country code joined to the mobile number.
        String code = server.otpFor("+919811100003");
        int[] pins = {R.id.edt_pin1, R.id.edt_pin2, R.id.edt_pin3, R.id.edt_pin4};
        for (int i = 0; i < 4; i++) {
            // Each of the four boxes takes one digit of the code.
            type(otp, pins[i], code.substring(i, i + 1));
        }
        // The OTP screen finishes itself once the code is accepted, after starting the
        // registration form.
        waitFor(otp::isFinishing);
        Intent form = shadowOf(otp).getNextStartedActivity();
        assertEquals(CompleteRegisterActivity.class.getName(), form.getComponent().getClassName());
        CompleteRegisterActivity activity = launch(CompleteRegisterActivity.class, form);
        tap(activity, R.id.activity_register_rlSubmit);
        // An empty submit is expected to report the experience message first.
        assertEquals(activity.getString(R.string.val_enter_exp), snackbar(activity));
        fill(activity);
        // Only the email is broken, so the next message must be about it.
        type(activity, R.id.activity_register_etEmail, "asha.rao");
        tap(activity, R.id.activity_register_rlSubmit);
        assertEquals(activity.getString(R.string.val_enter_valid_email), snackbar(activity));
        type(activity, R.id.activity_register_etEmail, "asha.rao@clinic.example");
        tap(activity, R.id.activity_register_rlSubmit);
        // With the text fields valid, the missing speciality is reported next.
        assertEquals(activity.getString(R.string.val_enter_speciality), snackbar(activity));

        tap(activity, R.id.tvFeMale);
        // The chosen gender turns white and the other turns colorPrimary.
        assertEquals(activity.getColor(R.color.white), ((TextView) activity.findViewById(R.id.tvFeMale)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.colorPrimary), ((TextView) activity.findViewById(R.id.tvMale)).getCurrentTextColor());

        tap(activity, R.id.fragment_patient_tvSelectSpecialList);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectSpecilityActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's result carries ids and names as strings separated by a comma and a space;
        // the label shows the names as given.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("specialityId", "2, 3").putExtra("specialityName", "Pulmonologist, Paediatrician"));
        assertEquals("Pulmonologist, Paediatrician", ((TextView) activity.findViewById(R.id.fragment_patient_tvSelectSpecialList)).getText().toString());

        tap(activity, R.id.activity_register_rlSubmit);
        // Once the speciality is set, the missing signature image is reported.
        assertEquals(activity.getString(R.string.val_select_signature_img), snackbar(activity));

        tap(activity, R.id.activity_register_iv_degree);
        // The first image tap asks for CAMERA; Robolectric records this both as the last requested
        // permission and as a started REQUEST_PERMISSIONS intent.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Reading that intent here removes it, so the next read in pick finds the picker.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // With these three granted, later image taps open the picker directly.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] images = {R.id.activity_register_iv_signature, R.id.activity_register_iv_degree, R.id.activity_register_iv_id_proof,
                R.id.activity_register_iv_registration_certificate, R.id.fragment_profile_iv_profileImage};
        for (int image : images) {
            // Every image view gets a red picture, which fills all five images the form needs.
            pick(activity, image, picture(Color.RED));
        }
        // The shown picture is polled since it may be set after the result returns.
        waitFor(() -> shown(activity, R.id.activity_register_iv_degree) == Color.RED);
        // Picking again for the degree replaces the red picture with blue.
        pick(activity, R.id.activity_register_iv_degree, picture(Color.BLUE));
        waitFor(() -> shown(activity, R.id.activity_register_iv_degree) == Color.BLUE);
        tap(activity, R.id.activity_register_rlSubmit);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // A successful submit opens ThankuActivity.
        assertEquals(ThankuActivity.class.getName(), next[0].getComponent().getClassName());

        PasswordActivity login = launch(PasswordActivity.class, new Intent(RuntimeEnvironment.getApplication(), PasswordActivity.class));
        // The email built by signUp from the mobile number works as the login name, with the
        // password it typed.
        type(login, R.id.edt_mobile, "kiran9811100003@clinic.example");
        type(login, R.id.edt_password, "kiran123");
        click(login, R.id.welcome_rl_login);
        // The login screen finishes on success.
        waitFor(login::isFinishing);
        ProfileScreen profile = openProfile();
        assertEquals("Pune", profile.text(R.id.activity_register_etCity));
        // Specialities come back joined by a bare comma and in a different order from the one the
        // picker returned.
        assertEquals("Paediatrician,Pulmonologist", profile.text(R.id.fragment_patient_tvSelectSpecialList));
        // Blue for the degree shows the second pick replaced the first one sent; red for the
        // profile photo shows the rest.
        waitFor(() -> shown(profile.activity, R.id.activity_register_iv_degree) == Color.BLUE
                && shown(profile.activity, R.id.fragment_profile_iv_profileImage) == Color.RED);
    }

    /**
     * Holds the main screen that shows the profile and reads text from its views by id.
     */
    private static class ProfileScreen {
        final MainActivity activity;

        ProfileScreen(MainActivity activity) {
            this.activity = activity;
        }

        String text(int id) {
            return ((TextView) activity.findViewById(id)).getText().toString();
        }
    }

    /**
     * Launches the main screen and opens the profile section, then waits for a filled city field
     * as the sign that the server's profile reply has been applied.
     */
    private ProfileScreen openProfile() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        openSection(main, R.id.nav_profile);
        waitFor(() -> main.findViewById(R.id.activity_register_etCity) != null
                && !((EditText) main.findViewById(R.id.activity_register_etCity)).getText().toString().isEmpty());
        return new ProfileScreen(main);
    }

    @Test
    public void profileOfADoctorWhoLoggedInByPasswordFillsFromTheServer() throws Exception {
        loginSeedDoctor();
        ProfileScreen profile = openProfile();
        assertEquals("Profile", profile.text(R.id.txt_hometitle));
        assertEquals("Asha Rao", profile.text(R.id.activity_register_etName));
        // The phone comes from the server with its country code and cannot be edited.
        assertEquals("+919800000001", profile.text(R.id.activity_register_etPhone));
        assertFalse(profile.activity.findViewById(R.id.activity_register_etPhone).isEnabled());
        // White text on tvFeMale marks the stored gender as selected.
        assertEquals(profile.activity.getColor(R.color.white), ((TextView) profile.activity.findViewById(R.id.tvFeMale)).getCurrentTextColor());
    }

    @Test
    public void specialityPickerPreselectsTogglesAndReturnsTheChoice() throws Exception {
        loginSeedDoctor();
        // specialistId lists the ids to check when the picker opens.
        SelectSpecilityActivity activity = launch(SelectSpecilityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectSpecilityActivity.class).putExtra("specialistId", "2"));
        RecyclerView list = activity.findViewById(R.id.fragment_player_list_rvList);
        // The list fills from the server, so the wait polls for its three rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the item with id 2, checked because of the extra.
        CheckBox pulmonologist = list.getChildAt(1).findViewById(R.id.cbTitle);
        assertEquals("Pulmonologist", pulmonologist.getText().toString());
        assertTrue(pulmonologist.isChecked());

        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        // Clicking a row toggles its box, so row 2 tapped twice ends unchecked.
        list.getChildAt(2).performClick();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cbTitle)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.cbTitle)).isChecked());
        tap(activity, R.id.txt_submit);
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Ids are joined with ", " in the order they were checked, the preselected 2 first, then
        // 1; id 3 was unchecked again and is left out.
        assertEquals("2, 1", result.getStringExtra("specialityId"));
        // Names follow the same order as the ids.
        assertEquals("Pulmonologist, General physician", result.getStringExtra("specialityName"));
    }
}
