/*
 * Builds the signed-in doctor's main screen and routes the header menu. onCreate lays out the
 * view, wires the SOS buttons and the menu button, calls AlarmUtils.startWorker on every creation,
 * and shows Home only the first time. Each menu pick takes one of two paths. It either goes
 * through showSection, which puts the item's title in the header and swaps a fragment into the
 * fContainer view, or it starts a separate activity and leaves the header and container as they
 * are.
 */
package com.elrivia.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elrivia.service.fragment.AudioConsultationFragment;
import com.elrivia.service.fragment.BestPracticeFragment;
import com.elrivia.service.fragment.CommunicationFragment;
import com.elrivia.service.fragment.CommunicationFragment1;
import com.elrivia.service.fragment.DoctorProfileFragment;
import com.elrivia.service.fragment.HomeFragment;
import com.elrivia.service.fragment.PrescriptionFragment;
import com.elrivia.service.fragment.ResultFragment;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.ui.home.PatientReportActivity;
import com.elrivia.service.ui.home.PrescriptionActivity;
import com.elrivia.service.ui.setting.ContactUsActivity;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.SOSHelper;

/**
 * The signed-in doctor's screen: the header's menu opens each section, shown in the container or
 * as its own screen.
 */
public class MainActivity extends PermissionActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Header title text; assigned in onCreate before the first showSection call, which writes to
     * it.
     */
    private TextView txt_hometitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        txt_hometitle = findViewById(R.id.txt_hometitle);
        new SOSHelper(this).setupSOSButtons(findViewById(android.R.id.content));
        ClickTabListener();
        AlarmUtils.startWorker(this);
        // A non-null state means the activity is being recreated and the fragment manager brings
        // back the earlier section itself; adding Home again would replace it.
        if (savedInstanceState == null) {
            showSection(new HomeFragment(), "Home");
        }
    }

    /**
     * Hides the back arrow and shows the menu button; each tap builds a new PopupMenu from
     * main_menu anchored to the button, with this activity receiving the picks.
     */
    @Override
    public void ClickTabListener() {
        findViewById(R.id.img_back).setVisibility(View.GONE);
        View menuButton = findViewById(R.id.iv_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(this, v);
            menu.inflate(R.menu.main_menu);
            menu.setOnMenuItemClickListener(this);
            menu.show();
        });
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The header shows the menu item's own label, so renaming an item in the menu resource
        // renames the section title too.
        String title = item.getTitle().toString();
        // Handled items return true; an unknown id falls to default and returns false, leaving the
        // click unconsumed.
        switch (item.getItemId()) {
            case R.id.nav_home:
                showSection(new HomeFragment(), title);
                break;
            case R.id.nav_audio:
                showSection(new AudioConsultationFragment(), title);
                break;
            case R.id.nav_results:
                showSection(new ResultFragment(), title);
                break;
            case R.id.nav_communication:
                showSection(new CommunicationFragment(), title);
                break;
            case R.id.nav_videos:
                showSection(new CommunicationFragment1(), title);
                break;
            case R.id.nav_best_practices:
                showSection(new BestPracticeFragment(), title);
                break;
            case R.id.nav_appointment_prescriptions:
                showSection(new PrescriptionFragment(), title);
                break;
            case R.id.nav_profile:
                // The profile fragment gets a "pageNo" argument of 4 before it is shown.
                Fragment profile = DoctorProfileFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("pageNo", 4);
                profile.setArguments(bundle);
                showSection(profile, title);
                break;
            case R.id.nav_my_prescriptions:
                startActivity(new Intent(this, PrescriptionActivity.class));
                break;
            case R.id.nav_patient_reports:
                // The nikshay_id saved in AppSettings is passed on under the same extra key.
                startActivity(new Intent(this, PatientReportActivity.class)
                        .putExtra("nikshay_id", AppSettings.getInstance(this).getString("nikshay_id")));
                break;
            case R.id.nav_contact_us:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The transaction isn't added to the back stack, so Back has no earlier section to pop back
     * to.
     */
    private void showSection(Fragment fragment, String title) {
        txt_hometitle.setText(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.fContainer, fragment).commit();
    }
}
