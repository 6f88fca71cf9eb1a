/*
 * Shows the signed-in user's patient list in an expandable list and reloads it on pull-to-refresh.
 * onCreateView creates empty group and child collections, hands those same instances to
 * ResultExpandableAdapter, and starts the first fetch; later fetches refill them in place and
 * notify the adapter. getResults checks connectivity, shows a transparent progress dialog, and
 * issues a GET tagged GET_RESULTS with this fragment as the callback. result dismisses the dialog
 * and hands the body to parseResults, which builds a single "Patients" group and expands it.
 */
package com.elrivia.service.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrivia.service.R;
import com.elrivia.service.apisupport.API_Get;
import com.elrivia.service.interfaces.API_Result;
import com.elrivia.service.support.SupportFragment;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.JSON_Names;
import com.elrivia.service.utils.NetworkConnection;
import com.elrivia.service.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, API_Result {

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ExpandableListView expandableListView;

    private ResultExpandableAdapter adapter;  // Adapter for expandable list

    /**
     * These collections are created only in onCreateView. Elsewhere they are cleared and refilled,
     * so the adapter, which keeps these references, sees every change.
     */
    private List<String> listGroup;  // Group headers
    private HashMap<String, List<ContactModal>> listChild;  // Child data mapped by group header

    private Dialog mProgressDialog;
    /**
     * Set to this fragment; the API layer reports replies back through it.
     */
    private API_Result api_result;
    private AppSettings appSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result, container, false);

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);

        expandableListView = view.findViewById(R.id.expandableListView);

        // Initialize data structures for adapter
        listGroup = new ArrayList<>();
        listChild = new HashMap<>();

        // Initialize the adapter with empty data and attach to expandable ListView
        adapter = new ResultExpandableAdapter(getActivity(), listGroup, listChild);
        expandableListView.setAdapter(adapter);

        api_result = this;
        appSettings = new AppSettings(getActivity());


        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                    android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        }


        // Fetches once when the view is created; each swipe fetches again through onRefresh.
        getResults();

        return view;
    }

    @Override
    public void onRefresh() {
        getResults();
    }


    private void getResults() {

        if (NetworkConnection.connectionChecking(getActivity())) {
            // The dialog is kept in a field so that result can dismiss it when the reply arrives.
            mProgressDialog = Utils.callTransparentDialog(getActivity());

            // user_id is read from the AppSettings singleton, not from the appSettings field, and
            // is appended to the query string unencoded.
            String user_id = AppSettings.getInstance(getActivity()).getString("user_id");
            
            String[] url = new String[1];
            url[0] = "https://patients.example/api/get_patient_list.php?user_id=" + user_id;
            
            Log.d("API_URL", url[0]);

            // The GET_RESULTS tag is what result checks to route the reply to parseResults.
            new API_Get().get_method(url, api_result, "", JSON_Names.KEY_GET_TYPE, true, getActivity().getBaseContext(), "GET_RESULTS");
        } else if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }


    @Override
    public void result(String[] output, String tag) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        // A null response leaves the current list on screen unchanged and ends a refresh.
        if (output == null || output[0] == null) {
            Log.e("API_ERROR", "No data received from " + tag);
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        
        Log.d("API_RESPONSE", output[0]);

        // Only GET_RESULTS is parsed; any other tag is ignored once the dialog is closed.
        if (tag.equals("GET_RESULTS")) {
           parseResults(output[0]);
        }


    }

    private void parseResults(String jsonResult) {
        try {
            // The spinner is stopped before parsing, so it also stops when the JSON turns out to
            // be malformed.
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
            
            JSONObject object = new JSONObject(jsonResult);
            
            // Any status other than "1", including a missing one (optString returns ""), empties
            // the list on screen.
            if (!object.optString("status").equals("1")) {
                listGroup.clear();
                listChild.clear();
                adapter.notifyDataSetChanged();
                return;
            }
            
            // A success response without patient_list throws here and goes to the catch before any
            // clearing, so the previous list stays.
            JSONArray patientArray = object.getJSONArray("patient_list");

            listGroup.clear();
            listChild.clear();

            // Every patient goes under one fixed group, "Patients". It lacks the INDEX_CASE:
            // prefix, so the adapter draws full contact rows.
            String groupName = "Patients";
            listGroup.add(groupName);
            
            List<ContactModal> contactList = new ArrayList<>();

            for (int i = 0; i < patientArray.length(); i++) {
                JSONObject patient = patientArray.getJSONObject(i);
                
                // Missing fields fall back to defaults. For example, {"id":"7"} becomes name
                // "Unknown", age "", gender "" and nikshayId "7".
                String name = patient.optString("name", "Unknown");
                String age = patient.optString("age", "");
                String gender = patient.optString("gender", "");
                String id = patient.optString("id", "");
                
                // The id is the report id; the patient list carries no consultation date
                contactList.add(new ContactModal(name, "", age, gender, id));
            }

            listChild.put(groupName, contactList);
            adapter.notifyDataSetChanged();
            
            // This is always true here because a group was just added; expanding group 0 shows the
            // patients without a tap.
            if (listGroup.size() > 0) {
                expandableListView.expandGroup(0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is reported with a short toast after the stack trace is printed.
            Toast.makeText(getActivity(), "Error parsing results", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void preEffort() {

    }

    @Override
    public void postEffort() {

    }

    @Override
    public void clickListener() {

    }


    /**
     * Serializable row model shared with the adapter. There, date also acts as a marker: "CONTACT"
     * selects a table row inside INDEX_CASE groups.
     */
    public static class ContactModal implements Serializable {
        public String name;
        public String date;
        public String age;
        public String gender;
        public String nikshayId;
        
        /**
         * This four-argument form leaves nikshayId null; this fragment builds rows only with the
         * five-argument form.
         */
        public ContactModal(String name, String date, String age, String gender) {
            this.name = name;
            this.date = date;
            this.age = age;
            this.gender = gender;
        }

        public ContactModal(String name, String date, String age, String gender, String nikshayId) {
            this.name = name;
            this.date = date;
            this.age = age;
            this.gender = gender;
            this.nikshayId = nikshayId;
        }
    }


}
