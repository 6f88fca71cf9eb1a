/*
 * Holds one medicine line of a prescription: its id, the owning prescription's id, and the name,
 * detail, dose, instructions, day type, number of days, a syrup flag and a syrup value. It is
 * Serializable so it travels inside MainPrescription and PercerptionData.
 */
package com.elrivia.service.modal.perscreption;

import java.io.Serializable;

public class MedicineDetailsModel implements Serializable {
    /**
     * Every value is kept as a string, including the dose, the day count and the syrup flag, so
     * callers parse them when they need numbers.
     */
    public String id, prescription_id, med_name, med_detail, med_dos, med_instruction, med_daytype, med_noofdays,
            med_issyrup, med_syrpvalue;

    public MedicineDetailsModel(String id, String prescription_id, String med_name, String med_detail, String med_dos,
                                String med_instruction, String med_daytype, String med_noofdays, String med_issyrup,
                                String med_syrpvalue) {
        this.id = id;
        this.prescription_id = prescription_id;
        this.med_name = med_name;
        this.med_detail = med_detail;
        this.med_dos = med_dos;
        this.med_instruction = med_instruction;
        this.med_daytype = med_daytype;
        this.med_noofdays = med_noofdays;
        this.med_issyrup = med_issyrup;
        this.med_syrpvalue = med_syrpvalue;
    }
}
