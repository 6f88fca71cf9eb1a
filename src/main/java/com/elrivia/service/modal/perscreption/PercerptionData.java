/*
 * Holds the status word in messages and, under data, the list of saved prescriptions, each with
 * its medicine and lab-test lists. PrescriptionActivity reads data only when messages equals
 * "success", ignoring case.
 */
package com.elrivia.service.modal.perscreption;

import java.util.ArrayList;
import java.util.List;

/** Reply of the doctor's saved prescriptions. */
public class PercerptionData {
    public String messages;
    public Data data;

    public static class Data {
        public List<Prescription> prescriptions = new ArrayList<>();
    }

    public static class Prescription {
        public String id, diagnosis, description, is_drug_allergies, drug_allergies, special_instruction,
                follow_up, created_at;
        /**
         * Both lists start empty, so size() gives 0 rather than failing when a prescription has no
         * entries.
         */
        public ArrayList<MedicineDetailsModel> medicine = new ArrayList<>();
        public ArrayList<LabTestModel> lab_test = new ArrayList<>();
    }
}
