/*
 * Shows a doctor's profile form, fills it from the person details stored in AppSettings, and sends
 * it to the server as one multipart request with up to five images. clickListener reads pageNo
 * from the arguments. With pageNo 4 it first calls getProfile, which fetches the server copy and
 * fills every field and image. With pageNo 3 all five images are required before submitting. A
 * single debounced listener sends image taps through chekPermition to a system picker (request 97)
 * and the speciality row to SelectSpecilityActivity (request 96), and onActivityResult passes each
 * result to specialistId or setPickedImage. submitForm checks the fields and then calls
 * serviceREgister, whose success saves the returned doctor and then either opens ThankuActivity or
 * shows a toast.
 */
package com.elrivia.service.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.elrivia.service.R;
import com.elrivia.service.apisupport.ApiError;
import com.elrivia.service.apisupport.RestClient;
import com.elrivia.service.modal.login.UserData;
import com.elrivia.service.modal.login.UserModal;
import com.elrivia.service.support.SupportFragment;
import com.elrivia.service.ui.login.SelectSpecilityActivity;
import com.elrivia.service.ui.login.ThankuActivity;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Behaviour splits on pageNo: 3 demands every image and leaves for ThankuActivity on success, 4
 * loads the server profile first and only shows a toast on success, and any other value
 * (newInstance passes none, giving 0) does neither.
 */
public class DoctorProfileFragment extends SupportFragment {

    private View rootView;
    private LinearLayout llProfile, llContainer;
    private CircleImageView civProfile;
    private EditText etName, etEmail, etPhone, etExp, etQualification, etDesignation, etAddress, etMedicalRegId, etCity;
    private RelativeLayout rlSubmit;
    private TextView tvSelectSpecilist, tvFemale, tvMale;
    /**
     * Text snapshots taken by submitForm; serviceREgister reads these fields rather than the
     * EditTexts, so it only sends correct data after submitForm has filled them.
     */
    private String name, emailAdd, phone, expYear, qualification, designation, address, city, medicalRegId;
    /**
     * Created just before each request; every callback path dismisses it if it is still showing,
     * so it must be assigned before a request is enqueued.
     */
    private Dialog mProgressDialog;
    AppSettings appSettings;
    UserModal userModal;
    /**
     * Sent as device_token by getProfile; only tokenReceiver changes it, so until a token arrives
     * an empty string is sent.
     */
    String regid = "";
    private File mSelectedFile;

    /**
     * Each path stays empty until an image is picked in this fragment; getProfile shows server
     * images but never sets these, so on pageNo 3 a server image alone does not satisfy
     * submitForm.
     */
    private String imgSignaturePath = "", imgDegreePath = "", imgIdProofPath = "", imgRegCerPath = "",
            imgProfilePath = "";
    /**
     * gender is "0" for male and "1" for female, matching the tvMale and tvFeMale handlers; an
     * empty specialistId stops submitForm.
     */
    private String gender = "0", specialistId = "";
    private ImageView ivDegree, ivIdProof, ivReg_cir, ivSignature;
    /**
     * Time of the last accepted click, shared by every view on the listener, so a tap on one view
     * also blocks taps on all the others for the interval.
     */
    private long mLastClickTime = 0;

    /**
     * Upload parts built by setPickedImage; each stays null until its image is picked, and
     * serviceREgister passes all five as they are.
     */
    MultipartBody.Part imgProfilePathPart = null;
    MultipartBody.Part imgDegreePathPart = null;
    MultipartBody.Part imgIdProofPathPart = null;
    MultipartBody.Part imgRegCerPathPart = null;
    MultipartBody.Part imgSignaturePathPart = null;

    /**
     * Taken from the "pageNo" argument; stays 0 when the fragment has no arguments.
     */
    int pageNo = 0;
    /**
     * Slot for the next picked image: 1 degree, 2 ID proof, 3 registration certificate, 4
     * signature, 5 profile picture. It is set on tap and read when the picker returns, so it
     * carries the choice across the activity result.
     */
    private int imageType = 0;

    public static DoctorProfileFragment newInstance() {
        return new DoctorProfileFragment();
    }

