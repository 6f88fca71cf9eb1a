/*
 * Describes one household member or patient as parsed by Gson from JSON, with every value kept as
 * a string, ages and dates included. Each lab test follows the same four-key pattern: a prescribed
 * flag or value, the date it was prescribed, the uploaded file name and the upload time. The
 * history list nests earlier records of the same shape, so one parse can fill a tree of
 * MemberModel objects. No field has @Expose, so a Gson limited to exposed fields would fill none
 * of them.
 */
package com.elrivia.service.modal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MemberModel implements Serializable {
    @SerializedName("lname")
    public String lastName;
    @SerializedName("marital_status")
    public String marital_status;
    @SerializedName("prescription_file")
    public String prescriptionFile;
    @SerializedName("prescription_report_file")
    public String prescriptionReportFile;
    @SerializedName("prescription_report_upload_date")
    public String prescriptionReportDate;
    @SerializedName("prescription_upload_date")
    public String prescriptionUploadDate;
    @SerializedName("symptoms_codes")
    public String symptomsCodes;
    @SerializedName("symptoms_added_date")
    public String symptomsAddedDate;
    /**
     * Keys here mix cases (PatientName, Gender, Age against pid, gender_name); Gson matches them
     * exactly, so a lower-case age key would leave the field null.
     */
    @SerializedName("PatientName")
    public String patientName;
    @SerializedName("pid")
    public String pid;
    @SerializedName("gender_name")
    public String genderName;
    @SerializedName("risk_factor")
    public String riskFactor;
    /**
     * Gender and gender_name arrive as separate keys and are kept separately; nothing here derives
     * one from the other.
     */
    @SerializedName("Gender")
    public String gender;
    @SerializedName("Age")
    public String age;
    @SerializedName("visit_no")
    public String visitNo;
    @SerializedName("contact_added_date")
    public String contactAddedDate;
    @SerializedName("index_full_info")
    public String indexFullInfo;
    @SerializedName("symptoms")
    public String symptoms;
    @SerializedName("risk_factor_codes")
    public String riskFactorCodes;

    //tests
    @SerializedName("chest_xray")
    public String chestXray;
    /**
     * The chest X-ray is the only test with two uploaded files: chest_xray_filename fills
     * chestXrayImage and chest_xray_report_filename fills chestXrayReport, each with its own
     * upload time.
     */
    @SerializedName("chest_xray_prescribed_date")
    public String chestXrayDate;
    @SerializedName("chest_xray_filename")
    public String chestXrayImage;
    @SerializedName("chest_xray_uploadtime")
    public String chestXrayImageDate;

    @SerializedName("chest_xray_report_filename")
    public String chestXrayReport;
    @SerializedName("chest_xray_report_uploadtime")
    public String chestXrayReportDate;

    @SerializedName("blood_sugar")
    public String bloodSugar;
    @SerializedName("blood_sugar_prescribed_date")
    public String bloodSugarDate;
    /**
     * From here on each *_filename key fills the field named *Report, for example cbc_filename
     * fills cbcReport.
     */
    @SerializedName("blood_sugar_filename")
    public String bloodSugarReport;
    @SerializedName("blood_sugar_uploadtime")
    public String bloodSugarReportDate;

    @SerializedName("cbc")
    public String cbc;
    @SerializedName("cbc_prescribed_date")
    public String cbcDate;
    @SerializedName("cbc_filename")
    public String cbcReport;
    @SerializedName("cbc_uploadtime")
    public String cbcReportDate;

    @SerializedName("cytb")
    public String cytb;
    @SerializedName("cytb_prescribed_date")
    public String cytbDate;
    @SerializedName("cytb_filename")
    public String cytbReport;
    @SerializedName("cytb_uploadtime")
    public String cytbReportDate;

    @SerializedName("lft")
    public String lft;
    @SerializedName("lft_prescribed_date")
    public String lftDate;
    @SerializedName("lft_filename")
    public String lftReport;
    @SerializedName("lft_uploadtime")
    public String lftReportDate;

    @SerializedName("kft")
    public String kft;
    @SerializedName("kft_prescribed_date")
    public String kftDate;
    @SerializedName("kft_filename")
    public String kftReport;
    @SerializedName("kft_uploadtime")
    public String kftReportDate;

    @SerializedName("tst")
    public String tst;
    @SerializedName("tst_prescribed_date")
    public String tstDate;
    @SerializedName("tst_filename")
    public String tstReport;
    @SerializedName("tst_uploadtime")
    public String tstReportDate;

    @SerializedName("igra")
    public String igra;
    @SerializedName("igra_prescribed_date")
    public String igraDate;
    @SerializedName("igra_filename")
    public String igraReport;
    @SerializedName("igra_uploadtime")
    public String igraReportDate;

    @SerializedName("other_test")
    public String otherTest;
    @SerializedName("other_test_prescribed_date")
    public String otherTestDate;
    @SerializedName("other_test_filename")
    public String otherTestReport;
    @SerializedName("other_test_uploadtime")
    public String otherTestReportDate;

    /**
     * Each entry is parsed recursively into this same type; if the key is absent the list stays
     * null rather than empty.
     */
    @SerializedName("history")
    public List<MemberModel> history;

}
