package com.elrivia.service.modal.perscreption;

/** A medicine remembered on the device: its name and composition. */
public class Medicine {
    public String MEDICINE_C_NAME;
    public String MEDICINE_C_COM;

    public Medicine(String name, String composition) {
        MEDICINE_C_NAME = name;
        MEDICINE_C_COM = composition;
    }
}
