/*
 * A screen with three fixed play labels and a list area. It fetches the user's
 * completed-appointment list and checks each entry in the reply. The same request/callback flow is
 * used: getPendingList calls API_Get with the tag MEDICAL_HISTORY, and result sends the reply body
 * to setting. A reply tagged APPOINTMENT_DONE goes to setting1, which removes the row at
 * donePosition. Reloads happen on pull-to-refresh, on a local broadcast or through refress.
 */
package com.elrivia.service.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrivia.service.R;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationFragment1 extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, AppointmentAdapter.OnItemClickListener, API_Result {
    private long mLastClickTime = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvPlayerList;
    /**
     * Emptied by setting and trimmed by setting1.
     */
    private List<AppointmentModal> playerListDataModelArrayList = new ArrayList<>();
    API_Result api_result;
    AppSettings appSettings;
    UserModal userModal;
    private Dialog mProgressDialog;
    private String consultation_id = "";
    private TextView tv_play1;
    private TextView tv_play2;
    private TextView tv_play3;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    /**
     * Row index that setting1 removes after a success reply.
     */
    int donePosition = 0;


    /**
     * The views are found before clickListener wires them. Then postEffort registers the receiver.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preEffort();
        View view = inflater.inflate(R.layout.fragment_communication1, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        rvPlayerList = view.findViewById(R.id.fragment_player_list_rvList);
        tv_play1 = view.findViewById(R.id.tv_play1);
        tv_play2 = view.findViewById(R.id.tv_play2);
        tv_play3 = view.findViewById(R.id.tv_play3);
        image1 = view.findViewById(R.id.image1);
        image2 = view.findViewById(R.id.image2);
        image3 = view.findViewById(R.id.image3);
        clickListener();
        postEffort();
        return view;
    }


    @Override
    public void postEffort() {
        // This is registered on each onCreateView and released in onDestroyView. The action name
        // must match the broadcast sender's.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverNotification, new IntentFilter("receiverNotification"));
    }

    @Override
    public void clickListener() {
        api_result = this;
        appSettings = new AppSettings(getActivity());
        userModal = appSettings.getPersonDetail();
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        rvPlayerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Each of the three labels opens one fixed video address with ACTION_VIEW, and the system
        // chooses which app handles it.
        tv_play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/embed/sen_wh9x540")));
            }
        });

        tv_play2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=BqE_VLZcFfc")));
            }
        });

        tv_play3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=bfGndp165J4")));
            }
        });
    }
    /**
     * Returns fixed embed markup for the same video that tv_play1 opens.
     */
    public String getHTML() {

        return "<iframe width=\"427\" height=\"240\" src=\"https://www.youtube.com/embed/sen_wh9x540\" title=\"An efforts of National TB Elimination Programme towards End TB by 2025\" frameborder=\"0\" allow=\"accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; web-share\" allowfullscreen></iframe>";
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
     * Same reload that the broadcast receiver triggers.
     */
    public void refress() {
        getPendingList();
        Utils.Log("----Broadcast---Family", " Call notification Receiver");
    }

    @Override
    public void onRefresh() {
        getPendingList();
    }

    /**
     * When offline, only the spinner is stopped. A progress dialog is created only if none is
     * showing.
     */
    private void getPendingList() {
        if (NetworkConnection.connectionChecking(getActivity())) {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = Utils.callTransparentDialog(getActivity());
            }
            String user_id = AppSettings.getInstance(getActivity()).getString("user_id");
            // The appended "&user_id=" assumes the two URL_Class constants together already start
            // a query string.
            String[] url = {URL_Class.mURL + URL_Class.COMPLETED_APPOINTMENT_LIST + "&user_id=" + user_id};
            // The reply is tagged MEDICAL_HISTORY, so result sends it to setting.
            new API_Get().get_method(url, api_result, "", JSON_Names.KEY_GET_TYPE, true, getActivity().getBaseContext(), "MEDICAL_HISTORY");
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(View view, AppointmentModal viewModel) {

    }

    /**
     * A local broadcast with the action receiverNotification reloads the list.
     */
    private BroadcastReceiver receiverNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getPendingList();
            Utils.Log("----Broadcast---Family", " Call notification Receiver");
        }
    };

    @Override
    public void onDestroyView() {
        // Balances the registration made in postEffort for this view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverNotification);
        super.onDestroyView();
    }

    public void approve(AppointmentModal item, int pos) {

    }

    public void appointmentDone(AppointmentModal item, int pos) {
    }

    /**
     * The dialog is dismissed for every reply. A null result, or a null first element, only stops
     * the spinner.
     */
    public void result(String[] result, String process) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // With no reply body, nothing is parsed and the refresh spinner stops.
        if (result != null && result[0] != null) {
            switch (process) {

                case "MEDICAL_HISTORY":
                    setting(result[0]);
                    break;

                case "APPOINTMENT_DONE":
                    setting1(result[0]);
                    break;

            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * A response of "1" removes the row at donePosition, and response_text is shown in a toast
     * either way. Missing keys throw JSONException, which is printed without a toast.
     */
    private void setting1(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String response = jsonObject.getString("response");
            String response_text = jsonObject.getString("response_text");
            if (response.equalsIgnoreCase("1")) {
                if (playerListDataModelArrayList.size() > 0) {
                    playerListDataModelArrayList.remove(donePosition);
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
     * Reads the appointment_list array. An empty array shows "No data found". If the array or a
     * field is missing, the exception stops the loop at that entry and is printed.
     */
    private void setting(String s) {
        try {
            // Stops an active pull-to-refresh before parsing, emptying the list first.
            if (mSwipeRefreshLayout.isRefreshing()) {
                playerListDataModelArrayList.clear();
                mSwipeRefreshLayout.setRefreshing(false);
            }
            JSONObject o = new JSONObject(s);
            JSONArray ja = o.getJSONArray("appointment_list");
            if (ja.length() > 0) {
                playerListDataModelArrayList.clear();

                for (int i = 0; i < ja.length(); i++) {

                    JSONObject in = ja.getJSONObject(i);

                    // Only checks that the fields are present; entries are not kept
                    in.getString("Patient_Name");
                    // Each of these getString calls throws on an absent key, so one incomplete
                    // entry ends the loop.
                    in.getString("Mobile");
                    in.getString("Appointment_Time");
                }

            } else {
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
