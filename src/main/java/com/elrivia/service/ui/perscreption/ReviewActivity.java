/*
 * Shows a read-only preview of a prescription handed over in the launching Intent, then uploads it
 * as a new or edited record when the done button is pressed. onCreate binds the views and calls
 * ClickTabListener, which reads the "MyClass" MainPrescription and, when "from_chat" is "true", a
 * ReviewData with doctor and patient details; otherwise those blocks are hidden. The done button
 * picks serviceaddPerscreption or serviceeditPerscreption by whether M_ID is null, empty or "0",
 * and both rebuild the medicine and lab JSON arrays and enqueue a Retrofit call. On a "success"
 * reply the activity opens PrescriptionActivity; in the chat flow it first renders li_image into a
 * one-page PDF whose path is passed on as extras and static fields.
 */
package com.elrivia.service.ui.perscreption;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elrivia.service.R;
import com.elrivia.service.adapter.LabTestlistAdapter;
import com.elrivia.service.adapter.MedicineReviewlistAdapter;
import com.elrivia.service.apisupport.ApiError;
import com.elrivia.service.apisupport.ApiResponse;
import com.elrivia.service.apisupport.RestClient;
import com.elrivia.service.modal.login.UserModal;
import com.elrivia.service.modal.perscreption.FinalClass;
import com.elrivia.service.modal.perscreption.MainPrescription;
import com.elrivia.service.modal.perscreption.ReviewData;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.ui.home.PrescriptionActivity;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends PermissionActivity, from which it inherits getUserAuth and the ClickTabListener hook it
 * overrides.
 */
