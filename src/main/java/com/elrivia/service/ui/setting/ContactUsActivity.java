/*
 * Shows the contact-us screen. It sets the title and wires the header's SOS, helpline and back
 * icons through SOSHelper. It then places a ContactUsFragment, with "pageNo" set to "3", into the
 * fContainer view.
 */
package com.elrivia.service.ui.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.elrivia.service.R;
import com.elrivia.service.fragment.ContactUsFragment;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.ActivityUtils;
import com.elrivia.service.utils.SOSHelper;

public class ContactUsActivity extends PermissionActivity {

    private TextView txt_hometitle;
    private SOSHelper sosHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        txt_hometitle = findViewById(R.id.txt_hometitle);
        // The helper searches the whole content view for the header icons, and its back handler
        // finishes this activity.
        sosHelper = new SOSHelper(this);
        sosHelper.setupSOSButtons(findViewById(android.R.id.content));
        ClickTabListener();

        ContactUsFragment contactUsFragment = ContactUsFragment.newInstance();
        Bundle bundle = new Bundle();
        // The value is stored as a Serializable String rather than an int, so the fragment has to
        // read it back as a string.
        bundle.putSerializable("pageNo", "3");
        contactUsFragment.setArguments(bundle);
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), contactUsFragment, R.id.fContainer);
    }

    @Override
    public void ClickTabListener() {
        txt_hometitle.setText("Contact Us");
    }
}
