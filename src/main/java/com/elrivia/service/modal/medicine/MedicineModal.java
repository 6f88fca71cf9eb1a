package com.elrivia.service.modal.medicine;

/** A medicine of the server's list. */
public class MedicineModal {
    private String id;
    private String medicineName;
    private String status;
    private String salt;

    public MedicineModal() {
    }

    public MedicineModal(String id, String medicineName, String status, String salt) {
        this.id = id;
        this.medicineName = medicineName;
        this.status = status;
        this.salt = salt;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getSalt() {
        return salt;
    }

    /** The text a picked suggestion puts into the field. */
    @Override
    public String toString() {
        return medicineName;
    }
}
