/*
 * Drives the main screen of a logged-in doctor against the local test server. Before each test the
 * seeded login is written to the settings and MainActivity is launched; each test then opens a
 * section through the header menu and checks the lists that fill from server replies. Replies
 * arrive on background threads, so content checks go through waitFor, which pumps the main looper
 * until its condition holds or 15 seconds pass. Started screens are read from the shadow's queue
 * of started intents, one intent per read, and some tests read server.records to confirm what the
 * app sent.
 */
package com.elrivia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.elrivia.service.ui.home.PatientReportActivity;
import com.elrivia.service.ui.home.PrescriptionActivity;
import com.elrivia.service.ui.setting.ContactUsActivity;
import com.elrivia.service.utils.AppSettings;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The main screen, its sections, SOS and helpline, the alarm worker. */
public class MainScreenTest extends AppTest {

    /**
     * The screen under test, launched anew before each test; helpers below read its views and its
     * queue of started intents.
     */
    private MainActivity main;
    /**
     * Robolectric's application, used to build intents, reach system services and get the
     * WorkManager instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void openMainScreen() throws Exception {
        // The settings are written first so they are already in place when the activity is created
        // by the launch below.
        loginSeedDoctor();
        main = launch(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /**
     * Waits for the next activity start recorded on main and returns it. Robolectric removes the
     * intent it hands out, so each expected start must be read once, in order. The one-slot array
     * lets the lambda keep the intent it saw, since a lambda cannot assign a local variable.
     */
    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Waits until the shared list view exists and its adapter holds exactly count rows; with count
     * 2, a list that shows 0 or 1 rows for a moment keeps the wait going.
     */
    private RecyclerView list(int count) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            list[0] = main.findViewById(R.id.fragment_player_list_rvList);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count;
        });
        // One more idle so posted adapter updates run before the layout pass below.
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView has no child views until it is measured and laid out, so a 480 by 2000
        // pixel pass makes getChildAt return bound rows.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 480, 2000);
        return list[0];
    }

    @Test
    public void homeShowsIndexCasesWithContactsAndStartsTheAlarmWorker() throws Exception {
        assertEquals("Home", ((TextView) main.findViewById(R.id.txt_hometitle)).getText().toString());
        ExpandableListView[] cases = new ExpandableListView[1];
        waitFor(() -> (cases[0] = main.findViewById(R.id.expandableListView)) != null
                && cases[0].getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListView list = cases[0];
        // Rows are built straight from the adapter, not from the laid-out list; child 0 of a group
        // is the index case itself and contacts follow from child 1.
        View index = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("Index Case: Ravi Kumar, 45 Yrs/Male", ((TextView) index.findViewById(R.id.tvIndexDetail)).getText().toString());
        // Passing the index row as convertView makes the adapter reuse that view, as a scrolling
        // list would, so the visibility check below shows whether the contact layout is restored
        // on reuse.
        View contact = list.getExpandableListAdapter().getChildView(0, 1, false, index, list);
        assertEquals("Sita Kumar", ((TextView) contact.findViewById(R.id.tvContactName)).getText().toString());
        assertEquals("the index case's recycled row shows the contact's link", View.VISIBLE, contact.findViewById(R.id.llReport).getVisibility());
        contact.findViewById(R.id.llReport).performClick();
        // The report link opens the history keyed by the contact's own id, passed as
        // ref_nikshay_id.
        Intent history = nextStarted();
        assertEquals(ReportHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("NK1001-C1", history.getStringExtra("ref_nikshay_id"));

        // Launching the main screen must have enqueued one unique work item under this name that
        // has not yet run.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("AlarmWorker").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void approvedTabListsTheConfirmedAppointments() throws Exception {
        TabLayout tabs = main.findViewById(R.id.fragment_home_tlHome);
        // Tab index 1 is the Approved tab; selecting it replaces the list, so list(1) waits for
        // the new single row.
        assertEquals("Approved", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        RecyclerView rows = list(1);
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tvCountry)).getText().toString().endsWith("Confirmed"));
        // The time is shown as day, short month, year and a 12-hour clock with AM or PM.
        assertEquals("Time : 20 Dec 2026, 10:30 AM", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDate)).getText().toString());
    }

    @Test
    public void audioConsultationsListUpcomingAppointmentsWithTheirReports() throws Exception {
        openSection(main, R.id.nav_audio);
        assertEquals("Audio consultations", ((TextView) main.findViewById(R.id.txt_hometitle)).getText().toString());
        // Two upcoming rows; the first row's tvCancel view acts as the reports link here.
        RecyclerView rows = list(2);
        rows.getChildAt(0).findViewById(R.id.tvCancel).performClick();
        Intent history = nextStarted();
        assertEquals(ReportHistoryActivity.class.getName(), history.getComponent().getClassName());
        // From this list the history is opened through focus_pid with the patient's id, unlike the
        // home list, which sends ref_nikshay_id.
        assertEquals("NK1001", history.getStringExtra("focus_pid"));
    }

    @Test
    public void resultsListThePatientsWithTheirTestReports() throws Exception {
        openSection(main, R.id.nav_results);
        ExpandableListView[] patients = new ExpandableListView[1];
        waitFor(() -> (patients[0] = main.findViewById(R.id.expandableListView)) != null
                && patients[0].getExpandableListAdapter().getGroupCount() == 1 && patients[0].getExpandableListAdapter().getChildrenCount(0) == 2);
        // Child 1 of the single group is the second patient row; the group holds two.
        View row = patients[0].getExpandableListAdapter().getChildView(0, 1, false, null, patients[0]);
        assertEquals("Meena Devi", ((TextView) row.findViewById(R.id.tvContactName)).getText().toString());
        // The label is expected to stop right after its prefix because this list carries no
        // consultation date.
        assertEquals("the patient list has no date", "Consultation: ", ((TextView) row.findViewById(R.id.tvConsultationDate)).getText().toString());
        row.findViewById(R.id.btnTestReports).performClick();
        assertEquals("NK1002", nextStarted().getStringExtra("ref_nikshay_id"));

        // Clearing the active network makes the fragment's connectivity check fail, so a refresh
        // must not reach the server.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The results fragment is the one hosted in fContainer and is its own refresh listener, so
        // onRefresh is called directly instead of faking a swipe.
        Fragment results = main.getSupportFragmentManager().findFragmentById(R.id.fContainer);
        SwipeRefreshLayout swipe = results.getView().findViewById(R.id.swipe_container);
        // The spinner is turned on first so the assertion below proves that onRefresh turned it
        // off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) results).onRefresh();
        assertEquals("You have no internet", toast());
        assertTrue("an offline refresh stops its spinner", !swipe.isRefreshing());
    }

    @Test
    public void homeKeepsIndexCasesWithTheSameDetailsApart() throws Exception {
        // Storing doctor 2's encrypted id before a second launch makes the new screen load that
        // doctor's home list.
        AppSettings.getInstance(app).saveString("user_id", server.encryptedDoctorId("2"));
        MainActivity other = launch(MainActivity.class, new Intent(app, MainActivity.class));
        ExpandableListView[] cases = new ExpandableListView[1];
        waitFor(() -> (cases[0] = other.findViewById(R.id.expandableListView)) != null
                && cases[0].getExpandableListAdapter().getGroupCount() == 2);
        // Child 1 of group 0 and child 1 of group 1 must name different contacts, so the two index
        // cases stay separate groups.
        View first = cases[0].getExpandableListAdapter().getChildView(0, 1, false, null, cases[0]);
        assertEquals("Geeta Lal", ((TextView) first.findViewById(R.id.tvContactName)).getText().toString());
        View second = cases[0].getExpandableListAdapter().getChildView(1, 1, false, null, cases[0]);
        assertEquals("Sunil Lal", ((TextView) second.findViewById(R.id.tvContactName)).getText().toString());
    }

    @Test
    public void communicationOpensVideosAndPdfsAndLogsTheAccess() throws Exception {
        openSection(main, R.id.nav_communication);
        RecyclerView rows = list(2);
        // Row 0 is a video labelled PLAY and row 1 a document labelled VIEW; both use the same
        // tv_play1 view id.
        TextView play = rows.getChildAt(0).findViewById(R.id.tv_play1);
        TextView view = rows.getChildAt(1).findViewById(R.id.tv_play1);
        assertEquals("PLAY", play.getText().toString());
        assertEquals("VIEW", view.getText().toString());
        view.performClick();
        // Viewing a document opens PDFViewer with the file's address in the url extra.
        Intent pdf = nextStarted();
        assertEquals(PDFViewer.class.getName(), pdf.getComponent().getClassName());
        assertEquals("https://files.example/files/tpt_guidelines.pdf", pdf.getStringExtra("url"));
        // The access is reported to the server apart from the screen start, so the wait polls the
        // records for a line that starts with "access " and ends with " 2".
        waitFor(() -> server.records.stream().anyMatch(r -> r.startsWith("access ") && r.endsWith(" 2")));
        play.performClick();
        Intent video = nextStarted();
        // Playing a video starts an ACTION_VIEW intent with the video address as data rather than
        // an in-app screen.
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=bfGndp165J4", video.getDataString());
    }

    @Test
    public void videosOpenTheirFixedAddresses() throws Exception {
        openSection(main, R.id.nav_videos);
        // Taps tv_play2 through click, which idles the looper; the section shows a fixed address
        // rather than a server list.
        click(main, R.id.tv_play2);
        assertEquals("https://www.youtube.com/watch?v=BqE_VLZcFfc", nextStarted().getDataString());
    }

    @Test
    public void bestPracticesAskForTheCallPermissionThenDial() throws Exception {
        openSection(main, R.id.nav_best_practices);
        click(main, R.id.txt_bottom1);
        // Without the grant, the first number's tap only asks for CALL_PHONE.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Drops whatever the first tap queued so that nextStarted returns the dial intent.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.txt_bottom2);
        Intent dial = nextStarted();
        // The dial uses ACTION_DIAL with a tel: address built from a string resource.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + main.getString(R.string.contact_phone2), dial.getDataString());
    }

    @Test
    public void appointmentPrescriptionsShowTheSheetAndDownloadIt() throws Exception {
        openSection(main, R.id.nav_appointment_prescriptions);
        RecyclerView rows = list(1);
        // tvApprove opens a bottom sheet that shows the prescription's file address.
        rows.getChildAt(0).findViewById(R.id.tvApprove).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://files.example/files/rx_NK1001-C1.pdf", ((TextView) sheet.findViewById(R.id.et_prescription)).getText().toString());
        sheet.findViewById(R.id.iv_download).performClick();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        // The test polls the recorded request count instead of asserting at once, then checks the
        // single request's address.
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals("https://files.example/files/rx_NK1001-C1.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // tvCancel on the same row opens the history for the row's contact id.
        rows.getChildAt(0).findViewById(R.id.tvCancel).performClick();
        assertEquals("NK1001-C1", nextStarted().getStringExtra("ref_nikshay_id"));
    }

    @Test
    public void patientReportsShowACardForEveryHouseholdMember() throws Exception {
        openSection(main, R.id.nav_patient_reports);
        Intent intent = nextStarted();
        // The screen is started with the nikshay_id that loginSeedDoctor saved.
        assertEquals("DR1001", intent.getStringExtra("nikshay_id"));
        // Robolectric records started activities without creating them, so the captured intent is
        // launched by hand.
        PatientReportActivity reports = launch(PatientReportActivity.class, intent);
        RecyclerView cards = reports.findViewById(R.id.rvReportList);
        // Five cards are expected, one per household member, with the first card named after the
        // index case.
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ravi Kumar", ((TextView) cards.getChildAt(0).findViewById(R.id.tvMemberName)).getText().toString());
    }

    @Test
    public void otherSectionsOpenTheirScreens() throws Exception {
        openSection(main, R.id.nav_my_prescriptions);
        // Each section start is read right after its own menu tap, so the two intents cannot be
        // mixed up.
        assertEquals(PrescriptionActivity.class.getName(), nextStarted().getComponent().getClassName());
        openSection(main, R.id.nav_contact_us);
        assertEquals(ContactUsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void contactUsDialsOnceThePermissionIsGranted() throws Exception {
        ContactUsActivity contact = launch(ContactUsActivity.class, new Intent(app, ContactUsActivity.class));
        click(contact, R.id.txt_contact3);
        // Without the grant, the first intent recorded is the permission request, which carries no
        // data.
        assertEquals(null, shadowOf(contact).getNextStartedActivity().getData());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver permission results itself, so the callback is invoked with
        // request code 1 as if the user had allowed the call.
        contact.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + contact.getString(R.string.contact_phone3), dial.getDataString());
    }

    @Test
    public void sosSendsTheAnswersAndHelplineDialsTheServersNumber() throws Exception {
        click(main, R.id.iv_sos);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        ((Spinner) sheet.findViewById(R.id.sp_kind_of_trouble)).setSelection(2);
        ((Spinner) sheet.findViewById(R.id.sp_passing_blood)).setSelection(1);
        // Spinner selection callbacks are posted, so idling lets them run before submit reads the
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
        sheet.findViewById(R.id.tv_submit).performClick();
        // The reply comes from a background thread, so the wait polls for the exact confirmation
        // toast.
        waitFor(() -> "SOS sent. The care team will call you.".equals(toast()));
        // The server record joins the answers with " / "; the two empty slots are the questions
        // left unanswered in the sheet.
        assertTrue(server.records.stream().anyMatch(r -> r.startsWith("sos ") && r.endsWith(": Chest pain /  / Yes / ")));
        // A successful send also dismisses the sheet.
        assertTrue(!sheet.isShowing());

        click(main, R.id.iv_helpline);
        // The helpline tap starts an intent whose data is a tel: address.
        assertEquals("tel:1800000009", nextStarted().getDataString());
    }
}
