/*
 * Lets the user pick one or more specialities from a list fetched from the server, then hands the
 * picks back to the calling activity. onCreate wires the back and submit buttons. ClickTabListener
 * then reads the incoming comma-separated ids, builds the adapter and calls getspecialities, which
 * fills the adapter and pre-selects rows whose ids were passed in. onItemClick keeps
 * specilityIdList and specilityName in step as rows are tapped. Submit returns both lists as
 * comma-separated strings through setResult.
 */
package com.elrivia.service.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrivia.service.R;
import com.elrivia.service.adapter.SpecialistAdapter;
import com.elrivia.service.apisupport.ApiError;
import com.elrivia.service.apisupport.RestClient;
import com.elrivia.service.modal.login.SpecialityData;
import com.elrivia.service.modal.login.SpecialityModal;
import com.elrivia.service.modal.login.UserModal;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.AppSettings;
import com.elrivia.service.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectSpecilityActivity extends PermissionActivity implements SpecialistAdapter.OnItemClickListener{
    private TextView txt_hometitle;
    private AppSettings appSettings;
    private UserModal userModal;
    private RecyclerView rvPlayerList;
    private SpecialistAdapter playerListAdatpter;
    /**
     * Backing list given to the adapter; it starts empty, and rows arrive later through addRecord
     * once the request succeeds.
     */
    private ArrayList<SpecialityModal> playerListDataModelArrayList = new ArrayList<>();
    private View btnBack,btnSubmit;
    private Dialog mProgressDialog;
    /**
     * Comma-separated ids from the "specialistId" extra; null or empty means no row starts
     * selected.
     */
    private String specialistId = "";
    List<SpecialityModal> sleeptipsModelArrayList;
    /**
     * specilityIdList and specilityName hold the current selection and are always added to or
     * removed from together; specilityIdListNew holds the split incoming ids and is only read for
     * matching.
     */
    List<String> specilityIdList,specilityIdListNew,specilityName;
    /**
     * Elapsed-realtime stamp of the last accepted submit tap; 0 lets the first tap through.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_specility);

        txt_hometitle = (TextView) findViewById(R.id.txt_hometitle);
        rvPlayerList = (RecyclerView) findViewById(R.id.fragment_player_list_rvList);
        btnBack = findViewById(R.id.img_back);
        btnSubmit = findViewById(R.id.txt_submit);
        btnBack.setOnClickListener(view -> {
            finish();
        });
        btnSubmit.setOnClickListener(view -> {
            // ignore repeated taps within this many milliseconds
            int MAX_CLICK_INTERVAL = 1500;
            // Example: an accepted tap at 10000 ms stores 10000; a tap at 11000 ms gives 1000 <
            // 1500 and is dropped, while one at 11600 ms passes.
            if (SystemClock.elapsedRealtime() - mLastClickTime < MAX_CLICK_INTERVAL) {
                return;
            }
            mLastClickTime = SystemClock.elapsedRealtime();

            // strip the surrounding brackets of List.toString()
            Intent intent1 = new Intent();
            // Example: ids ["3", "7"] print as "[3, 7]" and become "3, 7"; an empty selection
            // prints "[]" and becomes "".
            intent1.putExtra("specialityId", specilityIdList.toString().substring(1, specilityIdList.toString().length() - 1));
            intent1.putExtra("specialityName", specilityName.toString().substring(1, specilityName.toString().length() - 1));
            setResult(Activity.RESULT_OK,intent1);
            finish();
        });

        ClickTabListener();
    }

    @Override
    public void ClickTabListener() {
        specialistId = getIntent().getStringExtra("specialistId");
        appSettings = new AppSettings(this);
        userModal = appSettings.getPersonDetail();
        txt_hometitle.setText("Select Speciality");

        rvPlayerList.setLayoutManager(new LinearLayoutManager(this));

        // Lists are created fresh before the request, so ids pre-selected from the response are
        // appended to empty lists.
        specilityIdList = new ArrayList<>();
        specilityName = new ArrayList<>();
        specilityIdListNew = new ArrayList<>();

        if (specialistId != null && !specialistId.isEmpty()) {
            // Example: "3, 7" splits into ["3", " 7"], which is why matching also tries a leading
            // space. The list is fixed-size and only read.
            specilityIdListNew = Arrays.asList(specialistId.split(","));
        }
        playerListAdatpter = new SpecialistAdapter(this, playerListDataModelArrayList);
        playerListAdatpter.setOnItemClickListener(this);

        rvPlayerList.setAdapter(playerListAdatpter);
        // Created before the request; every callback path dismisses it if it is still showing.
        mProgressDialog = Utils.callTransparentDialog(this);
        getspecialities();
    }

    private void getspecialities() {

        // enqueue runs the call asynchronously and reports back through onResponse or onFailure.
        Call<SpecialityData> responseCall = RestClient.getService().getspecialities(getUserAuth());
        responseCall.enqueue(new Callback<SpecialityData>() {
            @Override
            public void onResponse(Call<SpecialityData> call, Response<SpecialityData> response) {
                if (response.isSuccessful()) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    SpecialityData apiResponse = response.body();
                    // Any message other than "success" (case ignored) is shown to the user as a
                    // toast, and the adapter stays empty.
                    if (apiResponse.messages.equalsIgnoreCase("success")) {
                        sleeptipsModelArrayList = new ArrayList<>();

                        // Both loops build one row per returned speciality; only this branch can
                        // mark rows selected and seed the selection lists.
                        if (specialistId != null && !specialistId.isEmpty()) {
                            for (int i = 0; i < apiResponse.getData().getSpecialities().size(); i++) {
                                // Example: for returned id "7", the incoming entry " 7" matches
                                // through contains(" " + id).
                                String id = apiResponse.getData().getSpecialities().get(i).getId();
                                boolean ispp;
                                // previously selected ids may carry a leading space after the comma
                                if (specilityIdListNew.contains(id) || specilityIdListNew.contains(" "+id)) {
                                    ispp = true;
                                    sleeptipsModelArrayList.add(
                                            new SpecialityModal(
                                                    id,
                                                    apiResponse.getData().getSpecialities().get(i).getTitle(),
                                                    apiResponse.getData().getSpecialities().get(i).getIconUrl(),
                                                    ispp));
                                    // Seeding the selection here means submitting without any taps
                                    // returns the original selection.
                                    specilityName.add(apiResponse.getData().getSpecialities().get(i).getTitle());
                                    specilityIdList.add(id);
                                }else{
                                    ispp = false;
                                    sleeptipsModelArrayList.add(
                                            new SpecialityModal(
                                                    id,
                                                    apiResponse.getData().getSpecialities().get(i).getTitle(),
                                                    apiResponse.getData().getSpecialities().get(i).getIconUrl(),
                                                    ispp));
                                }

                            }
                        }else{
                            for (int i = 0; i < apiResponse.getData().getSpecialities().size(); i++) {
                                sleeptipsModelArrayList.add(
                                        new SpecialityModal(
                                                apiResponse.getData().getSpecialities().get(i).getId(),
                                                apiResponse.getData().getSpecialities().get(i).getTitle(),
                                                apiResponse.getData().getSpecialities().get(i).getIconUrl(),
                                                false));
                            }
                        }

                        // The whole list is handed to the adapter in one call after the loop.
                        playerListAdatpter.addRecord(sleeptipsModelArrayList);

                    } else {
                        Utils.Log("err", "responce");
                        Utils.showToast(SelectSpecilityActivity.this, apiResponse.messages);
                    }
                } else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Utils.showMessageDialog(SelectSpecilityActivity.this, "", ApiError.SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(Call<SpecialityData> call, Throwable t) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // A cancelled call skips the error report; other failures are logged and passed to
                // ApiError.
                if (!call.isCanceled()) {
                    t.printStackTrace();
                    new ApiError(SelectSpecilityActivity.this, t);
                }
            }
        });

    }

    @Override
    public void onItemClick(View view, SpecialityModal viewModel) {
        // A tapped row already in the selection loses its id and title; otherwise both are added,
        // so a second tap undoes the first.
        if (specilityIdList.contains(viewModel.getId())) {
            specilityName.remove(viewModel.getTitle());
            specilityIdList.remove(viewModel.getId());
        } else {
            specilityName.add(viewModel.getTitle());
            specilityIdList.add(viewModel.getId());
        }
    }

}
