/*
 * Shows the medicines on a prescription passed in through the intent, lets the user add, edit or
 * remove entries through a dialog, and hands the edited prescription on to TestActivity. onCreate
 * copies the incoming entries into array_medicine, the same list the adapter displays;
 * add_medicine and remove_medicine change that list in place and then refresh the adapter. When
 * the "from_chat" extra is "true", review data is read once in onCreate, shown as a patient header
 * in the dialog and forwarded with the prescription. Saving a medicine whose brand name is not yet
 * in the local database also stores it there.
 */
package com.elrivia.service.ui.perscreption;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.R;
import com.elrivia.service.adapter.AutocompleteAdapter;
import com.elrivia.service.adapter.MedicinelistAdapter;
import com.elrivia.service.db.DatabaseHelper;
import com.elrivia.service.modal.medicine.MedicineModal;
import com.elrivia.service.modal.perscreption.MainPrescription;
import com.elrivia.service.modal.perscreption.Medicine;
import com.elrivia.service.modal.perscreption.MedicineDetailsModel;
import com.elrivia.service.modal.perscreption.ReviewData;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MedicineActivity extends PermissionActivity implements AutocompleteAdapter.OnItemClickListener {

    private TextView txt_hometitle;
    private RecyclerView rvPlayerList;
    /**
     * Backs the RecyclerView adapter, so every change to it must be followed by
     * notifyDataSetChanged; on Next it is assigned to the prescription, so the next screen sees
     * the edited entries.
     */
    private ArrayList<MedicineDetailsModel> array_medicine = new ArrayList<>();
    private MedicinelistAdapter playerListAdatpter;
    private MainPrescription prescription;
    private CardView card_add_medicine;
    private Button btn_next, btn_back;
    private ReviewData reviewData;
    /**
     * Reset to an empty MedicineModal each time the dialog opens and replaced by whichever
     * autocomplete suggestion the user picks.
     */
    private MedicineModal medicineModal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine);

        txt_hometitle = (TextView) findViewById(R.id.txt_hometitle);
        rvPlayerList = (RecyclerView) findViewById(R.id.fragment_player_list_rvList);
        card_add_medicine = (CardView) findViewById(R.id.card_add_medicine);
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_back = (Button) findViewById(R.id.btn_back);
        View img_back = findViewById(R.id.img_back);

        txt_hometitle.setText("Medicine");

        // The prescription arrives under the "MyClass" key; when it is missing, the list simply
        // starts empty.
        prescription = (MainPrescription) getIntent().getSerializableExtra("MyClass");

        if (prescription != null) {
            // Entries are copied into the existing list rather than replacing the field, so the
            // list object stays the one later handed to the adapter.
            array_medicine.addAll(prescription.array_medicine);
        }

        // Comparing from the constant side treats a missing extra as false; reviewData stays null
        // then, and every later read of it sits behind the same check.
        if ("true".equals(getIntent().getStringExtra("from_chat"))) {
            reviewData = (ReviewData) getIntent().getSerializableExtra("review_data");
        }

        rvPlayerList.setLayoutManager(new LinearLayoutManager(this));
        playerListAdatpter = new MedicinelistAdapter(this, array_medicine);
        rvPlayerList.setAdapter(playerListAdatpter);

        // Index -1 tells add_medicine to create a new entry instead of editing one.
        card_add_medicine.setOnClickListener(v -> add_medicine(-1));
        btn_back.setOnClickListener(v -> finish());
        img_back.setOnClickListener(v -> finish());

        btn_next.setOnClickListener(v -> {
            // The edited list is written back before the prescription is serialized into the
            // intent, otherwise the next screen would get the original entries.
            prescription.array_medicine = array_medicine;

            Intent intent = new Intent(MedicineActivity.this, TestActivity.class)
                    .putExtra("MyClass", prescription)
                    .putExtra("from_chat", getIntent().getStringExtra("from_chat"));

            // from_chat is forwarded as-is, and review_data only in the chat flow, matching how
            // this screen read them.
            if ("true".equals(getIntent().getStringExtra("from_chat"))) {
                intent.putExtra("review_data", reviewData);
            }

            startActivity(intent);
        });
    }

    /**
     * Opens the add/edit dialog: item -1 adds a new entry, any other value is an index into
     * array_medicine whose fields are prefilled and which is replaced on save. Each call builds a
     * fresh dialog, listeners and database lookup.
     */
    public void add_medicine(int item) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialogue_add_medicine, null);
        builder.setView(dialog);

        final AlertDialog sheetDialog = builder.create();
        // ADJUST_RESIZE lets the dialog shrink above the soft keyboard so the lower fields and
        // buttons stay reachable.
        sheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        AppCompatAutoCompleteTextView et_medicine = (AppCompatAutoCompleteTextView) dialog.findViewById(R.id.et_medicine);
        EditText et_instruction = (EditText) dialog.findViewById(R.id.et_instruction);
        final AppCompatSpinner spinner_dosage = (AppCompatSpinner) dialog.findViewById(R.id.spinner_dosage);
        final RadioButton radio_before = (RadioButton) dialog.findViewById(R.id.radio_before);
        final RadioButton radio_noRelation = (RadioButton) dialog.findViewById(R.id.radio_noRelation);
        final RadioButton radio_after = (RadioButton) dialog.findViewById(R.id.radio_after);

        LinearLayout li_header = (LinearLayout) dialog.findViewById(R.id.li_header);

        final RadioButton radio_tab = (RadioButton) dialog.findViewById(R.id.radio_tab);
        final RadioButton radio_cap = (RadioButton) dialog.findViewById(R.id.radio_cap);
        final RadioButton radio_syrp = (RadioButton) dialog.findViewById(R.id.radio_syrp);
        final RadioButton radio_gel = (RadioButton) dialog.findViewById(R.id.radio_gel);
        final RadioButton radio_sachet = (RadioButton) dialog.findViewById(R.id.radio_sachet);
        RadioGroup rgMedType = (RadioGroup) dialog.findViewById(R.id.rgMedType);
        final EditText et_typesyrp = (EditText) dialog.findViewById(R.id.et_typesyrp);
        final RadioButton radio_days = (RadioButton) dialog.findViewById(R.id.radio_days);
        final RadioButton radio_week = (RadioButton) dialog.findViewById(R.id.radio_week);
        final EditText et_noofdaysFinal = (EditText) dialog.findViewById(R.id.et_noofdays);
        final EditText et_typeData = (EditText) dialog.findViewById(R.id.et_typeData);



        medicineModal = new MedicineModal();
        et_medicine.setAdapter(new AutocompleteAdapter(MedicineActivity.this, R.layout.list_item, 1, MedicineActivity.this));
        et_medicine.setOnItemClickListener((parent, view, position, id) -> {
            // Reads the suggestion from AutocompleteAdapter's static resultList at the clicked
            // position, then fills the composition field with that medicine's salt.
            medicineModal = AutocompleteAdapter.resultList.get(position);
            et_medicine.setText(medicineModal.getMedicineName());
            if (position!=-1)
                et_instruction.setText(medicineModal.getSalt());
        });

        // The syrup quantity field is shown only while the checked type's label reads "syrup" in
        // any case; switching to another type hides and clears it, so no quantity is saved for
        // non-syrup types.
        rgMedType.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton rb = (RadioButton) dialog.findViewById(checkedId);

            if ("syrup".equalsIgnoreCase(rb.getText().toString())) {
                et_typesyrp.setVisibility(View.VISIBLE);
            } else {
                et_typesyrp.setVisibility(View.GONE);
                et_typesyrp.setText("");
            }
        });

        spinner_dosage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 3 is the dosage entry the edit branch below uses for custom doses, so only
                // that choice reveals the free-text dose field.
                if (position == 3) {
                    et_typeData.setVisibility(View.VISIBLE);
                } else {
                    et_typeData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The patient header comes from reviewData; pat_sex "0" displays Male and any other value,
        // including null, displays Female.
        if ("true".equals(getIntent().getStringExtra("from_chat"))) {
            li_header.setVisibility(View.VISIBLE);

            TextView txt_name = (TextView) dialog.findViewById(R.id.txt_name);
            TextView txt_age = (TextView) dialog.findViewById(R.id.txt_age);
            TextView txt_sex = (TextView) dialog.findViewById(R.id.txt_sex);

            txt_name.setText(reviewData.pat_name);
            txt_age.setText(reviewData.pat_age);
            txt_sex.setText("0".equalsIgnoreCase(reviewData.pat_sex) ? "Male" : "Female");
        } else {
            li_header.setVisibility(View.GONE);
        }

        final Button btn_add = (Button) dialog.findViewById(R.id.btn_add);
        final Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);


        // All stored medicines are loaded when the dialog opens; arr_medicine holds their names,
        // and the save handler checks it to decide whether to insert a new row.
        DatabaseHelper helpler = new DatabaseHelper(getApplicationContext());
        ArrayList<Medicine> full_arr_medicine = helpler.getAllDataMedicine();
        ArrayList<String> arr_medicine = new ArrayList<>();
        ArrayList<String> arr_med_detail = new ArrayList<>();

        for (Medicine med : full_arr_medicine) {
            arr_medicine.add(med.MEDICINE_C_NAME);
            arr_med_detail.add(med.MEDICINE_C_COM);
        }


        final AppCompatAutoCompleteTextView medicineEdit;
        final EditText instructionEdit;


        // Editing: the entry at this index prefills every field, and the save handler later
        // replaces it at the same index.
        if (item != -1) {
            MedicineDetailsModel mdl = array_medicine.get(item);
            et_medicine.setText(mdl.med_name);
            et_instruction.setText(mdl.med_detail);
            et_noofdaysFinal.setText(mdl.med_noofdays);

            List<String> arr = Arrays.asList(getResources().getStringArray(R.array.medicine_dos));
            // A dose matching none of the three fixed labels (ignoring case) counts as custom: for
            // example "Every 8 hours" selects position 3 and puts the text into et_typeData, while
            // "twice a day" selects its index in medicine_dos.
            if (!mdl.med_dos.equalsIgnoreCase("Once a Day") && !mdl.med_dos.equalsIgnoreCase("Twice a Day") && !mdl.med_dos.equalsIgnoreCase("Three Times a Day")) {
                spinner_dosage.setSelection(3);
                et_typeData.setText(mdl.med_dos);
                et_typeData.setVisibility(View.VISIBLE);
            } else {
                spinner_dosage.setSelection(Utils.indexOfIgnoreCase(arr, mdl.med_dos));
                et_typeData.setText("");
                et_typeData.setVisibility(View.GONE);
            }

            // A null type or "false"/"tab" restores tablet; "cap", "Gel/Ointment" and "Sachet" map
            // to their buttons; any other value, e.g. "Syrup", checks syrup and restores its
            // quantity.
            if (mdl.med_issyrup != null) {
                if (mdl.med_issyrup.equalsIgnoreCase("false") || mdl.med_issyrup.equalsIgnoreCase("tab")) {
                    radio_tab.setChecked(true);
                    et_typesyrp.setVisibility(View.GONE);
                } else if (mdl.med_issyrup.equalsIgnoreCase("cap")) {
                    radio_cap.setChecked(true);
                    et_typesyrp.setVisibility(View.GONE);
                } else if (mdl.med_issyrup.equalsIgnoreCase("Gel/Ointment")) {
                    radio_gel.setChecked(true);
                    et_typesyrp.setVisibility(View.GONE);
                } else if (mdl.med_issyrup.equalsIgnoreCase("Sachet")) {
                    radio_sachet.setChecked(true);
                    et_typesyrp.setVisibility(View.GONE);
                } else {
                    radio_syrp.setChecked(true);
                    et_typesyrp.setText(mdl.med_syrpvalue);
                    et_typesyrp.setVisibility(View.VISIBLE);
                }

            } else {
                radio_tab.setChecked(true);
                et_typesyrp.setVisibility(View.GONE);
            }

            // Day type is compared exactly with the Days button label; any other stored value
            // checks Week.
            if (mdl.med_daytype.equals(radio_days.getText().toString())) {
                radio_days.setChecked(true);
                radio_week.setChecked(false);
            } else {
                radio_days.setChecked(false);
                radio_week.setChecked(true);
            }

            // The instruction matching the Before or No-relation label checks that button,
            // anything else checks After; every branch assigns medicineEdit and instructionEdit
            // because the final locals must be definitely assigned before the lambda captures
            // them.
            if (mdl.med_instruction.equals(radio_before.getText().toString())) {
                radio_before.setChecked(true);
                radio_after.setChecked(false);
                medicineEdit = et_medicine;
                instructionEdit = et_instruction;
                radio_noRelation.setChecked(false);
            } else if (mdl.med_instruction.equals(radio_noRelation.getText().toString())) {
                radio_before.setChecked(false);
                medicineEdit = et_medicine;
                instructionEdit = et_instruction;
                radio_after.setChecked(false);
                radio_noRelation.setChecked(true);
            } else {
                medicineEdit = et_medicine;
                instructionEdit = et_instruction;
                radio_before.setChecked(false);
                radio_after.setChecked(true);
                radio_noRelation.setChecked(false);
            }

            // The confirm button reads Save when editing an existing entry.
            btn_add.setText(R.string.save);
        } else {
            medicineEdit = et_medicine;
            instructionEdit = et_instruction;
        }

        // Final aliases captured by the save handler below.
        final EditText et_typeDataFinal = et_typeData;
        final RadioButton radioBeforeFinal = radio_before;
        final AppCompatSpinner spinnerDosageFinal = spinner_dosage;
        final RadioButton radioSyrpFinal = radio_syrp;
        final RadioButton radioDaysFinal = radio_days;
        final AppCompatAutoCompleteTextView medicineEditFinal = medicineEdit;
        final EditText instructionEditFinal = instructionEdit;
        final RadioButton radioNoRelationFinal = radio_noRelation;
        final RadioButton radioAfterFinal = radio_after;
        final RadioButton radioWeekFinal = radio_week;
        final RadioButton radioTabFinal = radio_tab;
        // Validation runs in order brand name, composition, number of days; the first empty field
        // gets an error and the handler returns with the dialog still open.
        btn_add.setOnClickListener(v -> {
            String med_name, med_detail, med_dos, med_instruction, med_daytype, med_noofdays, med_issyrup, syrpValue;

            if (medicineEditFinal.getText().toString().equals("")) {
                medicineEditFinal.setError("Enter Brand Name");
                return;
            }
            if (instructionEditFinal.getText().toString().equals("")) {
                instructionEditFinal.setError("Enter Composition");
                return;
            }
            if (et_noofdaysFinal.getText().toString().equals("")) {
                et_noofdaysFinal.setError("Enter number of days or week");
                return;
            }

            med_name = medicineEditFinal.getText().toString();
            med_detail = instructionEditFinal.getText().toString();
            // The spinner's label becomes the dose unless it is "Type yourself", in which case the
            // typed dose is required and used instead.
            med_dos = spinnerDosageFinal.getSelectedItem().toString();
            med_noofdays = et_noofdaysFinal.getText().toString();
            // Read before the type branches below clear the field, so a syrup quantity is captured
            // exactly as shown.
            syrpValue = et_typesyrp.getText().toString();

            if ("Type yourself".equalsIgnoreCase(med_dos)) {
                if (et_typeDataFinal.getText().toString().equals("")) {
                    et_typeDataFinal.setError(getString(R.string.enter_dose));
                    return;
                } else {
                    med_dos = et_typeDataFinal.getText().toString();
                }
            }

            // After is the fallback when neither Before nor No relation is checked.
            if (radioBeforeFinal.isChecked())
                med_instruction = radioBeforeFinal.getText().toString();
            else if (radioNoRelationFinal.isChecked())
                med_instruction = radioNoRelationFinal.getText().toString();
            else
                med_instruction = radioAfterFinal.getText().toString();

            // Week is saved whenever Days is not checked.
            if (radioDaysFinal.isChecked())
                med_daytype = radioDaysFinal.getText().toString();
            else
                med_daytype = radioWeekFinal.getText().toString();

            // The saved type is the checked button's label, with syrup as the fallback when
            // tablet, capsule, gel and sachet are all unchecked.
            if (radioTabFinal.isChecked()) {
                med_issyrup = radioTabFinal.getText().toString();
                et_typesyrp.setVisibility(View.GONE);
                et_typesyrp.setText("");
            } else if (radio_cap.isChecked()) {
                med_issyrup = radio_cap.getText().toString();
                et_typesyrp.setVisibility(View.GONE);
                et_typesyrp.setText("");
            } else if (radio_gel.isChecked()) {
                med_issyrup = radio_gel.getText().toString();
                et_typesyrp.setVisibility(View.GONE);
                et_typesyrp.setText("");
            } else if (radio_sachet.isChecked()) {
                med_issyrup = radio_sachet.getText().toString();
                et_typesyrp.setVisibility(View.GONE);
                et_typesyrp.setText("");
            } else {
                med_issyrup = radioSyrpFinal.getText().toString();
                et_typesyrp.setVisibility(View.VISIBLE);

            }

            MedicineDetailsModel model = new MedicineDetailsModel(
                    "",
                    "",
                    med_name,
                    med_detail,
                    med_dos,
                    med_instruction,
                    med_daytype,
                    med_noofdays,
                    med_issyrup, syrpValue);

            // -1 appends; any other index overwrites that entry, keeping its position in the list.
            if (item == -1) {
                array_medicine.add(model);
            } else {
                array_medicine.set(item, model);
            }

            // A full refresh covers both the append and the replace cases.
            playerListAdatpter.notifyDataSetChanged();

            // Remember medicines not yet in the local database
            int mm = arr_medicine.indexOf(med_name);
            // indexOf is an exact, case-sensitive match against names loaded when the dialog
            // opened: with "Paracetamol" stored, typing "paracetamol" inserts a second row.
            if (mm == -1 && !med_name.equals("") && !med_detail.equals("")) {
                helpler.insertDataMEDICINE(med_name, med_detail);
            }

            Utils.hideSoftKeyboard(MedicineActivity.this);

            // Dismissed only after a successful save; the early returns above keep the dialog open
            // for correction.
            sheetDialog.dismiss();
        });

        btn_cancel.setOnClickListener(v -> sheetDialog.dismiss());

        sheetDialog.show();
    }

    /**
     * Removes the entry at this index, shifting later entries up by one, then redraws the whole
     * list; an index outside the list throws IndexOutOfBoundsException.
     */
    public void remove_medicine(int item) {
        array_medicine.remove(item);
        playerListAdatpter.notifyDataSetChanged();
    }

    /**
     * Suggestion picks are handled by the item-click listener set in add_medicine, so this
     * callback does nothing.
     */
    @Override
    public void onItemClick(MedicineModal item, int position, int clicktype) {

    }

    /**
     * Required by AutocompleteAdapter.OnItemClickListener; this screen takes no action here.
     */
    @Override
    public void ClickTabListener() {

    }
}
