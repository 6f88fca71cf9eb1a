package com.elrivia.service.utils;

/**
 * The doctors' web API. Each script path ends inside its query string, since callers append
 * "&user_id=..." and the like.
 */
public class URL_Class {
    public static final String mURL = "https://webapi.example/doctor/";
    public static final String SOS = "sos.php?op=sos";
    public static final String HELPLINE = "sos.php?op=helpline";
    public static final String VERIFY_OTP = "otp.php?op=verify";
    public static final String RESEND_OTP = "otp.php?op=resend";
    public static final String CONFIRMED_APPOINTMENT = "appointments.php?op=confirmed";
    public static final String NEXT_APPOINTMENT = "appointments.php?op=next";
    public static final String COMPLETED_APPOINTMENT_LIST = "appointments.php?op=completed";
    public static final String PRESCRIPTION_MANAGEMENT = "appointments.php?op=prescriptions";
    /** The call-whitelist service; the phone number is appended. */
    public static final String ADD_WHITELIST = "https://calls.example/api/whitelist.php?phone=";
}