    /**
     * Binds every view before clickListener runs, because clickListener immediately writes into
     * the EditTexts and may start getProfile, whose callback touches the image views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preEffort();
        rootView = inflater.inflate(R.layout.fragment_doctorprofile, container, false);
        llContainer = (LinearLayout) rootView.findViewById(R.id.activity_register_llContainer);
        llProfile = (LinearLayout) rootView.findViewById(R.id.fragment_profile_ll_profileImage);
        civProfile = (CircleImageView) rootView.findViewById(R.id.fragment_profile_iv_profileImage);
        etName = (EditText) rootView.findViewById(R.id.activity_register_etName);
        etEmail = (EditText) rootView.findViewById(R.id.activity_register_etEmail);
        etPhone = (EditText) rootView.findViewById(R.id.activity_register_etPhone);
        etExp = (EditText) rootView.findViewById(R.id.activity_register_etExpYear);
        etQualification = (EditText) rootView.findViewById(R.id.activity_register_etQualification);
        etDesignation = (EditText) rootView.findViewById(R.id.activity_register_etDesignation);
        etAddress = (EditText) rootView.findViewById(R.id.activity_register_etAdd);
        etCity = (EditText) rootView.findViewById(R.id.activity_register_etCity);
        etMedicalRegId = (EditText) rootView.findViewById(R.id.activity_register_etMedicinRegistratiionId);
        rlSubmit = (RelativeLayout) rootView.findViewById(R.id.activity_register_rlSubmit);
        tvSelectSpecilist = (TextView) rootView.findViewById(R.id.fragment_patient_tvSelectSpecialList);
        tvMale = (TextView) rootView.findViewById(R.id.tvMale);
        tvFemale = (TextView) rootView.findViewById(R.id.tvFeMale);
        ivSignature = (ImageView) rootView.findViewById(R.id.activity_register_iv_signature);
        ivDegree = (ImageView) rootView.findViewById(R.id.activity_register_iv_degree);
        ivIdProof = (ImageView) rootView.findViewById(R.id.activity_register_iv_id_proof);
        ivReg_cir = (ImageView) rootView.findViewById(R.id.activity_register_iv_registration_certificate);
        clickListener();
        postEffort();
        return rootView;
    }

    @Override
    public void postEffort() {

    }

    /**
     * Besides attaching listeners, this loads the stored person, prefills name, phone and email,
     * and locks the phone field. The phone cannot be edited here, yet it is still sent on submit.
     */
    @Override
    public void clickListener() {
        if (getArguments() != null) {
            pageNo = getArguments().getInt("pageNo");
        }
        appSettings = new AppSettings(getActivity());
        userModal = appSettings.getPersonDetail();

        // Every "Dr." in the stored name is removed for display, and serviceREgister prefixes it
        // again, so a stored "Dr.Name" is shown as "Name" and sent back as "Dr.Name".
        etName.setText(Utils.remove_dr(isNullSet(userModal.getName().contains("Dr.") ? userModal.getName().replace("Dr.", "") : userModal.getName())));
        etPhone.setText(userModal.getPhone());
        etEmail.setText(userModal.getEmail());
        etPhone.setEnabled(false);
        // The dialog is created before the call because the getProfile callbacks dismiss it.
        if (pageNo == 4) {
            mProgressDialog = Utils.callTransparentDialog(getActivity());
            getProfile();
        }
        tvSelectSpecilist.setOnClickListener(clicks);
        ivSignature.setOnClickListener(clicks);
        ivDegree.setOnClickListener(clicks);
        ivReg_cir.setOnClickListener(clicks);
        ivIdProof.setOnClickListener(clicks);
        civProfile.setOnClickListener(clicks);
        rlSubmit.setOnClickListener(clicks);

        tvMale.setOnClickListener(clicks);
        tvFemale.setOnClickListener(clicks);
    }


