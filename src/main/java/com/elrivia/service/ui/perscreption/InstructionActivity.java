/*
 * Edits the free-text special instruction of the MainPrescription received under MyClass and hands
 * it to FollowUpActivity along with from_chat and review_data. All setup happens in onCreate, and
 * the inherited ClickTabListener is overridden with an empty body.
 */
package com.elrivia.service.ui.perscreption;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrivia.service.R;
import com.elrivia.service.modal.perscreption.MainPrescription;
import com.elrivia.service.modal.perscreption.ReviewData;
import com.elrivia.service.support.PermissionActivity;

public class InstructionActivity extends PermissionActivity {

    private TextView txt_hometitle;
    private EditText et_special_instruction;
    private MainPrescription prescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        txt_hometitle = findViewById(R.id.txt_hometitle);
        et_special_instruction = findViewById(R.id.et_special_instruction);
        Button btn_next = findViewById(R.id.btn_next);
        Button btn_back = findViewById(R.id.btn_back);
        View img_back = findViewById(R.id.img_back);
        txt_hometitle.setText("Instruction");
        prescription = (MainPrescription) getIntent().getSerializableExtra("MyClass");

        // The field is only prefilled when a prescription arrived.
        if (prescription != null) {
            et_special_instruction.setText(prescription.str_special_instruction);
        }
        img_back.setOnClickListener(v -> finish());

        btn_back.setOnClickListener(v -> finish());
        btn_next.setOnClickListener(v -> {
            // A blank field leaves str_special_instruction unchanged, so clearing the text keeps
            // the earlier instruction rather than erasing it.
            if (!et_special_instruction.getText().toString().trim().equals("")) {
                prescription.str_special_instruction = et_special_instruction.getText().toString().trim();
            }
            // The extras are read again from this screen's intent at click time and passed on
            // unchanged.
            ReviewData reviewData = (ReviewData) getIntent().getSerializableExtra("review_data");
            Intent intent = new Intent(this, FollowUpActivity.class).
                    putExtra("from_chat", getIntent().getStringExtra("from_chat"))
                    .putExtra("review_data", reviewData).putExtra("MyClass", prescription);
            startActivity(intent);
        });
    }

    @Override
    public void ClickTabListener() {

    }
}
