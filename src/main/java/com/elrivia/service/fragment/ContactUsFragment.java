/*
 * A contact screen with three phone labels and an email row, all served by one click handler. A
 * phone tap opens the dialer with a number taken from string resources. If CALL_PHONE is not yet
 * granted, it first stores the number in pendingNumber and asks for the permission, so
 * onRequestPermissionsResult can dial it after a grant. An email tap opens a compose screen
 * addressed through a mailto URI.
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

public class ContactUsFragment extends SupportFragment {


    /**
     * Kept so clickListener can find the views after inflation.
     */
    private View rootView;
    private long mLastClickTime = 0;
    private static int MAX_CLICK_INTERVAL = 3000;
    // Number to dial once the permission is granted
    private String pendingNumber;

    /**
     * Factory that returns a fresh fragment with no arguments.
     */
    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preEffort();
        // rootView must be set before clickListener, because every lookup goes through it.
        rootView = inflater.inflate(R.layout.fragment_contactus, container, false);
        clickListener();
        postEffort();
        return rootView;
    }

    @Override
    public void postEffort() {

    }

    @Override
    public void clickListener() {
        View txtContact1 = rootView.findViewById(R.id.txt_contact1);
        View txtContact2 = rootView.findViewById(R.id.txt_contact2);
        View txtContact3 = rootView.findViewById(R.id.txt_contact3);
        View mRlEmailUs = rootView.findViewById(R.id.fragment_help_rlEmailUs);

        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view id decides the action. A view not listed here does nothing.
                switch (v.getId())
                {
                    case R.id.fragment_help_rlEmailUs:
                        sendEmail();
                    break;
                    case R.id.txt_contact1:
                        callPhone(getString(R.string.contact_phone1));
                        break;
                    case R.id.txt_contact2:
                        callPhone(getString(R.string.contact_phone2));
                        break;
                    case R.id.txt_contact3:
                        callPhone(getString(R.string.contact_phone3));
                        break;
                }
            }
        };

        txtContact1.setOnClickListener(onClickListener);
        txtContact2.setOnClickListener(onClickListener);
        txtContact3.setOnClickListener(onClickListener);
        mRlEmailUs.setOnClickListener(onClickListener);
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

    private void sendEmail() {
        String mailto = "mailto:support@app.example";

        // ACTION_SENDTO with a mailto URI limits the choice to apps that handle email.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(mailto));

        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

        }

    }
    /**
     * Does nothing while the fragment has no activity. ACTION_DIAL only fills in the number in the
     * dialer, and the user still confirms the call. Request code 1 ties the request to the check
     * in onRequestPermissionsResult.
     */
    private void callPhone(String number) {
        if (getActivity() != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
                startActivity(dialIntent);
            } else {
                pendingNumber = number;
                // Request the permission
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        }
    }

    // Handle the permission result
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dials only if the request code is 1, the first result is a grant and a number was
        // stored. A denial or an empty result array, as from a cancelled request, does nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingNumber != null) {
            // Permission granted, proceed with dialing
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", pendingNumber, null));
            startActivity(dialIntent);
        }
    }
}
