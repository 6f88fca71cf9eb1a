package com.elrivia.service.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.AppTest;
import com.elrivia.service.MainActivity;
import com.elrivia.service.R;
import com.elrivia.service.ui.login.CompleteRegisterActivity;
import com.elrivia.service.ui.login.SelectSpecilityActivity;
import com.elrivia.service.ui.login.ThankuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** Jobs 7 to 9: completing the registration, picking specialities, the profile. */
public class ProfileTest extends AppTest {

    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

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

    @Test
    public void registrationValidatesInOrderAndSendsTheFormWithFiveImages() throws Exception {
        signUp("9811100003");
        CompleteRegisterActivity activity = launch(CompleteRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CompleteRegisterActivity.class));
        tap(activity, R.id.activity_register_rlSubmit);
        assertEquals(activity.getString(R.string.val_enter_exp), snackbar(activity));
        fill(activity);
        type(activity, R.id.activity_register_etEmail, "asha.rao");
        tap(activity, R.id.activity_register_rlSubmit);
        assertEquals(activity.getString(R.string.val_enter_valid_email), snackbar(activity));
        type(activity, R.id.activity_register_etEmail, "asha.rao@clinic.example");
        tap(activity, R.id.activity_register_rlSubmit);
        assertEquals(activity.getString(R.string.val_enter_speciality), snackbar(activity));

        tap(activity, R.id.tvFeMale);
        assertEquals(activity.getColor(R.color.white), ((TextView) activity.findViewById(R.id.tvFeMale)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.colorPrimary), ((TextView) activity.findViewById(R.id.tvMale)).getCurrentTextColor());

        tap(activity, R.id.fragment_patient_tvSelectSpecialList);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectSpecilityActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("specialityId", "2, 3").putExtra("specialityName", "Pulmonologist, Paediatrician"));
        assertEquals("Pulmonologist, Paediatrician", ((TextView) activity.findViewById(R.id.fragment_patient_tvSelectSpecialList)).getText().toString());

        tap(activity, R.id.activity_register_rlSubmit);
        assertEquals(activity.getString(R.string.val_select_signature_img), snackbar(activity));

        tap(activity, R.id.activity_register_iv_degree);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = File.createTempFile("picked", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        int[] images = {R.id.activity_register_iv_signature, R.id.activity_register_iv_degree, R.id.activity_register_iv_id_proof,
                R.id.activity_register_iv_registration_certificate, R.id.fragment_profile_iv_profileImage};
        for (int image : images) {
            tap(activity, image);
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        tap(activity, R.id.activity_register_rlSubmit);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ThankuActivity.class.getName(), next[0].getComponent().getClassName());

        ProfileScreen profile = openProfile();
        assertEquals("Pune", profile.text(R.id.activity_register_etCity));
        assertEquals("Paediatrician,Pulmonologist", profile.text(R.id.fragment_patient_tvSelectSpecialList));
    }

    private static class ProfileScreen {
        final MainActivity activity;

        ProfileScreen(MainActivity activity) {
            this.activity = activity;
        }

        String text(int id) {
            return ((TextView) activity.findViewById(id)).getText().toString();
        }
    }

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
        assertEquals("+919800000001", profile.text(R.id.activity_register_etPhone));
        assertFalse(profile.activity.findViewById(R.id.activity_register_etPhone).isEnabled());
        assertEquals(profile.activity.getColor(R.color.white), ((TextView) profile.activity.findViewById(R.id.tvFeMale)).getCurrentTextColor());
    }

    @Test
    public void specialityPickerPreselectsTogglesAndReturnsTheChoice() throws Exception {
        loginSeedDoctor();
        SelectSpecilityActivity activity = launch(SelectSpecilityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectSpecilityActivity.class).putExtra("specialistId", "2"));
        RecyclerView list = activity.findViewById(R.id.fragment_player_list_rvList);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox pulmonologist = list.getChildAt(1).findViewById(R.id.cbTitle);
        assertEquals("Pulmonologist", pulmonologist.getText().toString());
        assertTrue(pulmonologist.isChecked());

        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        list.getChildAt(2).performClick();
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.cbTitle)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.cbTitle)).isChecked());
        tap(activity, R.id.txt_submit);
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("2, 1", result.getStringExtra("specialityId"));
        assertEquals("Pulmonologist, General physician", result.getStringExtra("specialityName"));
    }
}
