/*
 * Exercises the prescription steps (diagnosis, medicine, lab test, instruction, follow-up and
 * review) with the seeded doctor logged in. The test moves between screens by taking each started
 * intent and launching it by hand with next. The saved list in PrescriptionActivity shows whether
 * a save took effect: a new prescription adds one row, and an edit keeps the count but changes the
 * row. Medicines and lab tests are also written to local DatabaseHelper tables, which the first
 * test reads directly. A consultation launch, with patient data in the intent, adds patient
 * headers to the steps.
 */
package com.elrivia.service.ui.perscreption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.AppTest;
import com.elrivia.service.R;
import com.elrivia.service.db.DatabaseHelper;
import com.elrivia.service.modal.perscreption.MainPrescription;
import com.elrivia.service.modal.perscreption.MedicineDetailsModel;
import com.elrivia.service.modal.perscreption.ReviewData;
import com.elrivia.service.ui.home.PrescriptionActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** Writing, editing and (in a consultation) rendering a prescription. */
public class PrescriptionFlowTest extends AppTest {

    /**
     * Application context used to build intents and to open DatabaseHelper directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test needs a stored session, so the seeded doctor is logged in before each one.
     */
    @Before
    public void login() throws Exception {
        loginSeedDoctor();
    }

    /**
     * Robolectric only records started activities without running them. This takes the intent the
     * screen started, asserts its target class and launches that class with the same intent,
     * extras included.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Takes the prescription from the medicine step to the review with Next on every step. */
    private static ReviewActivity toReview(MedicineActivity medicine) {
        // Nothing is typed on these steps. The walk relies on each step accepting Next with the
        // values it already holds, including the follow-up spinner's current choice.
        click(medicine, R.id.btn_next);
        TestActivity test = next(medicine, TestActivity.class);
        click(test, R.id.btn_next);
        InstructionActivity instruction = next(test, InstructionActivity.class);
        click(instruction, R.id.btn_next);
        FollowUpActivity followUp = next(instruction, FollowUpActivity.class);
        click(followUp, R.id.btn_next);
        return next(followUp, ReviewActivity.class);
    }

