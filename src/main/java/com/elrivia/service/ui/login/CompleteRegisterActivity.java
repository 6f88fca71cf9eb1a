/*
 * Shows the registration screen: a toolbar titled "Registration" with a back arrow that closes the
 * activity, and a DoctorProfileFragment placed in the fContainer view. The fragment gets pageNo 3
 * as its argument, the same value OtpActivity uses to send a new sign-up here.
 */
package com.elrivia.service.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrivia.service.R;
import com.elrivia.service.fragment.DoctorProfileFragment;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.ActivityUtils;

public class CompleteRegisterActivity extends PermissionActivity {

    private TextView txt_hometitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_register);

        txt_hometitle = findViewById(R.id.txt_hometitle);
        View imgBack = findViewById(R.id.img_back);

        imgBack.setOnClickListener(view -> finish());

        // Runs after txt_hometitle is bound, because ClickTabListener writes the title into that
        // view.
        ClickTabListener();

        DoctorProfileFragment address_fragment = DoctorProfileFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pageNo", 3);
        address_fragment.setArguments(bundle);
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), address_fragment, R.id.fContainer);
    }

    @Override
    public void ClickTabListener() {
        txt_hometitle.setText("Registration");
    }
}
