/*
 * Holds one lab test of a prescription: its id, the id of the prescription it belongs to, and the
 * test name. It is Serializable so it can travel inside a MainPrescription in an Intent extra.
 */
package com.elrivia.service.modal.perscreption;

import java.io.Serializable;

public class LabTestModel implements Serializable {
    public String id, prescription_id, test_name;

    public LabTestModel(String id, String prescription_id, String test_name) {
        this.id = id;
        this.prescription_id = prescription_id;
        this.test_name = test_name;
    }
}
