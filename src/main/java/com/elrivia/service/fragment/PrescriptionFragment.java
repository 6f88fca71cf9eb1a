/*
 * Lists the logged-in user's appointments, with their prescriptions and reports, in a RecyclerView
 * and offers per-row actions to open a report history and to view or download a prescription file.
 * getPendingList fetches the list through API_Get, and result routes each response by its tag.
 * "PRESCRIPTION" goes to setting, which refills the row list, and "SAVE_PRESCRIPTION" goes to
 * setting1, which drops the row whose position prescribe last stored in donePosition. The list
 * reloads on view creation, swipe, refress and the local "receiverNotification" broadcast.
 * Submit_Data hands a prescription URL to the system DownloadManager off the main thread.
 */
package com.elrivia.service.fragment;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elrivia.service.R;
import com.elrivia.service.ReportHistoryActivity;
import com.elrivia.service.adapter.AppointmentAdapter;
import com.elrivia.service.adapter.Prescription2Adapter;
import com.elrivia.service.apisupport.API_Get;
import com.elrivia.service.interfaces.API_Result;
import com.elrivia.service.modal.AppointmentModal;
import com.elrivia.service.modal.login.UserModal;
import com.elrivia.service.support.SupportFragment;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.JSON_Names;
import com.elrivia.service.utils.NetworkConnection;
import com.elrivia.service.utils.SecurityUtils;
import com.elrivia.service.utils.URL_Class;
import com.elrivia.service.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrescriptionFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener,
        AppointmentAdapter.OnItemClickListener, API_Result {

    UserModal userModal;
    API_Result api_result;
    AppSettings appSettings;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvPlayerList;

    private Dialog mProgressDialog;
    /**
     * Holds the bottom sheet opened by prescribe so setting1 can close it after a successful save.
     * It is separate from Submit_Data's progress dialog field of the same name.
     */
    BottomSheetDialog dialog;
    private long mLastClickTime = 0;
    /**
     * The same list object is given to Prescription2Adapter in clickListener and refilled by
     * setting. It starts empty, so the adapter has a list before the first response.
     */
    private List<AppointmentModal> playerListDataModelArrayList = new ArrayList<>();

    private Prescription2Adapter playerListAdatpter;
    private String consultation_id = "";

    /**
     * Row position recorded by prescribe. setting1 removes exactly this index, so it must still
     * match that row when a save response arrives.
     */
    int donePosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preEffort();
        View view = inflater.inflate(R.layout.fragment_pataintlist_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        rvPlayerList = view.findViewById(R.id.fragment_player_list_rvList);
        clickListener();
        postEffort();
        return view;
    }

    @Override
    public void preEffort() {


    }

    @Override
    public void postEffort() {
        // Registered once each time a view is created and unregistered in onDestroyView, so every
        // view lifetime has one registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverNotification, new IntentFilter("receiverNotification"));
    }

    @Override
    public void clickListener() {
        api_result = this;
        appSettings = new AppSettings(getActivity());
        userModal = appSettings.getPersonDetail();

        // The layout must contain swipe_container, since this method and the refresh and response
        // paths use the swipe layout directly.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        rvPlayerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives this fragment and the shared row list, and both exist before
        // getPendingList starts the first fetch.
        playerListAdatpter = new Prescription2Adapter(this, playerListDataModelArrayList);
        rvPlayerList.setAdapter(playerListAdatpter);

        getPendingList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void refress() {
        getPendingList();
        Utils.Log("----Broadcast---Family", " Call notification Receiver");
    }

    @Override
    public void onRefresh() {
        getPendingList();
    }

    private void getPendingList() {
        if (NetworkConnection.connectionChecking(getActivity())) {
            // A new progress dialog is made only if none is showing, so repeated reloads do not
            // stack dialogs.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = Utils.callTransparentDialog(getActivity());
            }

            // The stored user_id is decrypted before use. The plain id is appended with "&", so it
            // extends the query that the two URL_Class constants already form.
            String encrypted_id = AppSettings.getInstance(getActivity()).getString("user_id");
            String user_id = SecurityUtils.decrypt(encrypted_id);

            String[] url = new String[1];
            url[0] = URL_Class.mURL + URL_Class.PRESCRIPTION_MANAGEMENT + "&user_id=" + user_id;

            // The "PRESCRIPTION" tag passed last is the value result switches on to send the body
            // to setting.
            new API_Get().get_method(url,
                    api_result,
                    "",
                    JSON_Names.KEY_GET_TYPE,
                    true,
                    getActivity().getBaseContext(),
                    "PRESCRIPTION");
        } else {
            // Offline, no request or dialog is made; only the swipe spinner is stopped.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(View view, AppointmentModal viewModel) {

    }


    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverNotification);
        super.onDestroyView();
    }

    private BroadcastReceiver receiverNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getPendingList();
            Utils.Log("----Broadcast---Family", " Call notification Receiver");
        }
    };

    /**
     * Opens ReportHistoryActivity with the same id in both ref_nikshay_id and focus_pid. That id
     * is the row's decrypted household contact when it has one, else the decrypted logged-in
     * user_id. The position argument is not read.
     */
    public void viewReport(AppointmentModal item, int position) {
        String focusId = "";

        if (item.getHhContact() != null && !item.getHhContact().isEmpty()) {
            // The household contact takes priority when present
            String decrypted_id = SecurityUtils.decrypt(item.getHhContact());
            focusId = decrypted_id;

            Intent intent = new Intent(getActivity(), ReportHistoryActivity.class);
            intent.putExtra("ref_nikshay_id", focusId); // Use focus ID as filter
            intent.putExtra("focus_pid", focusId);
            startActivity(intent);

        } else {
            // Otherwise fall back to the logged-in user's ID
            String encrypted_id = AppSettings.getInstance(getActivity())
                    .getString("user_id");
            String decrypted_id = SecurityUtils.decrypt(encrypted_id);

            focusId = decrypted_id;

            Intent intent = new Intent(getActivity(), ReportHistoryActivity.class);
            intent.putExtra("ref_nikshay_id", focusId);
            intent.putExtra("focus_pid", focusId);
            startActivity(intent);
        }
    }

    /**
     * Builds a fresh bottom sheet on each call and stores it and the row position in fields, so a
     * later SAVE_PRESCRIPTION response dismisses this sheet and removes this row. A second call
     * before that response overwrites both.
     */
    public void prescribe(AppointmentModal item, int position) {
        View inflator = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_sheet_prescription, null);
        dialog = new BottomSheetDialog(requireActivity());
        dialog.setContentView(inflator);

        EditText et_prescription = inflator.findViewById(R.id.et_prescription);
        ImageView iv_download = inflator.findViewById(R.id.iv_download);
        ImageView iv_presciption_image = inflator.findViewById(R.id.iv_presciption_image);
        TextView tv_submit = inflator.findViewById(R.id.tv_submit);

        donePosition = position;

        // Download the prescription file
        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new Submit_Data task that uses the row's prescription string
                // as the download address.
                new Submit_Data().execute(item.getPrescription());

            }
        });
        // The + "" turns a null prescription into the text "null".
        et_prescription.setText(item.getPrescription() + "");


        // The same prescription string is loaded as an image, and the launcher icon shows while it
        // loads or if it fails.
        Glide.with(this).load(item.getPrescription())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.ic_launcher_round)
                        .error(R.mipmap.ic_launcher_round))
                .into(iv_presciption_image);

        // Trimmed text that is empty, including input of only whitespace, triggers the "Write
        // Something" toast.
        tv_submit.setOnClickListener(view -> {
            String prescription = et_prescription.getText().toString().trim();
            if (prescription.length() == 0) {
                Toast.makeText(getActivity(), "Write Something", Toast.LENGTH_SHORT).show();
            }

        });

        dialog.show();
    }

    @Override
    public void result(String[] responseData, String API_TYPE) {
        // Dismissed first, so the dialog closes for every response tag and for failed calls.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // For either tag, a null response only stops the swipe spinner; a body with any other tag
        // matches no case and is ignored.
        if (responseData != null && responseData[0] != null) {
            switch (API_TYPE) {
                case "PRESCRIPTION":
                    setting(responseData[0]);
                    break;
                case "SAVE_PRESCRIPTION":
                    setting1(responseData[0]);
                    break;
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reads "response" and "response_text" with getString, so a body missing either throws
     * JSONException. The exception is printed, and the bottom sheet and the list stay as they
     * were. A response of "1", in any case, closes the sheet and removes row donePosition; any
     * other value only shows response_text.
     */
    private void setting1(String responseData) {
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String response = jsonObject.getString("response");
            String response_text = jsonObject.getString("response_text");
            if (response.equalsIgnoreCase("1")) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Removal and notifyItemRemoved use the same index, so only that row animates
                // away. Example: with rows 0 to 3 and donePosition 2, the old row 3 becomes row 2.
                if (playerListDataModelArrayList.size() > 0) {
                    /* Remove the handled record from the list */
                    playerListDataModelArrayList.remove(donePosition);
                    playerListAdatpter.notifyItemRemoved(donePosition);
                }

                Toast.makeText(getActivity(), "" + response_text, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "" + response_text, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On a swipe refresh the rows are cleared and the spinner stopped before parsing, so a failed
     * parse leaves an empty list. Without a swipe, the old rows stay until a non-empty
     * "appointment_list" replaces them, and an empty array only shows "No data found".
     */
    private void setting(String responseData) {
        Log.d("JSON_RESPONSE", "Data: " + responseData);
        try {
            if (mSwipeRefreshLayout.isRefreshing()) {
                playerListDataModelArrayList.clear();
                playerListAdatpter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }
            JSONObject jsonObject = new JSONObject(responseData);
            // getJSONArray throws when "appointment_list" is missing or not an array; the
            // exception is only printed.
            JSONArray jsonArray = jsonObject.getJSONArray("appointment_list");
            if (jsonArray.length() > 0) {

                playerListDataModelArrayList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String doctor_name = jsonObject1.optString("doctor_name");
                    String Appointment_Time = jsonObject1.optString("Appointment_Time");
                    String status = jsonObject1.optString("status");
                    String prescription = jsonObject1.optString("prescription");
                    String report = jsonObject1.optString("report");
                    // The server's "ref_nikshay_id" goes into the fourth constructor slot, after
                    // status.
                    String nikshay_id = jsonObject1.optString("ref_nikshay_id");

                    AppointmentModal appointmentModal = new AppointmentModal(doctor_name,
                            Appointment_Time,
                            status,
                            nikshay_id,
                            prescription,
                            report);
                    playerListDataModelArrayList.add(appointmentModal);
                }

                // Pass the records to the adapter
                playerListAdatpter.addRecord(playerListDataModelArrayList);
            } else {
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Queues a system download for a prescription URL and returns the DownloadManager id, or null
     * when the prescription is not an http or https address.
     * onPostExecute runs as soon as the request is queued, while the file itself arrives later
     * with the system notification.
     */
    private class Submit_Data extends AsyncTask<String, Void, Long> {
        /**
         * Covers only the queueing step: it is shown non-cancelable in onPreExecute and dismissed
         * in onPostExecute.
         */
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(requireActivity());
            dialog.setMessage("Downloading....");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Long doInBackground(String... params) {
            // requireActivity runs here on the background thread and throws IllegalStateException
            // if the fragment has left its activity by then.
            DownloadManager downloadmanager = (DownloadManager) requireActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(params[0]);

            DownloadManager.Request request;
            try {
                request = new DownloadManager.Request(uri);
            } catch (IllegalArgumentException e) {
                // Only http and https addresses can be downloaded.
                return null;
            }
            // Example: "a/b/rx_12.pdf" gives "rx_12.pdf". With no "/", lastIndexOf returns -1, so
            // the whole string becomes the name.
            String fileName = params[0].substring(params[0].lastIndexOf('/') + 1);
            request.setTitle(fileName);
            // The system notification shows while the file downloads and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // enqueue returns the download id at once, while the transfer continues in the system
            // service.
            return downloadmanager.enqueue(request);


        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // requireActivity here also throws if the fragment left its activity before the task
            // finished.
            Toast.makeText(requireActivity(), result == null ? "No prescription file to download"
                    : "Download completed!", Toast.LENGTH_SHORT).show();

        }
    }


}
