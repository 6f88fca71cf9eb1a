/*
 * Lets the user edit the list of lab tests on a prescription that arrives in the intent, then
 * passes the prescription on to InstructionActivity. onCreate inflates the layout and hands setup
 * to ClickTabListener. ClickTabListener copies the prescription's tests into a local list shown in
 * a RecyclerView, and loads autocomplete suggestions from DatabaseHelper. Add appends the typed
 * name to the local list and stores unseen names in the database, while remove_test drops an entry
 * by position. Next writes the local list back into the prescription and forwards it with the
 * review_data and from_chat extras.
 */
package com.elrivia.service.ui.perscreption;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.R;
import com.elrivia.service.adapter.LabTestlistAdapter;
import com.elrivia.service.db.DatabaseHelper;
import com.elrivia.service.modal.perscreption.LabTestModel;
import com.elrivia.service.modal.perscreption.MainPrescription;
import com.elrivia.service.modal.perscreption.ReviewData;
import com.elrivia.service.support.PermissionActivity;

import java.util.ArrayList;

public class TestActivity extends PermissionActivity {
    private TextView txt_hometitle;
    /**
     * Working list shown by the RecyclerView; the prescription only receives it when Next is
     * pressed.
     */
    private ArrayList<LabTestModel> arrray_lab_test = new ArrayList<>();
    private AppCompatAutoCompleteTextView et_add_lab_test;
    private LabTestlistAdapter playerListAdatpter;
    private DatabaseHelper helpler;
    /**
     * Suggestion names: replaced by the database contents during setup, then also used to decide
     * whether a newly added name must be inserted.
     */
    private ArrayList<String> list_lab_test = new ArrayList<>();
    private MainPrescription prescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        txt_hometitle = findViewById(R.id.txt_hometitle);
        // Must run after setContentView, because it looks up views by id and reads the intent
        // extras.
        ClickTabListener();
        View img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(v -> {
            finish();
        });

    }

    @Override
    public void ClickTabListener() {
        txt_hometitle.setText("Lab Test");
        // A MainPrescription must be present under "MyClass". addAll copies its entries into a
        // separate list, so edits here leave prescription.array_lab_test untouched until Next.
        prescription = (MainPrescription) getIntent().getSerializableExtra("MyClass");
        arrray_lab_test.addAll(prescription.array_lab_test);
        RecyclerView rvPlayerList = findViewById(R.id.fragment_player_list_rvList);
        et_add_lab_test = findViewById(R.id.et_add_lab_test);
        Button btn_next = findViewById(R.id.btn_next);
        Button btn_add = findViewById(R.id.btn_add);
        Button btn_back = findViewById(R.id.btn_back);
        rvPlayerList.setLayoutManager(new LinearLayoutManager(this));
        helpler = new DatabaseHelper(getApplicationContext());
        list_lab_test = helpler.getAllDataLab();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, list_lab_test);
        et_add_lab_test.setAdapter(adapter);
        playerListAdatpter = new LabTestlistAdapter(arrray_lab_test, this, 2);
        rvPlayerList.setAdapter(playerListAdatpter);
        btn_back.setOnClickListener(v ->
        {
            finish();
        });
        btn_next.setOnClickListener(v -> {
            // Swaps in the edited list so that additions and removals travel with the
            // prescription. The review_data and from_chat extras are passed on as received.
            prescription.array_lab_test = arrray_lab_test;
            ReviewData Review_data = (ReviewData) getIntent().getSerializableExtra("review_data");
            startActivity(new Intent(this, InstructionActivity.class).
                    putExtra("from_chat", getIntent().getStringExtra("from_chat"))
                    .putExtra("review_data", Review_data)
                    .putExtra("MyClass", prescription));

        });
        btn_add.setOnClickListener(v ->
        {
            // Trimming makes an input of only spaces count as empty, so no blank test is added.
            String lab_test_name = et_add_lab_test.getText().toString().trim();
            if (lab_test_name.isEmpty()) {
                Toast.makeText(this, "Add Lab Test", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only the third argument comes from the input; the first two are left as empty
            // strings.
            LabTestModel model = new LabTestModel("", "", lab_test_name);
            arrray_lab_test.add(model);
            et_add_lab_test.setText("");
            playerListAdatpter.notifyDataSetChanged();
            // Save new test names for future suggestions
            if (list_lab_test.indexOf(lab_test_name) == -1) {
                helpler.insertDataLAB(lab_test_name);
                list_lab_test.add(lab_test_name);
            }
        });
    }

    /**
     * item is a position in arrray_lab_test; a value outside 0..size-1 throws
     * IndexOutOfBoundsException. The whole list is then redrawn.
     */
    public void remove_test(int item) {
        arrray_lab_test.remove(item);
        playerListAdatpter.notifyDataSetChanged();
    }


}
