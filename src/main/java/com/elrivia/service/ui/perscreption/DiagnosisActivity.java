/*
 * Collects the diagnosis, description and an optional drugs note for a prescription, then hands
 * the prescription to MedicineActivity. onCreate binds the views and calls ClickTabListener. When
 * the from_select flag is set, ClickTabListener restores the fields from an incoming
 * MainPrescription; otherwise it starts a new one. The drugsType field mirrors the yes/no radio
 * choice as "1" or "0" and decides whether the drugs field is visible and whether it must be
 * filled. Chat context arrives as the string extra from_chat plus a ReviewData, and both are
 * passed on so later screens get the same context.
 */
package com.elrivia.service.ui.perscreption;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.elrivia.service.R;
import com.elrivia.service.customecomponent.CustomEdittext;
import com.elrivia.service.modal.perscreption.MainPrescription;
import com.elrivia.service.modal.perscreption.ReviewData;
import com.elrivia.service.support.PermissionActivity;

import java.util.Objects;

public class DiagnosisActivity extends PermissionActivity {

    private TextView txt_hometitle;
    private CustomEdittext et_description;
    private CustomEdittext et_diagnosis;
    private CustomEdittext et_drugs;
    private RadioGroup radioGroup;
    private RadioButton rdYes, rdNo;
    private MainPrescription prescription;
    /**
     * Starts at "0", so the drugs field stays optional until the yes button is chosen or a
     * restored prescription says "1".
     */
    private String drugsType = "0";
    private CardView card_header;
    private TextView txt_sex, txt_age, txt_name;
    private Button btn_next;
    private Button btn_back;
    /**
     * Only set when from_chat is the string "true"; the header block and the Next handler read it
     * under the same condition.
     */
    private ReviewData reviewData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis);
        txt_hometitle = findViewById(R.id.txt_hometitle);
        et_description = findViewById(R.id.et_description);
        et_diagnosis = findViewById(R.id.et_diagnosis);
        et_drugs = findViewById(R.id.et_drugs);
        radioGroup = findViewById(R.id.radioGroup);
        rdYes = findViewById(R.id.rdYes);
        rdNo = findViewById(R.id.rdno);
        card_header = findViewById(R.id.card_header);
        txt_sex = findViewById(R.id.txt_sex);
        txt_age = findViewById(R.id.txt_age);
        txt_name = findViewById(R.id.txt_name);
        btn_next = findViewById(R.id.btn_next);
        btn_back = findViewById(R.id.btn_back);
        View img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(view -> finish());
        ClickTabListener();
    }

    @Override
    public void ClickTabListener() {
        txt_hometitle.setText("Diagnosis");
        Intent intent = getIntent();
        if ("true".equals(intent.getStringExtra("from_chat"))) {
            reviewData = (ReviewData) intent.getSerializableExtra("review_data");
        }
        // Hidden by default; only a restored drugs_Type of "1" or choosing the yes button shows
        // it.
        et_drugs.setVisibility(View.GONE);
        if (intent.getBooleanExtra("from_select", false)) {
            prescription = (MainPrescription) intent.getSerializableExtra("MyClass");
            et_diagnosis.setText(prescription.str_diagnosis);
            et_drugs.setText(prescription.drugs_description);
            // The radio buttons are checked here before the change listener is attached below, so
            // the listener does not run for this restore and drugsType is assigned by hand in both
            // branches.
            if ("1".equalsIgnoreCase(prescription.drugs_Type)) {
                rdYes.setChecked(true);
                drugsType = prescription.drugs_Type;
                et_drugs.setVisibility(View.VISIBLE);
            } else {
                drugsType = "0";
                rdNo.setChecked(true);
                et_drugs.setVisibility(View.GONE);

            }
            et_description.setText(prescription.str_description);
        } else {
            prescription = new MainPrescription();
        }

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdYes) {
                drugsType = "1";
                et_drugs.setVisibility(View.VISIBLE);

            } else if (checkedId == R.id.rdno) {
                drugsType = "0";
                et_drugs.setVisibility(View.GONE);

            }
        });

        if ("true".equals(intent.getStringExtra("from_chat"))) {
            card_header.setVisibility(View.VISIBLE);
            if (reviewData.pat_name != null) {
                txt_name.setText(reviewData.pat_name);
            }
            if (reviewData.pat_age != null) {
                txt_age.setText(reviewData.pat_age);
            }
            if (reviewData.pat_sex != null) {
                // "0" shows Male; any other non-null value, including an empty string, shows
                // Female.
                if ("0".equalsIgnoreCase(reviewData.pat_sex)) {
                    txt_sex.setText("Male");
                } else {
                    txt_sex.setText("Female");
                }
            }
        } else {
            card_header.setVisibility(View.GONE);
        }
        btn_back.setOnClickListener(v -> finish());
        btn_next.setOnClickListener(v -> {
            // Checks run in order and stop at the first empty field: diagnosis, then description,
            // then the drugs note only when drugsType is "1"; an entry of only spaces counts as
            // empty.
            if (Objects.requireNonNull(et_diagnosis.getText()).toString().trim().equals("")) {
                et_diagnosis.setError(getString(R.string.enter_diagnosis));
            } else if (Objects.requireNonNull(et_description.getText()).toString().trim().equals("")) {
                et_description.setError(getString(R.string.enter_description));
            } else if ("1".equalsIgnoreCase(drugsType) && Objects.requireNonNull(et_drugs.getText()).toString().trim().equals("")) {
                et_drugs.setError(getString(R.string.enter_description));
            } else {
                prescription.str_diagnosis = et_diagnosis.getText().toString().trim();
                prescription.str_description = et_description.getText().toString().trim();
                // The drugs note is stored even when drugsType is "0", so text typed before
                // switching to no stays on the prescription.
                prescription.drugs_description = et_drugs.getText().toString().trim();
                prescription.drugs_Type = drugsType;
                // from_chat is forwarded as received, even when absent, while review_data is
                // attached only when from_chat is "true".
                Intent intent1 = new Intent(this, MedicineActivity.class).putExtra("MyClass", prescription).putExtra("from_chat", intent.getStringExtra("from_chat"));
                if ("true".equals(intent.getStringExtra("from_chat"))) {
                    intent1.putExtra("review_data", reviewData);
                }
                startActivity(intent1);
            }
        });

    }


}
