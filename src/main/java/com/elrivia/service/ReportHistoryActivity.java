/*
 * Loads a household's members over REST and lists every test file they carry. getMembers shows a
 * progress dialog and makes the call, and its main-thread callback hands the body to show. show
 * rebuilds the reports field through addReports, adds one three-line row per report and scrolls to
 * the focused member. The same reports list backs the rows and goes whole to ReportViewerActivity
 * on a tap, so a row's position is also its index in that list.
 */
package com.elrivia.service;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.service.apisupport.ApiError;
import com.elrivia.service.apisupport.RestClient;
import com.elrivia.service.modal.MemberModel;
import com.elrivia.service.modal.ReportData;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.SOSHelper;
import com.elrivia.service.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every test file of a household ("ref_nikshay_id"), its members' and their history's, as one
 * list. The first report of "focus_pid" is brought into view; a tap opens the viewer there.
 */
public class ReportHistoryActivity extends PermissionActivity {

    private ListView lvReports;
    private TextView tvEmpty;
    private Dialog mProgressDialog;
    /**
     * Filled only by show and addReports, in row order; cleared on each show.
     */
    private final ArrayList<ReportData> reports = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_history);
        lvReports = findViewById(R.id.lvReports);
        tvEmpty = findViewById(R.id.tvEmpty);
        new SOSHelper(this).setupSOSButtons(findViewById(android.R.id.content));
        ClickTabListener();
        getMembers();
    }

    @Override
    public void ClickTabListener() {
        ((TextView) findViewById(R.id.txt_hometitle)).setText("Report History");
        // The tapped position is used as the viewer's index directly, which holds because show
        // adds one row per report in the same order.
        lvReports.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, ReportViewerActivity.class)
                        .putExtra("report_list", reports)
                        .putExtra("index", position)));
    }

    private void getMembers() {
        mProgressDialog = Utils.callTransparentDialog(this);
        String nikshayId = getIntent().getStringExtra("ref_nikshay_id");
        // The household id comes from the "ref_nikshay_id" extra; the third argument is sent as
        // null.
        RestClient.getService().getHouseholdMembers(getUserAuth(), nikshayId, null).enqueue(new Callback<List<MemberModel>>() {
            @Override
            public void onResponse(Call<List<MemberModel>> call, Response<List<MemberModel>> response) {
                // The dialog goes away on success, error reply and failure alike, before anything
                // else is done.
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    show(response.body());
                } else {
                    // A non-success reply shows the generic server message and leaves the list
                    // unchanged.
                    Utils.showMessageDialog(ReportHistoryActivity.this, "", ApiError.SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(Call<List<MemberModel>> call, Throwable t) {
                mProgressDialog.dismiss();
                if (!call.isCanceled()) {
                    new ApiError(ReportHistoryActivity.this, t);
                }
            }
        });
    }

    /**
     * Each member adds its own record's files first, then each history visit's, all labelled with
     * the member. For example, a member with an X-ray and a CBC and one visit with an LFT gives
     * three reports in that order. A null member list gives none.
     */
    private void show(List<MemberModel> members) {
        reports.clear();
        if (members != null) {
            for (MemberModel member : members) {
                addReports(member, member);
                if (member.history != null) {
                    for (MemberModel visit : member.history) {
                        addReports(member, visit);
                    }
                }
            }
        }
        List<String> rows = new ArrayList<>();
        int focus = -1;
        // A missing extra leaves focusPid null, and equals(null) is false, so no row is focused.
        String focusPid = getIntent().getStringExtra("focus_pid");
        for (ReportData report : reports) {
            // Only the first match is kept; since every report carries its member's pid, this is
            // that member's first report.
            if (focus < 0 && report.pid != null && report.pid.equals(focusPid)) {
                focus = rows.size();
            }
            rows.add(report.contactInfo + "\n" + report.testMeta + "\n" + report.uploadMeta);
        }
        lvReports.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // With no match, focus is -1 and the list starts at the top.
        lvReports.setSelection(Math.max(focus, 0));
        tvEmpty.setVisibility(reports.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** One report for each test file that this member's record (or one of its visits) carries. */
    private void addReports(MemberModel member, MemberModel record) {
        // Each row is label, file, prescribed date and uploaded date; the file at index 1 decides
        // whether a report is made.
        String[][] tests = {
                {"Chest X-ray", record.chestXrayImage, record.chestXrayDate, record.chestXrayImageDate},
                {"Chest X-ray report", record.chestXrayReport, record.chestXrayDate, record.chestXrayReportDate},
                {"Blood sugar", record.bloodSugarReport, record.bloodSugarDate, record.bloodSugarReportDate},
                {"CBC", record.cbcReport, record.cbcDate, record.cbcReportDate},
                {"CY-TB", record.cytbReport, record.cytbDate, record.cytbReportDate},
                {"LFT", record.lftReport, record.lftDate, record.lftReportDate},
                {"KFT", record.kftReport, record.kftDate, record.kftReportDate},
                {"TST", record.tstReport, record.tstDate, record.tstReportDate},
                {"IGRA", record.igraReport, record.igraDate, record.igraReportDate},
                {"Other test", record.otherTestReport, record.otherTestDate, record.otherTestReportDate}};
        // Built from the member, not the record, so a visit's reports show the member's name, age
        // and gender, e.g. "name (34 Yrs, Female)".
        String contact = member.patientName + " (" + member.age + " Yrs, " + member.genderName + ")";
        for (String[] test : tests) {
            // A null or empty file means that test has no upload and is skipped.
            if (test[1] != null && !test[1].isEmpty()) {
                reports.add(new ReportData(test[1], member.indexFullInfo, contact,
                        test[0] + " | Prescribed: " + test[2], "Uploaded: " + test[3], member.pid));
            }
        }
    }
}
