/*
 * Lists the signed-in user's confirmed appointments in a swipe-to-refresh list loaded from the
 * server. onCreateView finds the views, clickListener sets up the list and swipe control and
 * starts the first load, and postEffort registers a local broadcast receiver that starts later
 * loads. Every load goes through getPendingList, and API_Get answers through result(), which
 * routes each reply by its id string to setting (rebuild the whole list) or setting1 (drop one
 * row). The fragment and its adapter are built on the same list object, so that list is the state
 * they share.
 */
package com.elrivia.service.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrivia.service.R;
import com.elrivia.service.adapter.ApprovedAppointmentAdapter;
import com.elrivia.service.adapter.AppointmentAdapter;
import com.elrivia.service.apisupport.API_Get;
import com.elrivia.service.interfaces.API_Result;
import com.elrivia.service.modal.AppointmentModal;
import com.elrivia.service.modal.login.UserModal;
import com.elrivia.service.support.SupportFragment;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.JSON_Names;
import com.elrivia.service.utils.NetworkConnection;
import com.elrivia.service.utils.URL_Class;
import com.elrivia.service.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own swipe listener, adapter click listener and API callback, so all three kinds of
 * event arrive at this one instance.
 */
public class ApprovedAppointmentFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, AppointmentAdapter.OnItemClickListener, API_Result {
    private long mLastClickTime = 0;
    /**
     * Loading dialog opened by getPendingList and closed at the top of result(); only one is kept
     * at a time.
     */
    private Dialog mProgressDialog;
    private RecyclerView rvPlayerList;
    /**
     * Callback handed to API_Get; clickListener sets it to this before the first load, otherwise a
     * null callback would be passed.
     */
    API_Result api_result;
    /**
     * Backing rows, shared by reference with the adapter; setting and setting1 change it in place
     * and then notify the adapter.
     */
    private List<AppointmentModal> playerListDataModelArrayList = new ArrayList<>();
    private ApprovedAppointmentAdapter playerListAdatpter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String consultation_id = "";
    private TextView tvPatiant;
    AppSettings appSettings;
    UserModal userModal;
    /**
     * Row index that setting1 removes after a successful APPOINTMENT_DONE reply; nothing in this
     * class assigns it, so it stays 0 and the first row is the one removed.
     */
    int donePosition = 0;

    /**
     * Set in clickListener to an "images" folder under the app's internal files directory.
     */
    File storage_path;

    BottomSheetDialog dialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //Called once the fragment is ready to be displayed on screen.
        preEffort();
        View view = inflater.inflate(R.layout.fragment_pataintlist_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        rvPlayerList = view.findViewById(R.id.fragment_player_list_rvList);
        tvPatiant = view.findViewById(R.id.ivPatient);
        // clickListener reads the three views found just above, so it has to run after them; it
        // also starts the first load.
        clickListener();
        // The receiver is registered last, once the adapter and swipe control that a
        // broadcast-triggered load will touch already exist.
        postEffort();
        return view;
    }

    @Override
    public void postEffort() {

        // Paired with the unregister in onDestroyView(). While registered, each local broadcast of
        // this action reloads the list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverNotification, new IntentFilter("receiverNotification"));
    }