public class ReviewActivity extends PermissionActivity {
    private TextView txt_hometitle;
    private NestedScrollView scroll;
    private LinearLayout llPdf, li_image, li_doctor, li_patient;
    private RecyclerView list_medicine, list_lab;
    private AppSettings appSettings;
    private UserModal userModal;
    private ReviewData reviewData;
    private AppCompatTextView txt_name, txt_mci_number, txt_doctor_name, txt_drugs, txt_address, txt_doctor_degree,
            txt_age, txt_sex, txt_date, txt_serial_no, txt_diagnosis, txt_description, txt_medicines, txt_lab_test,
            str_special_instruction_title, str_special_instruction, txt_follow_up_title, txt_follow_up;
    private ImageView img_signature_photo;
    private View view_medicine, view_lab_test, view_special_instruct;
    private Button btn_done;
    /**
     * Raw "from_chat" extra; only the exact string "true" selects the chat flow, and the value is
     * forwarded unchanged to PrescriptionActivity.
     */
    private String from_chat;
    /**
     * Assigned by the done button just before a request starts and dismissed in every callback
     * branch, so it must be set before either service method runs.
     */
    private Dialog mProgressDialog;
    /**
     * Deserialized from the "MyClass" extra; every rendering and upload step reads its fields
     * directly.
     */
    private MainPrescription prescription;
    /**
     * Both arrays are replaced with new ones at the start of each request, so a second tap on done
     * sends a fresh payload instead of appending to the previous one.
     */
    private JSONArray medicalArray;
    private JSONArray labArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        txt_hometitle = findViewById(R.id.txt_hometitle);
        list_medicine = findViewById(R.id.list_medicine);
        list_lab = findViewById(R.id.list_lab);
        view_medicine = findViewById(R.id.view_medicine);
        view_lab_test = findViewById(R.id.view_lab_test);
        li_doctor = findViewById(R.id.li_doctor);
        li_patient = findViewById(R.id.li_patient);
        view_special_instruct = findViewById(R.id.view_special_instruct);
        llPdf = findViewById(R.id.llPdf);
        scroll = findViewById(R.id.scroll);
        btn_done = findViewById(R.id.btn_done);
        li_image = findViewById(R.id.li_image);
        txt_name = findViewById(R.id.txt_name);
        txt_mci_number = findViewById(R.id.txt_mci_number);
        txt_doctor_name = findViewById(R.id.txt_doctor_name);
        txt_drugs = findViewById(R.id.txt_drugs);
        txt_address = findViewById(R.id.txt_address);
        txt_doctor_degree = findViewById(R.id.txt_doctor_degree);
        img_signature_photo = findViewById(R.id.img_signature_photo);
        txt_age = findViewById(R.id.txt_age);
        txt_sex = findViewById(R.id.txt_sex);
        txt_date = findViewById(R.id.txt_date);
        txt_serial_no = findViewById(R.id.txt_serial_no);
        txt_diagnosis = findViewById(R.id.txt_diagnosis);
        txt_description = findViewById(R.id.txt_description);
        txt_medicines = findViewById(R.id.txt_medicines);
        txt_lab_test = findViewById(R.id.txt_lab_test);
        str_special_instruction_title = findViewById(R.id.str_special_instruction_title);
        str_special_instruction = findViewById(R.id.str_special_instruction);
        txt_follow_up = findViewById(R.id.txt_follow_up);
        txt_follow_up_title = findViewById(R.id.txt_follow_up_title);
        View img_back = findViewById(R.id.img_back);
        // Going back finishes the screen without sending anything.
        img_back.setOnClickListener(v -> finish());
        // Must come after every findViewById above, because it writes to these views at once.
        ClickTabListener();
    }

    /**
     * Fills the preview from the Intent extras and wires the done button. The signed-in user is
     * loaded first because both uploads send userModal.getId().
     */
    @Override
    public void ClickTabListener() {
        txt_hometitle.setText("Review Screen");
        appSettings = new AppSettings(this);
        userModal = appSettings.getPersonDetail();
        prescription = (MainPrescription) getIntent().getSerializableExtra("MyClass");
        from_chat = getIntent().getStringExtra("from_chat");
        // The constant-first equals is null-safe: a missing extra takes the non-chat branch.
        if ("true".equals(from_chat)) {
            reviewData = (ReviewData) getIntent().getSerializableExtra("review_data");
            txt_doctor_name.setText(reviewData.doctor_name);
            // A drugs_Type of "1" shows "Yes (description)" parsed as HTML, so markup in the
            // description renders as formatting; any other value, null included, shows "No".
            if ("1".equalsIgnoreCase(prescription.drugs_Type)) {
                txt_drugs.setText(HtmlCompat.fromHtml("Yes (" + prescription.drugs_description + ")", HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                txt_drugs.setText(HtmlCompat.fromHtml("No", HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
            txt_doctor_degree.setText(reviewData.degree);
            txt_mci_number.setText(reviewData.mci_number);
            txt_name.setText(reviewData.pat_name);
            txt_age.setText(reviewData.pat_age);
            // pat_sex "1" maps to Female; every other value, null included, maps to Male.
            txt_sex.setText("1".equalsIgnoreCase(reviewData.pat_sex) ? "Female" : "Male");
            txt_serial_no.setText(reviewData.pat_serial_number);
            // Hospital details on the first line and the address on the second.
            txt_address.setText(String.format("%s\n%s", reviewData.hospital_details, reviewData.address));
            // The date shown is the device's current date when the screen opens, in day-month-year
            // order with dashes, not a date read from the prescription.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            String date = df.format(Calendar.getInstance().getTime());
            txt_date.setText(date);
            // Only a non-empty signature string is loaded; Glide fills the image asynchronously
            // with the placeholder until then, and an exception while building the request is
            // swallowed, leaving the image unchanged.
            if (reviewData.doc_signature != null && !reviewData.doc_signature.isEmpty()) {
                try {
                    Glide.with(this)
                            .load(Uri.parse(reviewData.doc_signature))
                            .placeholder(R.drawable.thumb_personel)
                            .into(img_signature_photo);
                } catch (Exception ignored) {
                }

            }
        } else {
            // An empty ReviewData is created so the upload methods can still read
            // pat_serial_number, which they replace with "0" when it is null.
            reviewData = new ReviewData();
            // The doctor and patient blocks are hidden because this flow has no ReviewData details
            // to show.
            li_doctor.setVisibility(View.GONE);
            li_patient.setVisibility(View.GONE);
            if ("1".equalsIgnoreCase(prescription.drugs_Type)) {
                txt_drugs.setText(HtmlCompat.fromHtml("Yes (" + prescription.drugs_description + ")", HtmlCompat.FROM_HTML_MODE_LEGACY));
            } else {
                txt_drugs.setText(HtmlCompat.fromHtml("No", HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
        }
        btn_done.setOnClickListener(v -> {
            // A null, empty or "0" M_ID means the server has no record yet, so the prescription is
            // added; any other id edits that record. The null test comes first, so isEmpty never
            // runs on null.
            if (prescription.M_ID == null || "0".equalsIgnoreCase(prescription.M_ID) || prescription.M_ID.isEmpty()) {
                // The dialog is shown before the request and stored in the field that the
                // callbacks dismiss.
                mProgressDialog = Utils.callTransparentDialog(ReviewActivity.this);
                serviceaddPerscreption();
            } else {
                mProgressDialog = Utils.callTransparentDialog(ReviewActivity.this);
                serviceeditPerscreption();
            }
        });
        txt_diagnosis.setText(prescription.str_diagnosis);
        // The description is parsed as HTML, so it must not be null.
        txt_description.setText(HtmlCompat.fromHtml(prescription.str_description, HtmlCompat.FROM_HTML_MODE_LEGACY));
        list_medicine.setLayoutManager(new LinearLayoutManager(this));
        list_lab.setLayoutManager(new LinearLayoutManager(this));
        // The medicine heading and its divider appear only when at least one medicine exists; the
        // list itself must not be null.
        if (prescription.array_medicine.size() > 0) {
            txt_medicines.setVisibility(View.VISIBLE);
            view_medicine.setVisibility(View.VISIBLE);
        } else {
            txt_medicines.setVisibility(View.GONE);
            view_medicine.setVisibility(View.GONE);
        }
        // Same rule for the lab-test heading and divider.
        if (prescription.array_lab_test.size() > 0) {
            txt_lab_test.setVisibility(View.VISIBLE);
            view_lab_test.setVisibility(View.VISIBLE);
        } else {
            txt_lab_test.setVisibility(View.GONE);
            view_lab_test.setVisibility(View.GONE);
        }
        // Both adapters receive the prescription's own lists, so the preview shows exactly the
        // items that the upload serializes.
        MedicineReviewlistAdapter playerListAdatpter = new MedicineReviewlistAdapter(prescription.array_medicine);
        list_medicine.setAdapter(playerListAdatpter);
        LabTestlistAdapter adapter = new LabTestlistAdapter(prescription.array_lab_test, this, 1);
        // Nested scrolling is turned off so the lists move with the outer scroll view instead of
        // taking scroll gestures themselves.
        list_medicine.setNestedScrollingEnabled(false);
        list_lab.setNestedScrollingEnabled(false);
        list_lab.setAdapter(adapter);
        // An empty instruction hides its title, divider and text; the text is set in either case.
        // The field must not be null.
        if (prescription.str_special_instruction.isEmpty()) {
            str_special_instruction_title.setVisibility(View.GONE);
            view_special_instruct.setVisibility(View.GONE);
            str_special_instruction.setVisibility(View.GONE);
        } else {
            str_special_instruction_title.setVisibility(View.VISIBLE);
            view_special_instruct.setVisibility(View.VISIBLE);
            str_special_instruction.setVisibility(View.VISIBLE);
        }
        str_special_instruction.setText(prescription.str_special_instruction);
        // Same rule for the follow-up title and text.
        if (prescription.str_follow_up.isEmpty()) {
            txt_follow_up_title.setVisibility(View.GONE);
            txt_follow_up.setVisibility(View.GONE);
        } else {
            txt_follow_up_title.setVisibility(View.VISIBLE);
            txt_follow_up.setVisibility(View.VISIBLE);
        }
        txt_follow_up.setText(prescription.str_follow_up);

    }

    /**
     * Writes a snapshot of drawView into a "CBD Dr" folder under the public Pictures directory and
     * asks the media scanner to index it. When the folder is missing it is created and null is
     * returned, so a file is written only on a call made after the folder already exists.
     */
    private File saveBitMap(Context context, View drawView) {
        File pictureFileDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CBD Dr");

        if (!pictureFileDir.exists()) {

            boolean isDirectoryCreated = pictureFileDir.mkdirs();

            if (!isDirectoryCreated) {
                Utils.Log("TAG", "Can't create directory to save the image");
            }
            return null;
        }
        // The name is the current epoch milliseconds, so a clock reading of 1234 gives "CBD
        // Dr/1234.jpg".
        String filename = pictureFileDir.getPath() + File.separator + System.currentTimeMillis() + ".jpg";
        File pictureFile = new File(filename);
        Bitmap bitmap = getBitmapFromView(drawView);
        try {

            boolean newFile = pictureFile.createNewFile();

            Utils.Log("err", "" + newFile);

            FileOutputStream oStream = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
            oStream.flush();
            oStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Utils.Log("TAG", "There was an issue saving the image.");
        }
        // The path is scanned and returned even when the write above threw.
        scanGallery(context, pictureFile.getAbsolutePath());
        return pictureFile;
    }

    /**
     * Renders the view at its current laid-out size into an ARGB_8888 bitmap; the view must
     * already be measured, since a zero width or height makes createBitmap throw.
     */
    private Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        // The background is drawn first, or plain white when there is none, so transparent areas
        // of the view come out white instead of transparent.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // The view's own content is then drawn over that background.
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Passes the single path to the media scanner with no MIME type, so the scanner infers it from
     * the file extension; the completion callback does nothing.
     */
    private void scanGallery(Context cntx, String path) {
        try {
            MediaScannerConnection.scanFile(cntx, new String[]{path}, null, (scanPath, uri) -> {
            });
        } catch (Exception e) {
            e.printStackTrace();
            Utils.Log("TAG", "There was an issue scanning gallery.");
        }
    }

    /**
     * Builds a one-page PDF from the bitmap and writes it into a "CBD Dr" folder at the root of
     * external storage. Returns null when the folder cannot be created or the write fails,
     * otherwise the new file.
     */
    private File createPdf(Bitmap bitmap) {
        // The progress dialog shown here is hidden again just before the normal return.
        Utils.showProgressDialogMatireal(ReviewActivity.this);
        File pictureFileDir = new File(Environment.getExternalStorageDirectory() + "/CBD Dr");
        if (!pictureFileDir.exists()) {

            boolean isDirectoryCreated = pictureFileDir.mkdirs();

            if (!isDirectoryCreated) {
                Utils.Log("TAG", "Can't create directory to save the image");
                return null;
            }
        }
        File filePath;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int convertWidth = displaymetrics.widthPixels;
        PdfDocument document = new PdfDocument();
        // The page is the screen width by li_image's current height, both in pixels; a
        // 1080-pixel-wide screen and a 2400-pixel-tall li_image give a 1080 by 2400 page.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(convertWidth, li_image.getHeight(), 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        // The default paint fills the whole page first; the bitmap drawn next covers all of it
        // because it is scaled to the full page size.
        canvas.drawPaint(paint);
        // Scaled to exactly the page size with filtering, so a bitmap narrower than the screen is
        // stretched horizontally to fit.
        Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, convertWidth, li_image.getHeight(), true);
        paint.setColor(Color.BLUE);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        document.finishPage(page);
        // Named by current epoch milliseconds, so a clock reading of 1234 gives "CBD Dr/1234.pdf".
        String targetPdf = pictureFileDir.getPath() + File.separator + System.currentTimeMillis() + ".pdf";
        filePath = new File(targetPdf);
        // try-with-resources closes the stream in every case; a write error shows a toast and
        // makes the method return null.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            document.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ReviewActivity.this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
            filePath = null;
        }
        // The document is closed on both paths to release its page resources.
        document.close();
        if (filePath != null) {
            Toast.makeText(ReviewActivity.this, "PDF of Scroll is created!!!", Toast.LENGTH_SHORT).show();
        }
        Utils.hideProgressDialog();

        return filePath;
    }

    /**
     * Serializes the lab tests and medicines into JSON arrays, then enqueues the add request with
     * the auth value, user id and serial number. Navigation happens only from the response
     * callback.
     */
    private void serviceaddPerscreption() {
        labArray = new JSONArray();
        medicalArray = new JSONArray();
        // A lab entry whose construction throws is dropped silently, so the upload can hold fewer
        // items than the preview shows.
        for (int i = 0; i < prescription.array_lab_test.size(); i++) {
            try {
                JSONObject jsonobject;
                jsonobject = new JSONObject();
                jsonobject.put("test_name", prescription.array_lab_test.get(i).test_name);
                labArray.put(jsonobject);
            } catch (Exception ignored) {
            }
        }

        // Each medicine is sent as one object carrying all eight medicine fields; a failing entry
        // is skipped the same way.
        for (int i = 0; i < prescription.array_medicine.size(); i++) {
            try {
                JSONObject jsonobject;
                jsonobject = new JSONObject();
                jsonobject.put("med_name", prescription.array_medicine.get(i).med_name);
                jsonobject.put("med_detail", prescription.array_medicine.get(i).med_detail);
                jsonobject.put("med_dos", prescription.array_medicine.get(i).med_dos);
                jsonobject.put("med_instruction", prescription.array_medicine.get(i).med_instruction);
                jsonobject.put("med_daytype", prescription.array_medicine.get(i).med_daytype);
                jsonobject.put("med_noofdays", prescription.array_medicine.get(i).med_noofdays);
                jsonobject.put("med_issyrup", prescription.array_medicine.get(i).med_issyrup);
                jsonobject.put("med_syrpvalue", prescription.array_medicine.get(i).med_syrpvalue);
                medicalArray.put(jsonobject);
            } catch (Exception ignored) {
            }
        }
        // A null serial number is sent as "0", which always happens in the non-chat flow.
        String serialNo = reviewData.pat_serial_number == null ? "0" : reviewData.pat_serial_number;
        Call<ApiResponse> responseCall = RestClient.getService()
                .addPerscreption(getUserAuth(), userModal.getId(), serialNo,
                        prescription.drugs_Type, prescription.drugs_description,
                        prescription.str_diagnosis, prescription.str_description, medicalArray, labArray,
                        prescription.str_special_instruction, prescription.str_follow_up);
        // Retrofit runs these callbacks on the Android main thread, so they can touch views and
        // start activities.
        responseCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                // A successful HTTP status dismisses the dialog and shows the server message,
                // whatever its text.
                if (response.isSuccessful()) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ApiResponse apiResponse = response.body();
                    Toast.makeText(ReviewActivity.this, apiResponse.messages + "", Toast.LENGTH_SHORT).show();
                    // Only a message equal to "success", in any letter case, moves on; any other
                    // message is shown as a toast a second time and the user stays here.
                    if ("success".equalsIgnoreCase(apiResponse.messages)) {
                        Intent intent = new Intent(getApplicationContext(), PrescriptionActivity.class);
                        // CLEAR_TOP closes the activities stacked above an existing
                        // PrescriptionActivity, this one included, when one is already in the
                        // task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if ("true".equals(from_chat)) {
                            // In the chat flow the flag is set and li_image is snapshotted into a
                            // PDF before navigating, while the view is still laid out.
                            FinalClass.is_close_prescription = true;
                            Bitmap bitmap = getBitmapFromView(li_image);
                            File file2 = createPdf(bitmap);
                            if (file2 != null) {
                                Utils.Log("TAG", "Drawing saved to the gallery!");
                            }
                            // On success the path goes into the "filepath" and "filepath2" extras
                            // and the static Utils.file_name and FinalClass.file_name2; on failure
                            // every one of these, plus file_name1 and "filepath1", is set to an
                            // empty string.
                            if (file2 != null) {
                                intent.putExtra("filepath", file2.getPath());
                                Utils.file_name = file2.getPath();
                                intent.putExtra("filepath2", file2.getPath());
                                FinalClass.file_name2 = file2.getPath();
                            } else {
                                Utils.file_name = "";
                                intent.putExtra("filepath", "");
                                FinalClass.file_name1 = "";
                                intent.putExtra("filepath1", "");
                                FinalClass.file_name2 = "";
                                intent.putExtra("filepath2", "");
                            }
                        }
                        intent.putExtra("from_chat", from_chat);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ReviewActivity.this, apiResponse.messages + "", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Utils.showMessageDialog(ReviewActivity.this, "", ApiError.SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // A cancelled call ends silently; any other failure is passed to ApiError to
                // report.
                if (!call.isCanceled()) {
                    t.printStackTrace();
                    new ApiError(ReviewActivity.this, t);
                }
            }
        });
    }

    /**
     * Builds the same payload as serviceaddPerscreption but calls editPerscreption with
     * prescription.M_ID, so the server updates the existing record; the response handling is the
     * same as for adding.
     */
    private void serviceeditPerscreption() {
        labArray = new JSONArray();
        medicalArray = new JSONArray();
        // A lab entry whose construction throws is dropped silently, as in the add path.
        for (int i = 0; i < prescription.array_lab_test.size(); i++) {
            try {
                JSONObject jsonobject;
                jsonobject = new JSONObject();
                jsonobject.put("test_name", prescription.array_lab_test.get(i).test_name);
                labArray.put(jsonobject);
            } catch (Exception ignored) {
            }
        }
        for (int i = 0; i < prescription.array_medicine.size(); i++) {
            try {
                JSONObject jsonobject;
                jsonobject = new JSONObject();
                jsonobject.put("med_name", prescription.array_medicine.get(i).med_name);
                jsonobject.put("med_detail", prescription.array_medicine.get(i).med_detail);
                jsonobject.put("med_dos", prescription.array_medicine.get(i).med_dos);
                jsonobject.put("med_instruction", prescription.array_medicine.get(i).med_instruction);
                jsonobject.put("med_daytype", prescription.array_medicine.get(i).med_daytype);
                jsonobject.put("med_noofdays", prescription.array_medicine.get(i).med_noofdays);
                jsonobject.put("med_issyrup", prescription.array_medicine.get(i).med_issyrup);
                jsonobject.put("med_syrpvalue", prescription.array_medicine.get(i).med_syrpvalue);
                medicalArray.put(jsonobject);
            } catch (Exception ignored) {
            }
        }
        // A null serial number is again sent as "0".
        String serialNo = reviewData.pat_serial_number == null ? "0" : reviewData.pat_serial_number;
        // Unlike the add call, M_ID goes before the user id to name the record being changed.
        Call<ApiResponse> responseCall = RestClient.getService()
                .editPerscreption(getUserAuth(), prescription.M_ID, userModal.getId(), serialNo,
                        prescription.drugs_Type, prescription.drugs_description,
                        prescription.str_diagnosis, prescription.str_description, medicalArray, labArray,
                        prescription.str_special_instruction, prescription.str_follow_up);
        responseCall.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.isSuccessful()) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    ApiResponse apiResponse = response.body();

                    Toast.makeText(ReviewActivity.this, apiResponse.messages + "", Toast.LENGTH_SHORT).show();
                    // Only a "success" message, in any letter case, leads to PrescriptionActivity;
                    // any other message is toasted again.
                    if ("success".equalsIgnoreCase(apiResponse.messages)) {
                        Intent intent = new Intent(getApplicationContext(), PrescriptionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The chat flow again renders li_image to a PDF and publishes or clears
                        // the same extras and static paths as the add path.
                        if ("true".equals(from_chat)) {
                            FinalClass.is_close_prescription = true;
                            Bitmap bitmap = getBitmapFromView(li_image);
                            File file2 = createPdf(bitmap);
                            if (file2 != null) {
                                Utils.Log("TAG", "Drawing saved to the gallery!");
                            }
                            if (file2 != null) {
                                intent.putExtra("filepath", file2.getPath());
                                Utils.file_name = file2.getPath();
                                intent.putExtra("filepath2", file2.getPath());
                                FinalClass.file_name2 = file2.getPath();
                            } else {
                                Utils.file_name = "";
                                intent.putExtra("filepath", "");
                                FinalClass.file_name1 = "";
                                intent.putExtra("filepath1", "");
                                FinalClass.file_name2 = "";
                                intent.putExtra("filepath2", "");
                            }
                        }
                        intent.putExtra("from_chat", from_chat);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ReviewActivity.this, apiResponse.messages + "", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // An unsuccessful HTTP status shows the generic server error after dismissing
                    // the dialog.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Utils.showMessageDialog(ReviewActivity.this, "", ApiError.SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Cancelled calls stay silent; other failures go to ApiError.
                if (!call.isCanceled()) {
                    t.printStackTrace();
                    new ApiError(ReviewActivity.this, t);
                }
            }
        });
    }
}
