/*
 * Lists the signed-in user's appointments from the next-appointment endpoint in a swipe-to-refresh
 * list. onCreateView finds the views, clickListener wires the adapter and swipe control and starts
 * the first load, and postEffort registers a local broadcast receiver that starts later loads.
 * getPendingList sends every request, and API_Get calls result(), which sends each reply by id
 * either to setting, which rebuilds the list, or to setting1, which removes one row. The adapter
 * holds the same list object the fragment edits, so both see every change.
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
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrivia.service.R;
import com.elrivia.service.adapter.AudioConsultationAdapter;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This instance is its own swipe listener, adapter click listener and API callback.
 */
public class AudioConsultationFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, AppointmentAdapter.OnItemClickListener, API_Result {
    private long mLastClickTime = 0;
    /**
     * Opened by getPendingList and dismissed first thing in result(); only one is kept at a time.
     */
    private Dialog mProgressDialog;
    private RecyclerView rvPlayerList;
    /**
     * Set to this in clickListener before the first request; API_Get reports replies through it.
     */
    API_Result api_result;
    /**
     * Shared by reference with the adapter; setting and setting1 change it and then notify the
     * adapter.
     */
    private List<AppointmentModal> playerListDataModelArrayList = new ArrayList<>();
    private AudioConsultationAdapter playerListAdatpter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String consultation_id = "";
    AppSettings appSettings;
    UserModal userModal;
    /**
     * Index setting1 removes after a successful APPOINTMENT_DONE reply; no code here assigns it,
     * so it stays 0.
     */
    int donePosition = 0;
    BottomSheetDialog dialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //Called once the fragment is ready to be displayed on screen.
        preEffort();
        View view = inflater.inflate(R.layout.fragment_pataintlist_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        rvPlayerList = (RecyclerView) view.findViewById(R.id.fragment_player_list_rvList);

        // Needs mSwipeRefreshLayout and rvPlayerList to be found first, and issues the first
        // request.
        clickListener();
        // Registered only after the adapter and swipe control exist, since a broadcast leads
        // straight to a request.
        postEffort();
        return view;
    }

    @Override
    public void postEffort() {

        // Registered here and released in onDestroyView(). Each local broadcast of this action
        // refetches the list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverNotification, new IntentFilter("receiverNotification"));
    }

    @Override
    public void clickListener() {
        // Has to precede the getPendingList call at the end of this method, which passes
        // api_result on.
        api_result = this;
        appSettings = new AppSettings(getActivity());
        userModal = appSettings.getPersonDetail();

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        rvPlayerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter and the fragment hold one list object between them.
        playerListAdatpter = new AudioConsultationAdapter(this, playerListDataModelArrayList);
        rvPlayerList.setAdapter(playerListAdatpter);

        // Initial load; when offline nothing is fetched and the list stays empty until a swipe or
        // broadcast.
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
     * Does the same as the broadcast receiver: reload and log.
     */
    public void refress() {
        getPendingList();
        Utils.Log("----Broadcast---Family", " Call notification Receiver");
    }


    @Override
    public void onRefresh() {

        // The swipe spinner is stopped in setting, in result's failure branch, or at once when
        // offline.
        getPendingList();
    }

    /**
     * Skipped when offline, apart from stopping any swipe spinner. The reply id
     * "COMPLETED_APPOINTMENT" is what result() matches, even though the endpoint is
     * NEXT_APPOINTMENT.
     */
    private void getPendingList() {
        if (NetworkConnection.connectionChecking(getActivity())) {
            // Reuses no dialog but avoids opening a second while one is still showing.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = Utils.callTransparentDialog(getActivity());
            }
            // The stored "user_id" setting is appended to the endpoint as a query parameter.
            String user_id = AppSettings.getInstance(getActivity()).getString("user_id");
            String[] url = new String[]{URL_Class.mURL + URL_Class.NEXT_APPOINTMENT + "&user_id=" + user_id};
            new API_Get().get_method(url, api_result, "", JSON_Names.KEY_GET_TYPE, true,
                    getActivity().getBaseContext(), "COMPLETED_APPOINTMENT");
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Taps on rows reach here and do nothing.
     */
    @Override
    public void onItemClick(View view, AppointmentModal viewModel) {

    }

    @Override
    public void onDestroyView() {
        // After this no broadcast can start a request against the view being destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverNotification);
        super.onDestroyView();

    }

    @Override
    public void result(String[] response, String responseid) {
        // Closing the dialog before any checks means failed or unmatched replies also clear it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // A null reply array or null first element counts as a failure: the spinner stops and the
        // rows are left as they are.
        if (response != null && response[0] != null) {
            // Replies with any other id are dropped without effect.
            switch (responseid) {
                case "COMPLETED_APPOINTMENT":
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
     * Expects "response" and "response_text"; a missing key makes getString throw, the trace is
     * printed and nothing is shown. Example: {"response":"1","response_text":"OK"} over 4 rows
     * leaves 3 and shows "OK"; "0" keeps all 4 and still shows the text.
     */
    private void setting1(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String response = jsonObject.getString("response");
            String response_text = jsonObject.getString("response_text");
            if (response.equalsIgnoreCase("1")) {
                // Guards only the empty case; remove also throws if donePosition is not below the
                // size.
                if (playerListDataModelArrayList.size() > 0) {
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

    private void setting(String data) {
        Log.d("JSON_RESPONSE", "Data: " + data);
        try {
            // A swipe refresh empties the rows and stops the spinner before parsing, so an empty
            // or unparsable reply then leaves an empty list; a non-swipe load keeps the old rows
            // in that case.
            if (mSwipeRefreshLayout.isRefreshing()) {
                playerListDataModelArrayList.clear();
                playerListAdatpter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // Throws when "appointment_list" is missing or not an array; the catch leaves the rows
            // as the step above left them.
            JSONArray jsonArray = (new JSONObject(data)).getJSONArray("appointment_list");

            if (jsonArray.length() > 0) {
                // A non-swipe load still holds the previous rows here; clearing them keeps the
                // rebuild from duplicating entries.
                playerListDataModelArrayList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // Missing keys read as "" through optString rather than raising an error.
                    String doctor_name = obj.optString("doctor_name");
                    String appointment_time = obj.optString("Appointment_Time");
                    String status = obj.optString("status");

                    // Fall back to the household contact when no reference id is given
                    String ref_nikshay_id = obj.optString("ref_nikshay_id");
                    String hhContact = obj.optString("hhContact");
                    // Example: ref_nikshay_id "R2" keeps "R2"; an empty or missing ref_nikshay_id
                    // with hhContact "H9" yields "H9"; with neither present the id is "".
                    String nikshay_id = ref_nikshay_id.isEmpty() ? hhContact : ref_nikshay_id;

                    // Logs each row's status and the id chosen above.
                    Log.d("AppointmentDebug", "Status: " + status + " ID: " + nikshay_id);

                    AppointmentModal appointmentModal = new AppointmentModal(doctor_name, appointment_time,
                            status, nikshay_id, "", "");
                    playerListDataModelArrayList.add(appointmentModal);
                }
                // Passes back the very list object the adapter was constructed with.
                playerListAdatpter.addRecord(playerListDataModelArrayList);
            } else {
                // An empty array changes nothing, except that a swipe refresh has already emptied
                // the rows.
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Active from postEffort until onDestroyView; every "receiverNotification" broadcast reloads
     * the list whatever extras the intent carries.
     */
    private BroadcastReceiver receiverNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getPendingList();
            Utils.Log("----Broadcast---Family", " Call notification Receiver");
        }
    };
}
