/*
 * Shows the report list for one patient: onCreate reads the nikshay_id extra, wires the views and
 * starts the first fetch, and a swipe-down runs the same fetch again. Each fetch shows a progress
 * dialog and sends a GET through API_Get tagged GET_REPORTS, with this activity as the callback.
 * result() clears the dialog and the refresh spinner, then hands the body to parseReports, which
 * fills the RecyclerView from a JSON array or shows a toast.
 */
package com.elrivia.service.ui.home;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrivia.service.R;
import com.elrivia.service.adapter.PatientReportAdapter;
import com.elrivia.service.apisupport.API_Get;
import com.elrivia.service.interfaces.API_Result;
import com.elrivia.service.utils.JSON_Names;
import com.elrivia.service.utils.NetworkConnection;
import com.elrivia.service.utils.SOSHelper;
import com.elrivia.service.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class PatientReportActivity extends AppCompatActivity implements API_Result, SwipeRefreshLayout.OnRefreshListener {

    private TextView txt_hometitle;
    private ImageView img_back;

    private RecyclerView rvReportList;
    private Dialog mProgressDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private API_Result api_result;
    private String nikshayId = "";
    private SOSHelper sosHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_report);

        // If the extra is missing, getStringExtra returns null, replacing the empty default, and
        // the request URL then ends with the text null.
        nikshayId = getIntent().getStringExtra("nikshay_id");

        // Kept in a field so API_Get receives this activity as the receiver of result().
        api_result = this;

        txt_hometitle = (TextView) findViewById(R.id.txt_hometitle);
        img_back = (ImageView) findViewById(R.id.img_back);

        rvReportList = (RecyclerView) findViewById(R.id.rvReportList);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        
        sosHelper = new SOSHelper(this);
        sosHelper.setupSOSButtons(findViewById(android.R.id.content));

        if (txt_hometitle != null) {
            txt_hometitle.setText("Patient Reports");
        }
        
        rvReportList.setLayoutManager(new LinearLayoutManager(this));

        mSwipeRefreshLayout.setOnRefreshListener(this);

        getReports();
    }

    private void getReports() {
        // Offline, no request is sent and result() is never called, so the refresh spinner is
        // stopped here.
        if (NetworkConnection.connectionChecking(this)) {
            mProgressDialog = Utils.callTransparentDialog(this);
            // The id is appended to the query as given; the single-element array is the form
            // get_method takes.
            String[] url = {"https://tbservice.example/api/get-household-members.php?ref_nikshay_id=" + nikshayId};

            Log.d("API_URL", url[0]);
            new API_Get().get_method(url, api_result, "", JSON_Names.KEY_GET_TYPE, true, getBaseContext(), "GET_REPORTS");
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        getReports();
    }

    public void preEffort() {
    }

    public void postEffort() {
    }

    public void clickListener() {
    }

    @Override
    public void result(String[] res, String methodName) {
        // Both indicators are cleared before the response is checked, so a null or failed reply
        // still stops the dialog and the spinner.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        // A null reply shows nothing further: no toast, and the list keeps its previous adapter.
        if (res != null && res[0] != null) {
            Log.d("API_RESPONSE", res[0]);
            if (methodName.equals("GET_REPORTS")) {
                parseReports(res[0]);
            }
        }
    }

    private void parseReports(String json) {
        try {
            // The body must be a top-level JSON array; an object or plain text throws
            // JSONException and shows the parsing toast. For example [] gives length 0, shows No
            // reports found and leaves any earlier list on screen.
            JSONArray jsonArray = new JSONArray(json);
            if(jsonArray.length() > 0) {
                // Each successful fetch builds a new adapter over the whole array and replaces the
                // old one.
                PatientReportAdapter adapter = new PatientReportAdapter(this, jsonArray);
                rvReportList.setAdapter(adapter);
            } else {
                Toast.makeText(this, "No reports found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error parsing reports", Toast.LENGTH_SHORT).show();
        }
    }
}
