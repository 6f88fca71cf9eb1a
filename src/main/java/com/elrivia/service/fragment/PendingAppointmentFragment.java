/*
 * Loads the logged-in user's patient list from the server and shows it as an expandable list, with
 * one group per patient holding that patient and their contacts as children. getPendingList starts
 * a fetch, and it is reached on view creation, swipe-to-refresh, refress and a local
 * "receiverNotification" broadcast. API_Get reports back through result, which hands "GET_RESULTS"
 * bodies to setting. setting refills listGroup and listChild, the collections given to the adapter
 * when it was created, and then notifies the adapter.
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
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrivia.service.R;
import com.elrivia.service.adapter.AppointmentAdapter;
import com.elrivia.service.apisupport.API_Get;
import com.elrivia.service.interfaces.API_Result;
import com.elrivia.service.modal.login.UserModal;
import com.elrivia.service.modal.AppointmentModal;
import com.elrivia.service.support.SupportFragment;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.JSON_Names;
import com.elrivia.service.utils.NetworkConnection;
import com.elrivia.service.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingAppointmentFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, AppointmentAdapter.OnItemClickListener, API_Result {

    UserModal userModal;
    API_Result api_result;
    AppSettings appSettings;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private Dialog mProgressDialog;
    BottomSheetDialog dialog;

    private ResultExpandableAdapter adapter;
    private ExpandableListView expandableListView;
    private List<String> listGroup;
    /**
     * Keyed by the exact header string stored in listGroup, so every header must be unique for
     * each group to keep its own children.
     */
    private HashMap<String, List<ResultFragment.ContactModal>> listChild;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preEffort();
        View view = inflater.inflate(R.layout.fragment_result, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        expandableListView = view.findViewById(R.id.expandableListView);

        // Both collections exist before the adapter is built and before clickListener starts the
        // first fetch, whose callback fills them.
        listGroup = new ArrayList<>();
        listChild = new HashMap<>();
        adapter = new ResultExpandableAdapter(getActivity(), listGroup, listChild);
        expandableListView.setAdapter(adapter);

        clickListener();
        postEffort();
        return view;
    }

    @Override
    public void preEffort() {


    }

    @Override
    public void postEffort() {
        // Paired with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverNotification, new IntentFilter("receiverNotification"));
    }

    @Override
    public void clickListener() {
        // The fragment itself is the callback that API_Get reports to, so api_result must be set
        // before getPendingList runs.
        api_result = this;
        appSettings = new AppSettings(getActivity());
        userModal = appSettings.getPersonDetail();

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                    android.R.color.holo_green_dark,
                    android.R.color.holo_orange_dark,
                    android.R.color.holo_blue_dark);
        }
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
    }

    @Override
    public void onRefresh() {
        getPendingList();
    }

    private void getPendingList() {
        if (NetworkConnection.connectionChecking(getActivity())) {
            // A new progress dialog is made only when none is showing, so overlapping refreshes,
            // such as a swipe during a broadcast reload, do not stack dialogs.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = Utils.callTransparentDialog(getActivity());
            }
            String user_id = AppSettings.getInstance(getActivity()).getString("user_id");
            String[] url = new String[1];
            url[0] = "https://clinic-api.example/api/get_patient_list.php?user_id=" + user_id;

            Log.d("API_URL", url[0]);

            // result parses only a response whose API_TYPE is "GET_RESULTS", the same tag passed
            // here as the last argument.
            new API_Get().get_method(url,
                    api_result,
                    "",
                    JSON_Names.KEY_GET_TYPE,
                    true,
                    getActivity().getBaseContext(),
                    "GET_RESULTS");
        } else if (mSwipeRefreshLayout != null) {
            // Offline, no request is made and no dialog appears; the swipe spinner is stopped so a
            // pull-to-refresh does not spin forever.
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

    /**
     * Any local broadcast with the action "receiverNotification" reloads the list while the view
     * exists.
     */
    private BroadcastReceiver receiverNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getPendingList();
        }
    };

    @Override
    public void result(String[] responseData, String API_TYPE) {
        // Dismissed before anything else, so the dialog closes whether the response is usable or
        // not.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // A null array or a null first element counts as a failed call: only the swipe spinner
        // stops and the rows on screen stay as they were.
        if (responseData != null && responseData[0] != null) {
            Log.d("API_RESPONSE", responseData[0]);
            if (API_TYPE.equals("GET_RESULTS")) {
                setting(responseData[0]);
            }
        } else if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void setting(String data) {
        try {
            // The spinner is stopped before parsing, so it also stops when the body turns out to
            // be malformed.
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            JSONObject jsonObject = new JSONObject(data);
            // Status is read as text, so both a JSON string "1" and a number 1 match. A missing
            // status gives "" and falls to the branch that empties the list.
            if (jsonObject.optString("status").equals("1")) {
                JSONArray patientArray = jsonObject.getJSONArray("patient_list");
                // The lists are cleared only after "patient_list" is found, so a body without that
                // array throws JSONException before the old rows are lost.
                listGroup.clear();
                listChild.clear();

                for (int i = 0; i < patientArray.length(); i++) {
                    JSONObject patientObj = patientArray.getJSONObject(i);

                    String indexName = patientObj.optString("name", "Unknown");
                    String indexAge = patientObj.optString("age", "");
                    String indexGender = patientObj.optString("gender", "");
                    String indexId = patientObj.optString("id", "");

                    // Group Title; the position keeps two patients with the same details apart
                    String groupHeader = "INDEX_CASE:" + indexName + "|" + indexAge + "|" + indexGender + "|" + i;
                    // Example: a patient at position 0 with name "A", age "30" and gender "M"
                    // gives the header "INDEX_CASE:A|30|M|0", and that full string is both the
                    // group entry and its map key.
                    listGroup.add(groupHeader);

                    // Each group's children start with the index patient, whose id fills both id
                    // slots, followed by its contacts in server order.
                    List<ResultFragment.ContactModal> contacts = new ArrayList<>();

                    // Index patient as first child
                    contacts.add(new ResultFragment.ContactModal(indexName, indexId, indexAge, indexGender, indexId));

                    // Parse Contacts
                    JSONArray hhArray = patientObj.optJSONArray("contacts");
                    // A patient without a "contacts" array still gets a group that holds only
                    // itself.
                    if (hhArray != null) {
                        for (int j = 0; j < hhArray.length(); j++) {
                            JSONObject hhObj = hhArray.getJSONObject(j);
                            String hName = hhObj.optString("name", "Unknown");
                            String hAge = hhObj.optString("age", "");
                            String hGender = hhObj.optString("gender", "");
                            // Use "pid", else "id", else the index patient's id
                            String hPid = hhObj.optString("pid", "");
                            if (hPid.isEmpty())
                                hPid = hhObj.optString("id", indexId); // fallback

                            // A contact carries the literal "CONTACT" in the second slot, where
                            // the index patient carries its id. Example: under index id "7", a
                            // contact with neither "pid" nor "id" gets pid "7".
                            contacts.add(new ResultFragment.ContactModal(hName, "CONTACT", hAge, hGender, hPid));
                        }
                    }

                    listChild.put(groupHeader, contacts);
                }

                // The adapter is notified before the groups are expanded, so expandGroup sees the
                // new group count.
                adapter.notifyDataSetChanged();

                // A status of "1" with an empty array shows a toast and leaves the list empty.
                if (listGroup.isEmpty()) {
                    Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
                }

                // Expand all groups by default
                for (int i = 0; i < listGroup.size(); i++) {
                    expandableListView.expandGroup(i);
                }

            } else {
                // Handle empty or error
                listGroup.clear();
                listChild.clear();
                adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error parsing data", Toast.LENGTH_SHORT).show();
        }
    }

}
