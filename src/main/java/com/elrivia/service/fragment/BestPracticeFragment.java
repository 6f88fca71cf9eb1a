/*
 * Static contact screen whose four views each start an outside action: three dial phone numbers
 * taken from string resources and one opens an email composer.
 */
package com.elrivia.service.fragment;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.elrivia.service.R;
import com.elrivia.service.support.SupportFragment;

public class BestPracticeFragment extends SupportFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //Called once the fragment is ready to be displayed on screen.
        preEffort();
        View view = inflater.inflate(R.layout.fragment_best_practices_final, container, false);
        
        View pair1 = view.findViewById(R.id.txt_bottom1);
        View pair2 = view.findViewById(R.id.txt_bottom2);
        View pair3 = view.findViewById(R.id.txt_bottom3);
        View pair4 = view.findViewById(R.id.txt_bottom_mail);
        
        // Each number is read from resources when tapped, not when the view is built.
        pair1.setOnClickListener(v -> callPhone(getString(R.string.contact_phone1)));
        pair2.setOnClickListener(v -> callPhone(getString(R.string.contact_phone2)));
        pair3.setOnClickListener(v -> callPhone(getString(R.string.contact_phone3)));
        pair4.setOnClickListener(v -> sendEmail());
        
        clickListener();
        postEffort();
        return view;
    }

    @Override
    public void postEffort() {

    }

    /**
     * Uses ACTION_SENDTO with a mailto URI, so only apps that handle mailto links can answer it.
     */
    private void sendEmail() {
        String mailto = "mailto:support@mail.example";
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(mailto));
        // If no app handles the intent, the exception is printed and the tap has no visible
        // effect.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the fragment has no activity.
     */
    private void callPhone(String phone) {
        if (getActivity() != null) {
            // Dialing happens only when CALL_PHONE is granted; otherwise the tap asks for it, and
            // after granting the user has to tap again.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                // Uri.fromParts builds the tel: URI, encoding the number as needed, and
                // ACTION_DIAL opens the dialer with it filled in.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                startActivity(callIntent);
            } else {
                // Request code 1; nothing in this class handles the permission result.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        }
    }

    @Override
    public void clickListener() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void preEffort() {
    }
}
