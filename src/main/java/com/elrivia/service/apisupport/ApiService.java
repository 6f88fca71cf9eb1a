/*
 * Declares the Retrofit HTTP calls the app makes to its backend: doctor sign-up, OTP and password
 * flows, profile completion with file uploads, consultation and prescription lists, prescription
 * saves, payments and a household member lookup. Each method returns a Call that does nothing
 * until it is executed or enqueued. The response body is then converted into the declared model
 * type. Calls made after login pass the session token in the auth-token header.
 */
package com.elrivia.service.apisupport;

import com.elrivia.service.modal.MemberModel;
import com.elrivia.service.modal.login.SpecialityData;
import com.elrivia.service.modal.login.UserData;
import com.elrivia.service.modal.order.OrderData;
import com.elrivia.service.modal.payment.DoctorPaymentData;
import com.elrivia.service.modal.paymentnew.PaymentNewData;
import com.elrivia.service.modal.perscreption.PercerptionData;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Paths without a scheme are resolved against the base URL given when Retrofit builds this
 * interface; getHouseholdMembers uses an absolute URL and so ignores that base.
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("verifycontact")
    Call<UserData> checkMobile(
            @Field("phone") String phone,
            @Field("device_type") String device_type,
            @Field("login_type") String login_type,
            @Field("version") String version);

    @FormUrlEncoded
    @POST("doc/doctors/otp-verification")
    Call<UserData> checkOtp(
            @Field("phone") String user_id,
            @Field("otp") String passwordEn,
            @Field("version") String version);

    /**
     * Sends eight form fields; for example the second argument goes out as device_type and the
     * fourth as device_token.
     */
    @FormUrlEncoded
    @POST("doc/doctors/registeration")
    Call<UserData> register(
            @Field("phone") String user_id,
            @Field("device_type") String passwordEn,
            @Field("version") String version,
            @Field("device_token") String getFcmToken,
            @Field("password") String Password,
            @Field("country_code") String getCountryCode,
            @Field("email") String Email,
            @Field("full_name") String Name);

    /**
     * Sends the token as a header next to three form fields, and unlike the login calls it sends
     * no version field.
     */
    @FormUrlEncoded
    @POST("doc/doctors/get-profile")
    Call<UserData> getProfile(@Header("auth-token") String token,
                              @Field("phone") String user_id,
                              @Field("device_type") String passwordEn,
                              @Field("device_token") String getFcmToken
    );

    @FormUrlEncoded
    @POST("doc/doctors/forgot-password")
    Call<UserData> forgotpassword(
            @Field("phone") String user_id,
            @Field("device_type") String passwordEn,
            @Field("version") String version);

    @FormUrlEncoded
    @POST("doc/doctors/otp-resend")
    Call<UserData> otpResend(
            @Field("phone") String user_id,
            @Field("device_type") String passwordEn,
            @Field("version") String version);

    @FormUrlEncoded
    @POST("doc/doctors/login")
    Call<UserData> loginPassword(
            @Field("phone") String user_id,
            @Field("device_type") String passwordEn,
            @Field("version") String version,
            @Field("device_token") String Fcm,
            @Field("password") String Password,
            @Field("country_code") String getCountryCode
    );

    /**
     * Each MultipartBody.Part carries its own form name and file name, so callers must build
     * those, while each RequestBody part is named by its annotation. Retrofit skips a null part,
     * so any of the five files can be left out.
     */
    @Multipart
    @POST("doc/doctors/update-doctor")
    Call<UserData> completeProfile(@Header("auth-token") String token,
                                   @Part MultipartBody.Part profile_pic,
                                   @Part MultipartBody.Part digital_signature,
                                   @Part MultipartBody.Part identity_proof,
                                   @Part MultipartBody.Part address_proof,
                                   @Part MultipartBody.Part degree,
                                   @Part("email") RequestBody email,
                                   @Part("designation") RequestBody designation,
                                   @Part("name") RequestBody name,
                                   @Part("experience") RequestBody experience,
                                   @Part("phone") RequestBody phone,
                                   @Part("qualification") RequestBody qualification,
                                   @Part("hospital_details") RequestBody hospital_details,
                                   @Part("medical_registration_id") RequestBody medical_registration_id,
                                   @Part("speciality_id") RequestBody speciality_id,
                                   @Part("city") RequestBody city,
                                   @Part("gender") RequestBody gender);

    /**
     * The first form argument is sent as password and the second as otp, together with the
     * auth-token header.
     */
    @FormUrlEncoded
    @POST("doc/doctors/reset-password")
    Call<UserData> reseatPassword(
            @Header("auth-token") String token,
            @Field("password") String user_id,
            @Field("otp") String passwordEn,
            @Field("version") String version);

    @GET("specialities")
    Call<SpecialityData> getspecialities(
            @Header("auth-token") String token);

    @GET("doc/consultations/pending")
    Call<OrderData> getNewConsult(
            @Header("auth-token") String token);

    /**
     * Sends doctor_id and id as form fields and gets back the generic ApiResponse rather than a
     * typed model.
     */
    @FormUrlEncoded
    @POST("doc/consultations/assign_doctor")
    Call<ApiResponse> ApproveConsultancy(
            @Header("auth-token") String token,
            @Field("doctor_id") String user_id,
            @Field("id") String odere);

    /**
     * Each QueryMap entry becomes one query parameter with its value turned into a string; a null
     * key or value makes Retrofit throw when it builds the request.
     */
    @GET("doc/consultations")
    Call<OrderData> getCurrentConsult(
            @Header("auth-token") String token,
            @QueryMap HashMap<String, Object> optionMap);

    /**
     * Uses the same QueryMap rules as getCurrentConsult.
     */
    @GET("doc/doctors/")
    Call<DoctorPaymentData> getPayment(
            @Header("auth-token") String token,
            @QueryMap HashMap<String, Object> optionMap);

    /**
     * Uses the same QueryMap rules as getCurrentConsult.
     */
    @GET("doc/prescriptions")
    Call<PercerptionData> getPerscerption(
            @Header("auth-token") String token,
            @QueryMap HashMap<String, Object> optionMap);

    /**
     * Posts to the same path as addPerscreption, and the only difference between the two is the
     * extra prescription_id field. Each JSONArray argument is turned into a string and sent as a
     * single form field.
     */
    @FormUrlEncoded
    @POST("doc/add-edit-prescription")
    Call<ApiResponse> editPerscreption(
            @Header("auth-token") String token,
            @Field("prescription_id") String prescription_id,
            @Field("doctor_id") String doctor_id,
            @Field("consultation_id") String consultation_id,
            @Field("is_drug_allergies") String is_drug_allergies,
            @Field("drug_allergies") String drug_allergies,
            @Field("diagnosis") String diagnosis,
            @Field("description") String description,
            @Field("medicine") JSONArray medicine,
            @Field("lab_test") JSONArray lab_test,
            @Field("special_instruction") String special_instruction,
            @Field("follow_up") String follow_up);

    @FormUrlEncoded
    @POST("doc/add-edit-prescription")
    Call<ApiResponse> addPerscreption(
            @Header("auth-token") String token,
            @Field("doctor_id") String doctor_id,
            @Field("consultation_id") String consultation_id,
            @Field("is_drug_allergies") String is_drug_allergies,
            @Field("drug_allergies") String drug_allergies,
            @Field("diagnosis") String diagnosis,
            @Field("description") String description,
            @Field("medicine") JSONArray medicine,
            @Field("lab_test") JSONArray lab_test,
            @Field("special_instruction") String special_instruction,
            @Field("follow_up") String follow_up);

    /**
     * Takes only the token, and its result is parsed into PaymentNewData, a different model from
     * getPayment's DoctorPaymentData.
     */
    @GET("doc/payment_requests")
    Call<PaymentNewData> paymentRequest(
            @Header("auth-token") String token);

    /**
     * The absolute URL overrides the base URL. The body is parsed straight into a List, so the
     * response must be a top-level array of members.
     */
    @GET("https://households.example/api/get-household-members.php")
    Call<List<MemberModel>> getHouseholdMembers(
            @Header("auth-token") String token,
            @Query("ref_nikshay_id") String nikshayId,
            @Query("appointment_time") String time);

}