    /**
     * The list has no adapter until the prescriptions load, so this waits until an adapter exists
     * and holds exactly count rows.
     */
    private ListView savedList(PrescriptionActivity activity, int count) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lvPrescriptions);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void newPrescriptionGoesThroughEveryStepAndIsListedAfterTheSave() throws Exception {
        PrescriptionActivity list = launch(PrescriptionActivity.class, new Intent(app, PrescriptionActivity.class));
        // The list may already hold rows, so the new prescription is expected at index before,
        // after the existing ones.
        int before = savedList(list, savedCount(list)).getAdapter().getCount();
        click(list, R.id.tvNewPrescription);

        DiagnosisActivity diagnosis = next(list, DiagnosisActivity.class);
        // Next with an empty diagnosis puts the enter_diagnosis error on the field instead of
        // moving on.
        click(diagnosis, R.id.btn_next);
        assertEquals(diagnosis.getString(R.string.enter_diagnosis), ((TextView) diagnosis.findViewById(R.id.et_diagnosis)).getError().toString());
        type(diagnosis, R.id.et_diagnosis, "Latent TB infection");
        type(diagnosis, R.id.et_description, "Household contact of a pulmonary TB case");
        // Yes for drug allergies reveals the drug field; the review later shows its text as "Yes
        // (Sulfa)".
        click(diagnosis, R.id.rdYes);
        assertEquals(View.VISIBLE, diagnosis.findViewById(R.id.et_drugs).getVisibility());
        type(diagnosis, R.id.et_drugs, "Sulfa");
        click(diagnosis, R.id.btn_next);

        MedicineActivity medicine = next(diagnosis, MedicineActivity.class);
        click(medicine, R.id.card_add_medicine);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        AutoCompleteTextView name = dialog.findViewById(R.id.et_medicine);
        ListAdapter suggestions = name.getAdapter();
        ((Filterable) suggestions).getFilter().filter("rifa");
        waitFor(() -> suggestions.getCount() == 2);
        assertEquals("Rifapentine 150 mg", suggestions.getItem(0));
        name.setText("Rifapentine 150 mg");
        ((TextView) dialog.findViewById(R.id.et_instruction)).setText("Rifapentine");
        // Choosing syrup reveals et_typesyrp; tablet is picked again before the add.
        dialog.findViewById(R.id.radio_syrp).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.et_typesyrp).getVisibility());
        dialog.findViewById(R.id.radio_tab).performClick();
        dialog.findViewById(R.id.btn_add).performClick();
        // Add with no day count sets an error on that field and leaves the dialog open.
        assertEquals("Enter number of days or week", ((TextView) dialog.findViewById(R.id.et_noofdays)).getError().toString());
        ((TextView) dialog.findViewById(R.id.et_noofdays)).setText("12");
        ((Spinner) dialog.findViewById(R.id.spinner_dosage)).setSelection(0);
        // With 12 in the count, dosage position 0 and weeks as the unit, Add succeeds, closes the
        // dialog and lists one medicine.
        dialog.findViewById(R.id.radio_week).performClick();
        dialog.findViewById(R.id.btn_add).performClick();
        assertTrue(!dialog.isShowing());
        RecyclerView medicines = medicine.findViewById(R.id.fragment_player_list_rvList);
        assertEquals(1, medicines.getAdapter().getItemCount());
        assertEquals("Rifapentine", new DatabaseHelper(app).getAllDataMedicine().get(0).MEDICINE_C_COM);
        click(medicine, R.id.btn_next);

        TestActivity test = next(medicine, TestActivity.class);
        type(test, R.id.et_add_lab_test, "Liver function test");
        click(test, R.id.btn_add);
        // The lab test typed here is also remembered in the local lab table.
        assertTrue(new DatabaseHelper(app).getAllDataLab().contains("Liver function test"));
        click(test, R.id.btn_next);

        InstructionActivity instruction = next(test, InstructionActivity.class);
        type(instruction, R.id.et_special_instruction, "Take with food");
        click(instruction, R.id.btn_next);

        FollowUpActivity followUp = next(instruction, FollowUpActivity.class);
        ((Spinner) followUp.findViewById(R.id.spr_follow_up)).setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        click(followUp, R.id.btn_next);
        assertEquals("Please enter follow up instruction", ((TextView) followUp.findViewById(R.id.et_typeData)).getError().toString());
        ((Spinner) followUp.findViewById(R.id.spr_follow_up)).setSelection(3);
        click(followUp, R.id.btn_next);

        ReviewActivity review = next(followUp, ReviewActivity.class);
        assertEquals("Yes (Sulfa)", ((TextView) review.findViewById(R.id.txt_drugs)).getText().toString());
        assertEquals("1 Week", ((TextView) review.findViewById(R.id.txt_follow_up)).getText().toString());
        // Outside a consultation the doctor block of the review is hidden.
        assertEquals(View.GONE, review.findViewById(R.id.li_doctor).getVisibility());
        click(review, R.id.btn_done);
        // A one-element array lets the lambda hand back the intent it polls for; the save finishes
        // asynchronously, so the intent appears only after a wait.
        Intent[] back = new Intent[1];
        waitFor(() -> (back[0] = shadowOf(review).getNextStartedActivity()) != null);
        assertEquals(PrescriptionActivity.class.getName(), back[0].getComponent().getClassName());
        // The review returns to the list with CLEAR_TOP set, so the step screens above an existing
        // list are removed.
        assertTrue((back[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The returned intent is launched by hand to read the reloaded list, which must have grown
        // by exactly one.
        PrescriptionActivity after = launch(PrescriptionActivity.class, back[0]);
        ListView saved = savedList(after, before + 1);
        // Each row's text starts with the diagnosis and a newline and ends with the counts; one
        // medicine and one lab test give "1 medicines, 1 lab tests".
        assertTrue(saved.getAdapter().getItem(before).toString().startsWith("Latent TB infection\n"));
        assertTrue(saved.getAdapter().getItem(before).toString().endsWith("1 medicines, 1 lab tests"));
    }

    /**
     * Row count once the list has loaded, whatever it is; unlike savedList, this waits only for an
     * adapter.
     */
    private int savedCount(PrescriptionActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lvPrescriptions);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter().getCount();
    }

    @Test
    public void aSavedPrescriptionOpensForEditingAndIsSavedUnderItsId() throws Exception {
        // The prescription is built in code and saved straight from the review, so the edit test
        // does not depend on walking the steps.
        MainPrescription first = new MainPrescription();
        first.str_diagnosis = "Pulmonary TB";
        first.str_description = "Sputum positive";
        first.str_follow_up = "1 week";
        // Dosage is stored as "twice a day"; the edit dialog is expected to select the spinner
        // entry "Twice a Day" for it.
        first.array_medicine.add(new MedicineDetailsModel(null, null, "Isoniazid 300 mg", "Isoniazid", "twice a day",
                "After Food", "Days", "30", "Tab", ""));
        ReviewActivity saving = launch(ReviewActivity.class, new Intent(app, ReviewActivity.class).putExtra("MyClass", first));
        click(saving, R.id.btn_done);
        waitFor(() -> shadowOf(saving).getNextStartedActivity() != null);
        PrescriptionActivity list = launch(PrescriptionActivity.class, new Intent(app, PrescriptionActivity.class));
        int count = savedCount(list);
        ListView saved = savedList(list, count);
        // The newest row is the last one. Clicking it must open the steps in edit mode, with
        // from_select set and a prescription that carries its M_ID.
        shadowOf(saved).performItemClick(count - 1);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("from_select", false));
        MainPrescription prescription = (MainPrescription) edit.getSerializableExtra("MyClass");
        assertNotNull(prescription.M_ID);

        // The edit intent is launched as it stands, and the diagnosis field is filled from the
        // passed prescription.
        DiagnosisActivity diagnosis = launch(DiagnosisActivity.class, edit);
        assertEquals("Pulmonary TB", ((TextView) diagnosis.findViewById(R.id.et_diagnosis)).getText().toString());
        type(diagnosis, R.id.et_diagnosis, "Edited diagnosis");
        click(diagnosis, R.id.btn_next);
        MedicineActivity medicine = next(diagnosis, MedicineActivity.class);
        RecyclerView medicines = medicine.findViewById(R.id.fragment_player_list_rvList);
        // The first row's edit button reopens the medicine dialog filled with the saved values;
        // Add then closes it unchanged.
        medicines.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("30", ((TextView) dialog.findViewById(R.id.et_noofdays)).getText().toString());
        assertEquals("Twice a Day", ((Spinner) dialog.findViewById(R.id.spinner_dosage)).getSelectedItem());
        dialog.findViewById(R.id.btn_add).performClick();
        assertFalse(dialog.isShowing());
        ReviewActivity review = toReview(medicine);
        // The saved text "1 week" must be matched back to its preset "1 Week" when the steps are
        // walked again.
        assertEquals("the typed follow-up keeps its preset", "1 Week", ((TextView) review.findViewById(R.id.txt_follow_up)).getText().toString());
        click(review, R.id.btn_done);
        waitFor(() -> shadowOf(review).getNextStartedActivity() != null);

        // After the edit, the count is unchanged and the last row carries the new diagnosis, so
        // the save replaced the row instead of adding one.
        PrescriptionActivity after = launch(PrescriptionActivity.class, new Intent(app, PrescriptionActivity.class));
        ListView list2 = savedList(after, count);
        assertTrue(list2.getAdapter().getItem(count - 1).toString().startsWith("Edited diagnosis\n"));
    }

    /**
     * The PDF that Review renders after the save is not checked: Robolectric, the host here, has
     * no PdfDocument.
     */
    @Test
    public void consultationStepsShowThePatient() throws Exception {
        // Patient details as a consultation passes them; pat_sex "1" is expected to be shown as
        // Female.
        ReviewData patient = new ReviewData();
        patient.pat_name = "Sita Kumar";
        patient.pat_age = "40";
        patient.pat_sex = "1";
        patient.doctor_name = "Dr.Asha Rao";
        // from_chat goes in as the string "true", not as a boolean.
        DiagnosisActivity diagnosis = launch(DiagnosisActivity.class, new Intent(app, DiagnosisActivity.class)
                .putExtra("from_chat", "true").putExtra("review_data", patient));
        // The diagnosis step shows the patient header card in a consultation.
        assertEquals(View.VISIBLE, diagnosis.findViewById(R.id.card_header).getVisibility());
        assertEquals("Female", ((TextView) diagnosis.findViewById(R.id.txt_sex)).getText().toString());
        type(diagnosis, R.id.et_diagnosis, "TB infection");
        type(diagnosis, R.id.et_description, "Contact");
        click(diagnosis, R.id.btn_next);

        MedicineActivity medicine = next(diagnosis, MedicineActivity.class);
        // The medicine dialog repeats the patient header; it is cancelled, so no medicine is
        // added.
        click(medicine, R.id.card_add_medicine);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.li_header).getVisibility());
        assertEquals("Sita Kumar", ((TextView) dialog.findViewById(R.id.txt_name)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        ReviewActivity review = toReview(medicine);
        // In a consultation the review shows both the patient block and the doctor's name, unlike
        // the earlier case where the doctor block is hidden.
        assertEquals(View.VISIBLE, review.findViewById(R.id.li_patient).getVisibility());
        assertEquals("Sita Kumar", ((TextView) review.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Dr.Asha Rao", ((TextView) review.findViewById(R.id.txt_doctor_name)).getText().toString());
        assertEquals("Female", ((TextView) review.findViewById(R.id.txt_sex)).getText().toString());
    }
}