    @Override
    public void clickListener() {
        storage_path = new File(getActivity().getFilesDir(), "images");
        // Must come before getPendingList below, which passes api_result to API_Get.
        api_result = this;
        appSettings = new AppSettings(getActivity());
        userModal = appSettings.getPersonDetail();

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        rvPlayerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        tvPatiant.setVisibility(View.VISIBLE);
        tvPatiant.setText("Consultation");
        // The adapter is given the same list object that setting and setting1 later change.
        playerListAdatpter = new ApprovedAppointmentAdapter(this, playerListDataModelArrayList);
        rvPlayerList.setAdapter(playerListAdatpter);

        // First load; with no network nothing is requested and the list stays empty until a swipe
        // or a broadcast.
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

    @Override
    public void preEffort() {
    }

    /**
     * Public method with the same two steps as the broadcast receiver: reload, then log.
     */
    public void refress() {
        getPendingList();
        Utils.Log("----Broadcast---Family", " Call notification Receiver");
    }

    @Override
    public void onRefresh() {
        // The spinner started by the swipe is stopped later by setting or by the failure branch of
        // result(), or at once when offline.
        getPendingList();
    }

    /**
     * When offline this sends no request and opens no dialog; it only stops a running swipe
     * spinner. The id "APPROVED_APPOINTMENT" must match its case in result().
     */
    private void getPendingList() {
        if (NetworkConnection.connectionChecking(getActivity())) {
            // A new dialog is opened only when none is showing, so loads in quick succession do
            // not stack dialogs.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = Utils.callTransparentDialog(getActivity());
            }
            // User id comes from the AppSettings key "user_id" and is appended to the endpoint as
            // a query parameter.
            String user_id = AppSettings.getInstance(getActivity()).getString("user_id");
            String[] url = new String[]{URL_Class.mURL + URL_Class.CONFIRMED_APPOINTMENT + "&user_id=" + user_id};
            new API_Get().get_method(url, api_result, "", JSON_Names.KEY_GET_TYPE, true,
                    getActivity().getBaseContext(), "APPROVED_APPOINTMENT");
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Row taps arrive here and are ignored.
     */
    @Override
    public void onItemClick(View view, AppointmentModal viewModel) {

    }

    @Override
    public void onDestroyView() {
        // Once unregistered, no broadcast can reach getPendingList, whose dialog and swipe control
        // belong to the view being torn down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverNotification);
        super.onDestroyView();

    }

    @Override
    public void result(String[] response, String responseid) {
        // Dismissed first, whatever the reply, so a failed or unmatched reply still clears the
        // loading dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // A null array or a null first entry counts as a failed call: only the swipe spinner stops
        // and the rows stay as they were.
        if (response != null && response[0] != null) {
            // An id with no case is ignored; the dialog is already closed by then.
            switch (responseid) {
                case "APPROVED_APPOINTMENT":
                    setting(response[0]);
                    break;

                case "APPOINTMENT_DONE":
                    setting1(response[0]);
                    break;
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reads "response" and "response_text"; if either key is missing getString throws, the trace
     * is printed and no toast appears. Example: {"response":"1","response_text":"Done"} with 3
     * rows leaves 2 rows and shows "Done"; any other response value leaves the rows and shows the
     * text.
     */
    private void setting1(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String response = jsonObject.getString("response");
            String response_text = jsonObject.getString("response_text");
            if (response.equalsIgnoreCase("1")) {
                // The size check covers only an empty list; donePosition must also be below the
                // size, or remove throws.
                if (playerListDataModelArrayList.size() > 0) {
                    playerListDataModelArrayList.remove(donePosition);

                    // Notified after the removal, so the adapter updates only that row.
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
     * Rebuilds the rows from the "appointment_list" array. During a swipe refresh the old rows are
     * cleared and the spinner stopped before parsing, so a refresh whose reply is empty or
     * unparsable ends with an empty list, while a non-swipe load keeps the old rows in those
     * cases.
     */
    private void setting(String data) {
        Log.d("JSON_RESPONSE", "Data: " + data);
        try {
            if (mSwipeRefreshLayout.isRefreshing()) {
                playerListDataModelArrayList.clear();
                playerListAdatpter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }
            // getJSONArray throws when the key is missing or not an array; the catch below then
            // leaves the list as the refresh step left it.
            JSONArray jsonArray = (new JSONObject(data)).getJSONArray("appointment_list");
            if (jsonArray.length() > 0) {
                // Cleared again because a non-swipe load reaches here with the old rows still in
                // place; without this the rows would be duplicated.
                playerListDataModelArrayList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // optString returns "" for a missing key, so missing fields become empty text
                    // rather than errors.
                    String doctor_name = obj.optString("doctor_name");
                    String appointment_time = obj.optString("Appointment_Time");
                    String status = obj.optString("status");

                    // Fall back to the household contact when no reference id is given
                    String ref_nikshay_id = obj.optString("ref_nikshay_id");
                    String hhContact = obj.optString("hhContact");
                    // Example: ref_nikshay_id "R7" gives "R7"; ref_nikshay_id missing or "" with
                    // hhContact "H3" gives "H3"; both missing gives "".
                    String nikshay_id = ref_nikshay_id.isEmpty() ? hhContact : ref_nikshay_id;

                    AppointmentModal appointmentModal = new AppointmentModal(doctor_name, appointment_time,
                            status, nikshay_id, "", "");
                    playerListDataModelArrayList.add(appointmentModal);
                }
                // The adapter receives the same list object it was built with.
                playerListAdatpter.addRecord(playerListDataModelArrayList);
            } else {
                // With an empty array the rows remain, unless a swipe refresh cleared them above.
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Created with the fragment but live only between postEffort and onDestroyView; any broadcast
     * with the action "receiverNotification" triggers a reload, and the intent's extras are not
     * read.
     */
    private BroadcastReceiver receiverNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getPendingList();
            Utils.Log("----Broadcast---Family", " Call notification Receiver");
        }
    };
}
