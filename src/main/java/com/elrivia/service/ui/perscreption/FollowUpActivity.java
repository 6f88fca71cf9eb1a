/*
 * Lets the user pick a follow-up interval for the prescription, or type one, then passes it on to
 * ReviewActivity. The MainPrescription arrives under MyClass, and its str_follow_up decides the
 * starting spinner item. A known label selects that item, an empty value selects the first item,
 * and any other text selects position 8 and places the text in the free-entry field. The Next
 * handler writes the chosen or typed value back and forwards the prescription, review_data and
 * from_chat.
 */
package com.elrivia.service.ui.perscreption;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrivia.service.R;
import com.elrivia.service.modal.perscreption.MainPrescription;
import com.elrivia.service.modal.perscreption.ReviewData;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class FollowUpActivity extends PermissionActivity {

    private TextView txt_hometitle;
    private Spinner spr_follow_up;
    private EditText et_typeData;
    private MainPrescription prescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up);
        txt_hometitle = findViewById(R.id.txt_hometitle);
        spr_follow_up = findViewById(R.id.spr_follow_up);
        et_typeData = findViewById(R.id.et_typeData);
        Button btn_next = findViewById(R.id.btn_next);
        Button btn_back = findViewById(R.id.btn_back);
        View img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(view -> finish());
        ClickTabListener(btn_next, btn_back);
    }

    public void ClickTabListener(Button btn_next, Button btn_back) {
        txt_hometitle.setText("Follow up");
        prescription = (MainPrescription) getIntent().getSerializableExtra("MyClass");
        List<String> arr = Arrays.asList(getResources().getStringArray(R.array.followUp));
        // Matching is case-insensitive against seven fixed labels, and the position comes from
        // Utils.indexOfIgnoreCase over the followUp array, so those labels must exist there. For
        // example, "1 week" matches and selects its array item, while "5 days" falls through to
        // position 8 with "5 days" in the text field.
        if (prescription.str_follow_up.equalsIgnoreCase("Two days") ||
                prescription.str_follow_up.equalsIgnoreCase("Three days")
                || prescription.str_follow_up.equalsIgnoreCase("1 Week")
                || prescription.str_follow_up.equalsIgnoreCase("10 days")
                || prescription.str_follow_up.equalsIgnoreCase("2 Week")
                || prescription.str_follow_up.equalsIgnoreCase("3 Week")
                || prescription.str_follow_up.equalsIgnoreCase("2 months")) {
            spr_follow_up.setSelection(Utils.indexOfIgnoreCase(arr, prescription.str_follow_up));

        } else {
            if (prescription.str_follow_up.isEmpty()) {
                spr_follow_up.setSelection(0);
            } else {
                spr_follow_up.setSelection(8);
                et_typeData.setText(prescription.str_follow_up);
            }
        }
        spr_follow_up.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 8 is the only item that shows the free-entry field. The Next handler
                // recognises the same item by its label "Type YourSelf", so that label must sit at
                // index 8 of the followUp array.
                if (position == 8) {
                    et_typeData.setVisibility(View.VISIBLE);
                } else {
                    et_typeData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_back.setOnClickListener(v -> finish());
        btn_next.setOnClickListener(v -> {
            // An item with empty text leaves str_follow_up as it arrived.
            if (!spr_follow_up.getSelectedItem().toString().equals("")) {
                if (spr_follow_up.getSelectedItem().toString().equalsIgnoreCase("Type YourSelf")) {
                    // Returns early, so nothing is sent on until a custom instruction is typed.
                    if (et_typeData.getText().toString().trim().isEmpty()) {
                        et_typeData.setError("Please enter follow up instruction");
                        return;
                    } else {
                        prescription.str_follow_up = et_typeData.getText().toString().trim();
                    }

                } else {
                    prescription.str_follow_up = spr_follow_up.getSelectedItem().toString();
                }
            }
            // ReviewData is read back from this screen's own intent and forwarded as is, whether
            // null or not.
            ReviewData reviewData = (ReviewData) getIntent().getSerializableExtra("review_data");
            Intent intent = new Intent(this, ReviewActivity.class).putExtra("review_data", reviewData).
                    putExtra("from_chat", getIntent().getStringExtra("from_chat")).putExtra("MyClass", prescription);
            startActivity(intent);
        });
    }


    @Override
    public void ClickTabListener() {

    }
}
