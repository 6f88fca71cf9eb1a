/*
 * Lists the doctor's saved prescriptions and opens DiagnosisActivity for a new or a tapped one.
 * onCreate wires the views, the SOS buttons and the click handlers. onResume reloads the list from
 * the server on every return to the screen. The reply callback dismisses the spinner, then either
 * reports an error or hands the list to show(). show() keeps the prescriptions field in the same
 * order as the list rows, so a tapped position picks the matching prescription. toMainPrescription
 * turns that prescription into the form DiagnosisActivity edits.
 */
package com.elrivia.service.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.service.R;
import com.elrivia.service.apisupport.ApiError;
import com.elrivia.service.apisupport.RestClient;
import com.elrivia.service.modal.perscreption.MainPrescription;
import com.elrivia.service.modal.perscreption.PercerptionData;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.ui.perscreption.DiagnosisActivity;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.SOSHelper;
import com.elrivia.service.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The doctor's saved prescriptions. A new one starts at DiagnosisActivity; a tapped one opens
 * there to be edited. ReviewActivity comes back here after a save, with the PDF it made in a
 * consultation as "filepath".
 */
public class PrescriptionActivity extends PermissionActivity {

    private ListView lvPrescriptions;
    private TextView tvEmpty;
    private Dialog mProgressDialog;
    /**
     * Holds the same order as the adapter rows, so a row's position indexes straight into this
     * list. show() replaces its contents on each reload.
     */
    private final List<PercerptionData.Prescription> prescriptions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription);
        lvPrescriptions = findViewById(R.id.lvPrescriptions);
        tvEmpty = findViewById(R.id.tvEmpty);
        new SOSHelper(this).setupSOSButtons(findViewById(android.R.id.content));
        ClickTabListener();
        // A toast appears only when the "filepath" extra is present and non-empty.
        String filepath = getIntent().getStringExtra("filepath");
        if (filepath != null && !filepath.isEmpty()) {
            Toast.makeText(this, "Prescription PDF saved: " + filepath, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void ClickTabListener() {
        ((TextView) findViewById(R.id.txt_hometitle)).setText("My Prescriptions");
        findViewById(R.id.tvNewPrescription).setOnClickListener(v ->
                startActivity(new Intent(this, DiagnosisActivity.class)));
        // Marks the start as an edit with "from_select" and passes the tapped prescription,
        // converted to a MainPrescription whose M_ID is set, as "MyClass".
        lvPrescriptions.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, DiagnosisActivity.class)
                        .putExtra("from_select", true)
                        .putExtra("MyClass", toMainPrescription(prescriptions.get(position)))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched here rather than in onCreate, so it refreshes each time the screen
        // comes back.
        getPrescriptions();
    }

    private void getPrescriptions() {
        // The returned spinner cannot be cancelled by the user, so each callback below must
        // dismiss it.
        mProgressDialog = Utils.callTransparentDialog(this);
        HashMap<String, Object> options = new HashMap<>();
        // getPersonDetail never returns null: with no saved doctor, the id comes from an empty
        // UserModal.
        options.put("doctor_id", AppSettings.getInstance(this).getPersonDetail().getId());
        RestClient.getService().getPerscerption(getUserAuth(), options).enqueue(new Callback<PercerptionData>() {
            @Override
            public void onResponse(Call<PercerptionData> call, Response<PercerptionData> response) {
                mProgressDialog.dismiss();
                PercerptionData body = response.body();
                // An HTTP error or an empty body shows the server-error dialog. A reply whose
                // messages is not "success" shows that message as a toast. Only a successful reply
                // fills the list.
                if (!response.isSuccessful() || body == null) {
                    Utils.showMessageDialog(PrescriptionActivity.this, "", ApiError.SERVER_ERROR);
                } else if (!"success".equalsIgnoreCase(body.messages)) {
                    Utils.showToast(PrescriptionActivity.this, body.messages);
                } else {
                    show(body.data.prescriptions);
                }
            }

            @Override
            public void onFailure(Call<PercerptionData> call, Throwable t) {
                mProgressDialog.dismiss();
                // A cancelled call ends quietly after the spinner is dismissed. Any other failure
                // goes to ApiError.
                if (!call.isCanceled()) {
                    new ApiError(PrescriptionActivity.this, t);
                }
            }
        });
    }

    private void show(List<PercerptionData.Prescription> list) {
        prescriptions.clear();
        prescriptions.addAll(list);
        List<String> rows = new ArrayList<>();
        for (PercerptionData.Prescription p : list) {
            // Each row puts the diagnosis on its first line and the formatted created_at plus
            // counts on its second. For example, "Fever" with 2 medicines and 1 lab test gives
            // "Fever", then "<time> · 2 medicines, 1 lab tests".
            rows.add(p.diagnosis + "\n" + Utils.getFormattedDateTo(p.created_at) + " · "
                    + p.medicine.size() + " medicines, " + p.lab_test.size() + " lab tests");
        }
        lvPrescriptions.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The empty-state text shows only when the reply held no prescriptions.
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies each saved field across. A set M_ID marks the result as already saved. The medicine
     * and lab-test lists are the same list objects as the reply's, not copies.
     */
    private static MainPrescription toMainPrescription(PercerptionData.Prescription saved) {
        MainPrescription prescription = new MainPrescription();
        prescription.M_ID = saved.id;
        prescription.str_diagnosis = saved.diagnosis;
        prescription.str_description = saved.description;
        // The saved is_drug_allergies value becomes drugs_Type.
        prescription.drugs_Type = saved.is_drug_allergies;
        prescription.drugs_description = saved.drug_allergies;
        prescription.str_special_instruction = saved.special_instruction;
        prescription.str_follow_up = saved.follow_up;
        prescription.array_medicine = saved.medicine;
        prescription.array_lab_test = saved.lab_test;
        return prescription;
    }
}
