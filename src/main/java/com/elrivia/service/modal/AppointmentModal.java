/*
 * Holds one appointment record as six strings that Gson maps to and from JSON by the snake_case
 * keys in @SerializedName, and Serializable lets an instance be written with Java serialization.
 * Values are stored as given, with no parsing of dates or status.
 */
package com.elrivia.service.modal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppointmentModal implements Serializable {

    @Expose
    @SerializedName("doctor_name")
    private String doctorName;
    @Expose
    @SerializedName("booking_datetime")
    private String bookingDatetime;
    @Expose
    @SerializedName("status")
    private String status;
    @SerializedName("hhContact")
    private String hhContact;
    @Expose
    @SerializedName("prescription")
    private String prescription;
    @Expose
    @SerializedName("report")
    private String report;

    public String getDoctorName() {
        return doctorName;
    }

    /**
     * Returns the same field as getHhContact; both names read hhContact.
     */
    public String gethhContact() {
        return hhContact;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getBookingDatetime() {
        return bookingDatetime;
    }

    public void setBookingDatetime(String bookingDatetime) {
        this.bookingDatetime = bookingDatetime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHhContact() {
        return hhContact;
    }

    public void setHhContact(String hhContact) {
        this.hhContact = hhContact;
    }

    public String getPrescription() {
        return prescription;
    }

    public void setPrescription(String prescription) {
        this.prescription = prescription;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    /**
     * Takes the six values in field order and stores each unchanged, nulls included.
     */
    public AppointmentModal(String doctorname, String bookingDateTime, String status, String hhContact, String prescription, String report) {
        this.doctorName = doctorname;
        this.bookingDatetime = bookingDateTime;
        this.status = status;
        this.hhContact = hhContact;
        this.prescription = prescription;
        this.report = report;
    }
}
