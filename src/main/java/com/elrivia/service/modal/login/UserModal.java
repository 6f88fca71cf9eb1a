/*
 * Gson fills each field from the JSON key named in its @SerializedName. Fields have initial
 * values, so a key missing from the reply keeps its empty string or empty list. There are no
 * setters, so the class offers no way to change a value once read. Being Serializable, the whole
 * doctor can travel as an Intent extra.
 */
package com.elrivia.service.modal.login;

import com.elrivia.service.modal.order.Speciality;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The doctor as the server sends it. Every text starts empty, so an unsaved doctor reads as a
 * blank form.
 */
public class UserModal implements Serializable {
    @SerializedName("id")
    private String id = "";
    @SerializedName("name")
    private String name = "";
    @SerializedName("phone")
    private String phone = "";
    @SerializedName("email")
    private String email = "";
    @SerializedName("experience")
    private String experience = "";
    @SerializedName("qualification")
    private String qualification = "";
    @SerializedName("designation")
    private String designation = "";
    /**
     * The JSON key lives in the annotation, so a field can be renamed freely; editing the
     * annotation's value changes which key is read.
     */
    @SerializedName("hospital_details")
    private String hospitalDetails = "";
    @SerializedName("medical_registration_id")
    private String medicalRegistrationId = "";
    @SerializedName("city")
    private String city = "";
    @SerializedName("gender")
    private String gender = "";
    @SerializedName("speciality_id")
    private String specialityId = "";
    /**
     * Starts as an empty list, so callers can iterate getSpeciality without a null check when the
     * key is absent.
     */
    @SerializedName("speciality")
    private List<Speciality> speciality = new ArrayList<>();
    /**
     * The URL fields hold addresses as text, empty when the reply has no such key.
     */
    @SerializedName("profile_image_url")
    private String profileImageUrl = "";
    @SerializedName("degree_url")
    private String degreeUrl = "";
    @SerializedName("id_proof_url")
    private String idProofUrl = "";
    @SerializedName("signature_url")
    private String signatureUrl = "";
    @SerializedName("registration_certificate_url")
    private String registrationCertificateUrl = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getExperience() {
        return experience;
    }

    public String getQualification() {
        return qualification;
    }

    public String getDesignation() {
        return designation;
    }

    public String getHospitalDetails() {
        return hospitalDetails;
    }

    public String getMedicalRegistrationId() {
        return medicalRegistrationId;
    }

    public String getCity() {
        return city;
    }

    public String getGender() {
        return gender;
    }

    public String getSpecialityId() {
        return specialityId;
    }

    /**
     * Returns the model's own list, not a copy, so changes a caller makes show in this doctor.
     */
    public List<Speciality> getSpeciality() {
        return speciality;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getDegreeUrl() {
        return degreeUrl;
    }

    public String getIdProofUrl() {
        return idProofUrl;
    }

    public String getSignatureUrl() {
        return signatureUrl;
    }

    public String getRegistrationCertificateUrl() {
        return registrationCertificateUrl;
    }
}
