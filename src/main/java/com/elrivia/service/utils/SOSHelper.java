/*
 * Adds emergency actions to a screen header. The SOS icon opens a bottom sheet of four spinners,
 * and Submit sends the answers as query parameters to the SOS endpoint. The helpline icon asks the
 * HELPLINE endpoint for a number and opens the dialer with it. Both requests go through API_Get
 * with this object as the callback, tagged "SOS" or "HELPLINE". result uses that tag to decide
 * whether to show a toast and close the sheet, or to dial. Shared state consists of the four
 * answer strings, the current sheet and the progress overlay, which is replaced on each request.
 */
package com.elrivia.service.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.service.R;
import com.elrivia.service.apisupport.API_Get;
import com.elrivia.service.interfaces.API_Result;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SOSHelper implements API_Result {
    private Activity activity;
    /**
     * The sheet from the latest showSOSDialog call; it is dismissed only after a parsed SOS reply.
     */
    private BottomSheetDialog dialog;
    /**
     * Shared by both requests; result dismisses whichever overlay was created last.
     */
    private Dialog mProgressDialog;

    /**
     * Answers set by the spinner listeners, where an empty string means the placeholder is
     * selected. They are not reset when a new sheet opens.
     */
    private String what_kind_trouble_you_having = "";
    private String how_long_problem_happening = "";
    private String are_you_passing_blood_together = "";
    private String patient_unconscious_conscious = "";

    /**
     * The activity is used to inflate views, show toasts, start the dialer and finish the screen.
     */
    public SOSHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Any of the three views may be absent from the layout; missing ones are simply skipped. The
     * header hides both icons until they are wired here.
     */
    public void setupSOSButtons(View headerView) {
        ImageView iv_sos = headerView.findViewById(R.id.iv_sos);
        ImageView iv_helpline = headerView.findViewById(R.id.iv_helpline);
        View img_back = headerView.findViewById(R.id.img_back);

        if (iv_sos != null) {
            iv_sos.setVisibility(View.VISIBLE);
            iv_sos.setOnClickListener(v -> {
                showSOSDialog();
            });
        }

        if (iv_helpline != null) {
            iv_helpline.setVisibility(View.VISIBLE);
            iv_helpline.setOnClickListener(v -> {
                callHelpline();
            });
        }

        if (img_back != null) {
            img_back.setOnClickListener(v -> activity.finish());
        }
    }

    /**
     * Each call inflates a fresh sheet and listeners and overwrites the previous dialog reference.
     */
    private void showSOSDialog() {
        View inflator = LayoutInflater.from(activity).inflate(R.layout.bottom_sos, null, false);
        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(inflator);

        Spinner sp_kind_of_trouble = inflator.findViewById(R.id.sp_kind_of_trouble);
        Spinner sp_how_long_problem = inflator.findViewById(R.id.sp_how_long_problem);
        Spinner sp_passing_blood = inflator.findViewById(R.id.sp_passing_blood);
        Spinner sp_patient_condition = inflator.findViewById(R.id.sp_patient_condition);
        TextView tv_submit = inflator.findViewById(R.id.tv_submit);

        dialog.show();

        // The first spinner entry is a placeholder and counts as no selection
        sp_kind_of_trouble.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, choosing position 2 stores that item's text, and moving back to
                // position 0 clears the answer to "".
                what_kind_trouble_you_having = (i == 0) ? "" : sp_kind_of_trouble.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        sp_how_long_problem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                how_long_problem_happening = (i == 0) ? "" : sp_how_long_problem.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        sp_passing_blood.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                are_you_passing_blood_together = (i == 0) ? "" : sp_passing_blood.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        sp_patient_condition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                patient_unconscious_conscious = (i == 0) ? "" : sp_patient_condition.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        tv_submit.setOnClickListener(v -> {
            // When connectionChecking returns false, no request is sent and the sheet stays open.
            if (NetworkConnection.connectionChecking(activity)) {
                mProgressDialog = Utils.callTransparentDialog(activity);
                String user_id = AppSettings.getInstance(activity).getString("user_id");
                // API_Get takes a one-element String array. Answers are appended as they are, so
                // an unanswered question yields "&what_kind_trouble_you_having=" with nothing
                // after it.
                String[] url = {URL_Class.mURL + URL_Class.SOS +
                        "&user_id=" + user_id +
                        "&what_kind_trouble_you_having=" + what_kind_trouble_you_having +
                        "&how_long_problem_happening=" + how_long_problem_happening +
                        "&are_you_passing_blood_together=" + are_you_passing_blood_together +
                        "&patient_unconscious_conscious=" + patient_unconscious_conscious};
                // The "SOS" tag comes back as result_code and selects the matching branch in
                // result.
                new API_Get().get_method(url, this, "", JSON_Names.KEY_GET_TYPE, true, activity.getBaseContext(), "SOS");
            }
        });
    }

    /**
     * Follows the same pattern as Submit, but needs only user_id and is tagged "HELPLINE" so that
     * result opens the dialer.
     */
    private void callHelpline() {
        if (NetworkConnection.connectionChecking(activity)) {
            mProgressDialog = Utils.callTransparentDialog(activity);
            String user_id = AppSettings.getInstance(activity).getString("user_id");
            String[] url = {URL_Class.mURL + URL_Class.HELPLINE + "&user_id=" + user_id};
            new API_Get().get_method(url, this, "", JSON_Names.KEY_GET_TYPE, true, activity.getBaseContext(), "HELPLINE");
        }
    }

    @Override
    public void result(String[] result, String result_code) {
        // The overlay is dismissed before the response is checked, so it is cleared even on a null
        // or unparsable reply.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // A null response or a null first element does nothing more, and the SOS sheet stays open.
        if (result != null && result[0] != null) {
            try {
                JSONObject jsonObject = new JSONObject(result[0]);
                switch (result_code) {
                    case "SOS":
                        // optString returns "" when the key is missing, so the toast may be empty.
                        String response_text = jsonObject.optString("response_text");
                        Toast.makeText(activity, response_text, Toast.LENGTH_SHORT).show();
                        if (dialog != null)
                            dialog.dismiss();
                        break;
                    case "HELPLINE":
                        String contact = jsonObject.optString("contact");
                        // An empty contact counts as failure. Otherwise, for example, "1234"
                        // becomes "tel:1234", and ACTION_DIAL opens the dialer prefilled without
                        // placing the call.
                        if (!contact.isEmpty()) {
                            Uri uri = Uri.parse("tel:" + contact);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, "Error fetching helpline number", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
