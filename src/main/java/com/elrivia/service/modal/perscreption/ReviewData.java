package com.elrivia.service.modal.perscreption;

import java.io.Serializable;

/** Doctor and patient of a consultation, shown on each prescription step. */
public class ReviewData implements Serializable {
    public String doctor_name, degree, mci_number, hospital_details, address, doc_signature;
    public String pat_name, pat_age, pat_sex, pat_serial_number;
}
