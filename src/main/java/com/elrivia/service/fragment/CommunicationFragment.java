/*
 * Lists the communication items (documents or media links) for the stored user and opens the one
 * passed to approve. getPendingList sends a GET request through API_Get with a process tag, and
 * the reply comes back through result, which uses that tag to pick a parser. The parsers rebuild
 * or trim the list that backs CommunicationAdapter. A pull-to-refresh, a local broadcast or a call
 * to refress each re-run the same fetch. Opening an item first sends a separate logging request,
 * and the reply to that request is only written to the log.
 */
package com.elrivia.service.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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

import com.elrivia.service.PDFViewer;
import com.elrivia.service.R;
import com.elrivia.service.adapter.CommunicationAdapter;
import com.elrivia.service.apisupport.API_Get;
import com.elrivia.service.interfaces.API_Result;
import com.elrivia.service.modal.CommunicationModal;
import com.elrivia.service.modal.login.UserModal;
import com.elrivia.service.support.SupportFragment;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.JSON_Names;
import com.elrivia.service.utils.NetworkConnection;
import com.elrivia.service.utils.Utils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationFragment extends SupportFragment implements SwipeRefreshLayout.OnRefreshListener, CommunicationAdapter.OnItemClickListener, API_Result {
    private long mLastClickTime = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rvPlayerList;
    private CommunicationAdapter playerListAdatpter;
    /**
     * Handed to CommunicationAdapter in clickListener. setting refills it and passes it to
     * addRecord, while setting1 and setting2 remove single rows from it.
     */
    private List<CommunicationModal> playerListDataModelArrayList = new ArrayList<>();
    API_Result api_result;
    AppSettings appSettings;
    UserModal userModal;
    private Dialog mProgressDialog;
    private String consultation_id = "";
    BottomSheetDialog dialog;
    private TextView tvPatiant;
    /**
     * Row indexes that setting1 and setting2 remove after a success reply. approve records
     * approvePosition, and setting2 reads cancelPosition.
     */
    int approvePosition = 0, cancelPosition = 0;
    /**
     * Overwritten from AppSettings on every fetch, so it always holds the id used by the latest
     * list request.
     */
    String user_id = "", lat_long = "";


    /**
     * The views must be found before clickListener runs, because it configures them and starts the
     * first fetch. postEffort then registers the broadcast receiver for this view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preEffort();
        View view = inflater.inflate(R.layout.fragment_pataintlist_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        rvPlayerList = view.findViewById(R.id.fragment_player_list_rvList);
        tvPatiant = view.findViewById(R.id.ivPatient);
        clickListener();
        postEffort();
        return view;
    }


    @Override
    public void postEffort() {
        // This is registered on each onCreateView and released in onDestroyView. The action name
        // must match the one the sender broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiverNotification, new IntentFilter("receiverNotification"));
    }

    @Override
    public void clickListener() {
        // API_Get is given this reference as its callback target, so every reply arrives in
        // result.
        api_result = this;
        appSettings = new AppSettings(getActivity());
        userModal = appSettings.getPersonDetail();
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        rvPlayerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The label starts hidden and empty each time the view is built.
        tvPatiant.setVisibility(View.GONE);
        tvPatiant.setText("");
        // The adapter gets this fragment as its item-click listener.
        playerListAdatpter = new CommunicationAdapter(this, playerListDataModelArrayList);
        rvPlayerList.setAdapter(playerListAdatpter);
        // Loads the list once for every view creation, before any refresh gesture.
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
     * Public entry point that does the same reload as the broadcast receiver.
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
     * When there is no connection, no request is made and only the refresh spinner is stopped. A
     * new progress dialog is created only when none is showing, so repeated refreshes do not stack
     * dialogs.
     */
    private void getPendingList()
    {
        if (NetworkConnection.connectionChecking(getActivity())) {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = Utils.callTransparentDialog(getActivity());
            }
            user_id = AppSettings.getInstance(getActivity()).getString("user_id");
            // With a stored user_id of 42, the query ends in user_id=42&op_type=9.
            String[] url = {"https://app.example/api/communication_list.php?user_id="+user_id+"&op_type=9"};
            // The reply is tagged PENDING_APPOINTMENT, which routes it to setting.
            new API_Get().get_method(url, api_result, "", JSON_Names.KEY_GET_TYPE, true, getActivity().getBaseContext(), "PENDING_APPOINTMENT");
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(View view, CommunicationModal viewModel) {

    }

    /**
     * Any local broadcast with the action receiverNotification reloads the list while the view
     * exists.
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
        // Balances the registration in postEffort, so each created view holds exactly one
        // registration.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiverNotification);
        super.onDestroyView();
    }

    /**
     * The logging request goes out before either branch, so every open is logged even if no app
     * can show the item. The type check ignores case, so "PDF" and "pdf" both go to PDFViewer. A
     * null type or any other value is opened as a link.
     */
    public void approve(CommunicationModal item, int pos) {
        approvePosition = pos;

        // ✅ Log the access on the server
        logAccess(item);

        // ✅ Check file type and open accordingly
        if (item.getType() != null && item.getType().equalsIgnoreCase("pdf")) {
            // PDF file → Open in PDFViewer
            Intent intent = new Intent(getActivity(), PDFViewer.class);
            // The youtubeurl field also carries the document address for PDF items.
            intent.putExtra("url", item.getYoutubeurl());
            startActivity(intent);
        } else {
            // Video/YouTube → Open in browser or player
            try {
                // ACTION_VIEW lets the system choose an app. When no app matches, the exception is
                // caught and a toast is shown instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getYoutubeurl())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "No app can open this item", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Log the access on the server
     */
    private void logAccess(CommunicationModal item) {
        // When offline, the logging request is skipped without any message. For an item with id 7,
        // the query carries op_type=5&file_id=7.
        if (NetworkConnection.connectionChecking(getActivity())) {
            String user_id = AppSettings.getInstance(getActivity()).getString("user_id");

            // op_type=5 for logging access, file_id=item.getId()
            String[] url = {"https://app.example/api/communication_list.php?user_id=" + user_id + "&op_type=5&file_id=" + item.getId()};
            new API_Get().get_method(url, api_result, "", JSON_Names.KEY_GET_TYPE, false, getActivity().getBaseContext(), "LOG_ACCESS");
        }
    }

    /**
     * result[0] holds the reply body. Any progress dialog is dismissed first, whatever the tag,
     * and a tag that is not listed falls through the switch and does nothing more.
     */
    public void result(String[] result, String process) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // With no reply body, nothing is parsed and the refresh spinner stops.
        if (result != null && result[0] != null) {
            switch (process) {
                case "PENDING_APPOINTMENT":
                    setting(result[0]);
                    break;

                case "APPROVE_APPOINTMENT":
                    setting1(result[0]);
                    break;

                case "CANCEL_APPOINTMENT":
                    setting2(result[0]);
                    break;

                case "LOG_ACCESS":
                    // Just log, no action needed
                    Log.d("CommunicationFragment", "Access logged successfully");
                    break;
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Expects JSON with response and response_text. A response of "1" removes the row at
     * cancelPosition. In both cases response_text is shown in a toast. A missing key throws
     * JSONException, which is printed, and then no toast appears.
     */
    private void setting2(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String response = jsonObject.getString("response");
            String response_text = jsonObject.getString("response_text");
            if (response.equalsIgnoreCase("1")) {
                // The size check only stops a removal from an empty list.
                if (playerListDataModelArrayList.size() > 0) {
                    playerListDataModelArrayList.remove(cancelPosition);
                    playerListAdatpter.notifyItemRemoved(cancelPosition);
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
     * Same handling as setting2, but it removes the row at approvePosition.
     */
    private void setting1(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            String response = jsonObject.getString("response");
            String response_text = jsonObject.getString("response_text");
            if (response.equalsIgnoreCase("1")) {
                if (playerListDataModelArrayList.size() > 0) {
                    playerListDataModelArrayList.remove(approvePosition);
                    playerListAdatpter.notifyItemRemoved(approvePosition);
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
     * If a pull-to-refresh is active, the list is emptied and the spinner stopped before parsing.
     * A non-empty communication_list replaces the contents. An empty array keeps whatever is left
     * and shows a toast. A missing array throws JSONException, which is printed.
     */
    private void setting(String s) {
        try {
            // Emptying the list here means a refresh never shows stale rows, even when the new
            // reply is empty.
            if (mSwipeRefreshLayout.isRefreshing()) {
                playerListDataModelArrayList.clear();
                playerListAdatpter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }
            JSONObject o = new JSONObject(s);
            JSONArray ja = o.getJSONArray("communication_list");
            if (ja.length() > 0) {
                playerListDataModelArrayList.clear();

                for (int i = 0; i < ja.length(); i++) {

                    JSONObject in = ja.getJSONObject(i);

                    String id = in.optString("id");
                    String heading = in.optString("heading");
                    String youtubeurl = in.optString("youtubeurl");
                    String thubnail = in.optString("thubnail");
                    // Defaults to "video" when the key is absent, so approve opens such items as
                    // links. The other fields fall back to "" when missing.
                    String type = in.optString("type", "video");

                    CommunicationModal communicationModal = new CommunicationModal(id, heading, youtubeurl, thubnail, type);
                    playerListDataModelArrayList.add(communicationModal);
                }

                // The adapter receives the freshly filled list.
                playerListAdatpter.addRecord(playerListDataModelArrayList);
            } else {
                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