    /**
     * Reads all fields, then checks them in a fixed order and shows only the first failure as a
     * snackbar. Only when every check passes does it open the progress dialog and send the form.
     */
    private void submitForm() {
        name = etName.getText().toString();
        emailAdd = etEmail.getText().toString();
        phone = etPhone.getText().toString();
        expYear = etExp.getText().toString();
        qualification = etQualification.getText().toString();
        designation = etDesignation.getText().toString();
        address = etAddress.getText().toString();
        city = etCity.getText().toString();
        medicalRegId = etMedicalRegId.getText().toString();

        // First failure wins: with an empty name and a bad email, only the name message appears,
        // and the email message follows after the name is filled.
        if (name.isEmpty()) {
            Utils.snackbar(llContainer, getString(R.string.val_enter_name), true, getActivity());
        } else if (emailAdd.isEmpty()) {
            Utils.snackbar(llContainer, getString(R.string.val_enter_email), true, getActivity());
        } else if (!Utils.isValidEmail(emailAdd)) {
            Utils.snackbar(llContainer, getString(R.string.val_enter_valid_email), true, getActivity());
        } else if (phone.isEmpty()) {
            Utils.snackbar(llContainer, getString(R.string.val_enter_phone), true, getActivity());
        } else if (expYear.isEmpty()) {
            Utils.snackbar(llContainer, getString(R.string.val_enter_exp), true, getActivity());

        } else if (qualification.isEmpty()) {
            Utils.snackbar(llContainer, getString(R.string.val_enter_qualification), true, getActivity());
        } else if (designation.isEmpty()) {
            Utils.snackbar(llContainer, getString(R.string.val_enter_designation), true, getActivity());

        } else if (address.isEmpty()) {
            Utils.snackbar(llContainer, getString(R.string.val_enter_clinic_name_address), true, getActivity());
        } else if (city.isEmpty()) {
            Utils.snackbar(llContainer, getString(R.string.val_enter_city), true, getActivity());
        } else if (medicalRegId.isEmpty()) {
            Utils.snackbar(llContainer, getString(R.string.val_enter_medicle_registration_id), true, getActivity());
        } else if (specialistId.isEmpty()) {
            Utils.snackbar(llContainer, getString(R.string.val_enter_speciality), true, getActivity());

        } else if (imgSignaturePath.isEmpty() && pageNo == 3) {
            Utils.snackbar(llContainer, getString(R.string.val_select_signature_img), true, getActivity());
        } else if (imgDegreePath.isEmpty() && pageNo == 3) {
            Utils.snackbar(llContainer, getString(R.string.val_select_degree_img), true, getActivity());
        } else if (imgIdProofPath.isEmpty() && pageNo == 3) {
            Utils.snackbar(llContainer, getString(R.string.val_select_id_proof_img), true, getActivity());
        } else if (imgRegCerPath.isEmpty() && pageNo == 3) {
            Utils.snackbar(llContainer, getString(R.string.val_select_reg_Cir_img), true, getActivity());
        } else if (imgProfilePath.isEmpty() && pageNo == 3) {
            Utils.snackbar(llContainer, getString(R.string.val_select_profile_img), true, getActivity());
        } else {
            // Assigned here because serviceREgister's callbacks dismiss this dialog.
            mProgressDialog = Utils.callTransparentDialog(getActivity());
            serviceREgister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void preEffort() {

    }

    /**
     * Requests the profile by phone with device type "1" and the current regid. On a "success"
     * message it stores the returned doctor and auth token, then refills the form and images from
     * the stored copy.
     */
    private void getProfile() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("phone", userModal.getPhone());
        param.put("device_type", "1");
        param.put("device_token", regid);
        Call<UserData> responseCall = RestClient.getService().getProfile(getUserAuth(),userModal.getPhone(),"1",regid);
        responseCall.enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, Response<UserData> response) {
                // HTTP success and a "success" message are checked separately; a 2xx reply with
                // another message only shows that message as a toast.
                if (response.isSuccessful()) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    UserData apiResponse = response.body();
                    if (apiResponse.messages.equalsIgnoreCase("success")) {
                        appSettings.savePersonDetail(apiResponse.getData().getDoctor());
                        // Re-read from AppSettings so the form shows what was stored, not the raw
                        // response object.
                        userModal = appSettings.getPersonDetail();
                        appSettings.saveString("PATIENT_ACCESS_TOKEN", apiResponse.getData().getAuthToken());
                        // Each image loads only when its URL is non-null and non-empty, so a
                        // missing URL leaves the placeholder in that view.
                        if (userModal.getDegreeUrl() != null && !userModal.getDegreeUrl().isEmpty()) {
                            Glide.with(getActivity()).load(userModal.getDegreeUrl()).into(ivDegree);
                        }
                        if (userModal.getIdProofUrl() != null && !userModal.getIdProofUrl().isEmpty()) {
                            Glide.with(getActivity()).load(userModal.getIdProofUrl()).into(ivIdProof);
                        }
                        if (userModal.getProfileImageUrl() != null && !userModal.getProfileImageUrl().isEmpty()) {
                            Glide.with(getActivity()).load(userModal.getProfileImageUrl()).into(civProfile);
                        }
                        if (userModal.getSignatureUrl() != null && !userModal.getSignatureUrl().isEmpty()) {
                            Glide.with(getActivity()).load(userModal.getSignatureUrl()).into(ivSignature);
                        }
                        if (userModal.getRegistrationCertificateUrl() != null && !userModal.getRegistrationCertificateUrl().isEmpty()) {
                            Glide.with(getActivity()).load(userModal.getRegistrationCertificateUrl()).into(ivReg_cir);
                        }

                        etName.setText(Utils.remove_dr(isNullSet(userModal.getName().contains("Dr.") ? userModal.getName().replace("Dr.", "") : userModal.getName())));
                        etPhone.setText(isNullSet(userModal.getPhone()));
                        etEmail.setText(isNullSet(userModal.getEmail()));
                        etExp.setText(isNullSet(userModal.getExperience()));
                        etMedicalRegId.setText(isNullSet(userModal.getMedicalRegistrationId()));
                        etQualification.setText(isNullSet(userModal.getQualification()));
                        etDesignation.setText(isNullSet(userModal.getDesignation()));
                        etAddress.setText(isNullSet(userModal.getHospitalDetails()));
                        /*Gender*/
                        if (Utils.isNotEmpaty(isNullSet(userModal.getGender()))) {
                            gender = userModal.getGender();
                            if (gender.equalsIgnoreCase("0")) {
                                tvMale.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                tvFemale.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                                tvMale.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_green_start));
                                tvFemale.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_white_end));
                            } else {
                                tvMale.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                                tvFemale.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                                tvMale.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_white_start));
                                tvFemale.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_green_end));
                            }
                        } else {
                            gender = "0";
                        }

                        etCity.setText(isNullSet(userModal.getCity()));
                        // Each title is put in front of the list so far, which reverses the order:
                        // titles A, B, C give "A,", then "B,A,", then "C,B,A,", and removing the
                        // trailing comma leaves "C,B,A".
                        String spevilityName = "";
                        for (int i = 0; i < userModal.getSpeciality().size(); i++) {
                            spevilityName = userModal.getSpeciality().get(i).getTitle() + "," + spevilityName;
                        }
                        if (spevilityName.length() > 0) {
                            spevilityName = spevilityName.substring(0, spevilityName.length() - 1);
                        }
                        tvSelectSpecilist.setText(isNullSet(spevilityName));
                        // The id comes from the stored speciality id field, not from the list
                        // joined above, so the two could differ if the server sends them out of
                        // step.
                        specialistId = isNullSet(userModal.getSpecialityId());
                    } else {
                        Utils.showToast(getActivity(), apiResponse.messages);
                    }
                } else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Utils.showMessageDialog(getActivity(), "", ApiError.SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {
                // The dialog is dismissed first. A failure is reported through ApiError only when
                // the call was not cancelled.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (!call.isCanceled()) {
                    t.printStackTrace();
                    new ApiError(getActivity(), t);
                }
            }
        });

    }


    /**
     * Turns null, "" and the literal text "null" in any case (for example "NULL") into "", and
     * returns every other string unchanged, including one made only of spaces.
     */
    private String isNullSet(String str) {
        if (str == null) {
            return "";
        } else {
            if (str.length() > 0) {
                if (str.equalsIgnoreCase("null")) {
                    return "";
                } else {
                    return str;
                }
            } else {
                return "";
            }
        }
    }


    /**
     * One listener for every clickable view. It ignores any click within 2000 ms of the last
     * accepted one, then dispatches on the view id.
     */
    private final View.OnClickListener clicks = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int MAX_CLICK_INTERVAL = 2000;
            // A rejected click does not reset the timer: after an accepted click at 10000 ms,
            // clicks at 11500 and 12000 give gaps of 1500 (ignored) and 2000 (accepted).
            if (SystemClock.elapsedRealtime() - mLastClickTime < MAX_CLICK_INTERVAL) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();
            switch (view.getId()) {
                // imageType must be set before the picker opens, because setPickedImage only
                // learns which slot to fill from this field.
                case R.id.fragment_profile_iv_profileImage:
                    imageType = 5;
                    chekPermition();
                    break;
                case R.id.activity_register_iv_signature:
                    imageType = 4;
                    chekPermition();
                    break;
                case R.id.activity_register_iv_degree:
                    imageType = 1;
                    chekPermition();
                    break;
                case R.id.activity_register_iv_id_proof:
                    imageType = 2;
                    chekPermition();
                    break;
                case R.id.activity_register_iv_registration_certificate:
                    imageType = 3;
                    chekPermition();
                    break;
                case R.id.activity_register_rlSubmit:
                    submitForm();
                    break;
                case R.id.fragment_patient_tvSelectSpecialList:
                    // The current selection is passed along, and the chosen id and name come back
                    // in onActivityResult under request code 96.
                    Intent intent = new Intent(getActivity(), SelectSpecilityActivity.class);
                    intent.putExtra("specialistId", specialistId);
                    startActivityForResult(intent, 96);
                    break;
                case R.id.tvMale:
                    gender = "0";
                    tvMale.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    tvFemale.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    tvMale.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_green_start));
                    tvFemale.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_white_end));
                    break;
                case R.id.tvFeMale:
                    gender = "1";
                    tvMale.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                    tvFemale.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    tvMale.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_white_start));
                    tvFemale.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.drawable_green_end));
                    break;
            }
        }
    };

    /**
     * Overwrites regid with the "token" extra; only getProfile calls made after this see the new
     * token.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            regid = intent.getStringExtra("token");
        }
    };

    /**
     * Wraps each text field as a form-data body, adding "Dr." in front of the name. The five image
     * parts go in the order profile, degree, ID proof, signature, registration certificate, ahead
     * of the text parts.
     */
    private void serviceREgister() {
        RequestBody reqemail = RequestBody.create(MediaType.parse("multipart/form-data"), emailAdd);
        RequestBody reqdesignation = RequestBody.create(MediaType.parse("multipart/form-data"), designation);
        RequestBody reqname = RequestBody.create(MediaType.parse("multipart/form-data"), "Dr." + name);
        RequestBody reqexperience = RequestBody.create(MediaType.parse("multipart/form-data"), expYear);
        RequestBody reqephone = RequestBody.create(MediaType.parse("multipart/form-data"), phone);
        RequestBody reqqualification = RequestBody.create(MediaType.parse("multipart/form-data"), qualification);
        RequestBody reqhospital_details = RequestBody.create(MediaType.parse("multipart/form-data"), address);
        RequestBody reqmedicalRegId = RequestBody.create(MediaType.parse("multipart/form-data"), medicalRegId);
        RequestBody reqspecialistId = RequestBody.create(MediaType.parse("multipart/form-data"), specialistId);
        RequestBody reqcity = RequestBody.create(MediaType.parse("multipart/form-data"), city);
        RequestBody reqgender = RequestBody.create(MediaType.parse("multipart/form-data"), gender);

        Call<UserData> responseCall = RestClient.getService().completeProfile(getUserAuth(),imgProfilePathPart, imgDegreePathPart,
                imgIdProofPathPart, imgSignaturePathPart, imgRegCerPathPart, reqemail, reqdesignation, reqname,
                reqexperience, reqephone, reqqualification, reqhospital_details, reqmedicalRegId, reqspecialistId,
                reqcity, reqgender);
        responseCall.enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, Response<UserData> response) {
                if (response.isSuccessful()) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    UserData apiResponse = response.body();
                    if (apiResponse.messages.equalsIgnoreCase("success")) {
                        // The returned doctor is saved to AppSettings, but userModal is not
                        // re-read here, so it keeps the values loaded earlier.
                        appSettings.savePersonDetail(apiResponse.getData().getDoctor());
                        // On pageNo 3 the flags clear the current task, so Back cannot return to
                        // this form; other pages stay on the form and only show a toast.
                        if (pageNo == 3) {
                            Intent welIntent = new Intent(getActivity(), ThankuActivity.class);
                            welIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(welIntent);
                        } else {
                            Utils.showToast(getActivity(), "Profile Successfully updated");
                        }
                    } else {
                        Toast.makeText(getActivity(), "" + apiResponse.messages, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Utils.showMessageDialog(getActivity(), "", ApiError.SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (!call.isCanceled()) {
                    t.printStackTrace();
                    new ApiError(getActivity(), t);
                }
            }
        });
    }

    /**
     * All three permissions (camera, read storage, write storage) must be granted. If any is
     * missing, only the permission request runs and the picker does not open, so the user has to
     * tap again after the 2-second debounce.
     */
    private void chekPermition() {
        if (null != getActivity() && (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            Utils.checkPermitionCameraGaller(getActivity());
        } else {
            // Opens a chooser for any image type; the chosen Uri comes back under request code 97.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 97);
        }
    }

    /**
     * Code 96 takes the speciality id and name; code 97 with a Uri goes to setPickedImage.
     * Cancelled results, and code 97 results without data, change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 96) {
            specialistId = data.getStringExtra("specialityId");
            tvSelectSpecilist.setText(String.format("%s", data.getStringExtra("specialityName")));
        } else if (resultCode == Activity.RESULT_OK && requestCode == 97 && data != null && data.getData() != null) {
            setPickedImage(data.getData());
        }
    }

    /**
     * Copies the picked image into the cache and makes it the file, form part and picture of the
     * image that imageType names.
     */
    private void setPickedImage(Uri uri) {
        // The array is ordered to match imageType 1 to 5, so fields[imageType - 1] gives the form
        // field name; for example imageType 4 gives "digital_signature".
        String[] fields = {"degree", "identity_proof", "registration_certificate", "digital_signature", "profile_pic"};
        // A file per pick: Glide caches by path, so a re-pick under the same name would show the old image.
        mSelectedFile = new File(requireActivity().getCacheDir(), fields[imageType - 1] + "_" + System.currentTimeMillis() + ".jpg");
        // The image is copied through the content resolver because a picked Uri need not be a file
        // path; try-with-resources closes the stream. If reading fails, the slot keeps its earlier
        // path and part.
        try (InputStream in = requireActivity().getContentResolver().openInputStream(uri)) {
            Files.copy(in, mSelectedFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Utils.showToast(getActivity(), "Could not read the image");
            return;
        }
        String path = mSelectedFile.getAbsolutePath();
        // The part only refers to the cache file, and OkHttp reads the file when the request is
        // written, so the copy must still exist when the form is submitted.
        MultipartBody.Part part = MultipartBody.Part.createFormData(fields[imageType - 1], mSelectedFile.getName(),
                RequestBody.create(MediaType.parse("image/*"), mSelectedFile));
        ImageView target;
        // Cases 1 to 4 match the field order above; the default branch covers 5, the profile
        // picture.
        switch (imageType) {
            case 1:
                imgDegreePath = path;
                imgDegreePathPart = part;
                target = ivDegree;
                break;
            case 2:
                imgIdProofPath = path;
                imgIdProofPathPart = part;
                target = ivIdProof;
                break;
            case 3:
                imgRegCerPath = path;
                imgRegCerPathPart = part;
                target = ivReg_cir;
                break;
            case 4:
                imgSignaturePath = path;
                imgSignaturePathPart = part;
                target = ivSignature;
                break;
            default:
                imgProfilePath = path;
                imgProfilePathPart = part;
                target = civProfile;
                break;
        }
        // Glide.with(this) ties the load to this fragment's lifecycle, so the load stops if the
        // fragment is destroyed.
        Glide.with(this).load(mSelectedFile).into(target);
    }
}
