package com.elrivia.service.modal.perscreption;

import java.io.Serializable;
import java.util.ArrayList;

/** The prescription being written, handed from step to step. M_ID is set when it is saved already. */
public class MainPrescription implements Serializable {
    public String M_ID;
    public String str_diagnosis = "";
    public String str_description = "";
    public String drugs_Type = "0";
    public String drugs_description = "";
    public String str_special_instruction = "";
    public String str_follow_up = "";
    public ArrayList<MedicineDetailsModel> array_medicine = new ArrayList<>();
    public ArrayList<LabTestModel> array_lab_test = new ArrayList<>();
}
