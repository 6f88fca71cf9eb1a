/*
 * Shows a static thank-you screen with a title and a back button that closes it; nothing is loaded
 * and no result is returned.
 */
package com.elrivia.service.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrivia.service.R;
import com.elrivia.service.modal.login.UserModal;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.AppSettings;

public class ThankuActivity extends PermissionActivity {

    private TextView txt_hometitle;
    private AppSettings appSettings;
    private UserModal userModal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thanku);

        txt_hometitle = (TextView) findViewById(R.id.txt_hometitle);
        // Called after txt_hometitle is bound, since ClickTabListener writes the title into it.
        ClickTabListener();

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void ClickTabListener() {
        txt_hometitle.setText("Thank You");
    }
}
