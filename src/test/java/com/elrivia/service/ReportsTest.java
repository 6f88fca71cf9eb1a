/*
 * Covers the household's report history, the viewer that steps through reports and the two PDF
 * screens. The history tests log in the seeded doctor and wait for the server-backed list; the
 * viewer and PDF tests pass their data in intents and need no reply. Results are read through
 * Robolectric shadows: the WebView's last loaded address, the latest alert dialog and
 * DownloadManager's recorded requests.
 */
package com.elrivia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivia.service.modal.ReportData;
import com.elrivia.service.ui.home.PdfViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The household's report history, the report viewer and the PDF screens. */
public class ReportsTest extends AppTest {

    /**
     * Robolectric's application, used to build intents and reach the download service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "h160dp")
    public void historyListsEveryTestFileOfTheHouseholdAndFocusesTheContact() throws Exception {
        loginSeedDoctor();
        ReportHistoryActivity history = launch(ReportHistoryActivity.class, new Intent(app, ReportHistoryActivity.class)
                .putExtra("ref_nikshay_id", "NK1001-C1").putExtra("focus_pid", "NK1001-C1"));
        ListView list = history.findViewById(R.id.lvReports);
        waitFor(() -> list.getAdapter() != null);
        // Four files for the whole household, though the history was opened for one contact.
        assertEquals(4, list.getAdapter().getCount());
        // Each row is a plain string on three lines: name with age and sex, test with its
        // prescribed date, then upload time; replace turns the written \n into real line breaks.
        assertEquals("Sita Kumar (40 Yrs, Female)\\nIGRA | Prescribed: 2026-11-05\\nUploaded: 2026-11-06 10:30:00".replace("\\n", "\n"),
                list.getAdapter().getItem(2));
        // Row 2 is the focused contact's first report, so the list is expected scrolled with it on
        // top.
        assertEquals("the focused contact's first report is the top row", 2, list.getFirstVisiblePosition());

        shadowOf(list).performItemClick(3);
        Intent viewer = shadowOf(history).getNextStartedActivity();
        assertEquals(ReportViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the clicked position and the whole list, so it can step across every
        // report from there.
        assertEquals(3, viewer.getIntExtra("index", -1));
        ReportData report = ((ArrayList<ReportData>) viewer.getSerializableExtra("report_list")).get(3);
        assertEquals("https://files.example/files/cxr_NK1001-C1_june.png", report.url);
        // Each report also carries a line about its index case, here with the index id in
        // brackets.
        assertEquals("Ravi Kumar, 45 Yrs/Male (NK1001)", report.indexCaseInfo);
    }

    @Test
    public void historyOfAnUnknownIdSaysThereAreNoReports() throws Exception {
        loginSeedDoctor();
        ReportHistoryActivity history = launch(ReportHistoryActivity.class, new Intent(app, ReportHistoryActivity.class)
                .putExtra("ref_nikshay_id", "NK9999").putExtra("focus_pid", "NK9999"));
        waitFor(() -> history.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) history.findViewById(R.id.lvReports)).getAdapter().getCount());
    }

    @Test
    public void viewerStepsThroughReportsAndConfirmsAContactChange() {
        ArrayList<ReportData> reports = new ArrayList<>();
        reports.add(new ReportData("https://files.example/files/cxr_NK1001.png", "index", "Ravi", "Chest X-ray", "up", "NK1001"));
        reports.add(new ReportData("https://files.example/files/cbc_NK1001.pdf", "index", "Ravi", "CBC", "up", "NK1001"));
        reports.add(new ReportData("https://files.example/files/igra_NK1001-C1.pdf", "index", "Sita", "IGRA", "up", "NK1001-C1"));
        ReportViewerActivity viewer = launch(ReportViewerActivity.class, new Intent(app, ReportViewerActivity.class)
                .putExtra("report_list", reports).putExtra("index", 0));
        TextView prev = viewer.findViewById(R.id.tvPrevLabel);
        TextView next = viewer.findViewById(R.id.tvNextLabel);
        // At index 0 the back control reads Exit, and the forward control reads Next Report while
        // the next report has the same id.
        assertEquals("Exit", prev.getText().toString());
        assertEquals("Next Report", next.getText().toString());

        click(viewer, R.id.llNext);
        assertEquals("CBC", ((TextView) viewer.findViewById(R.id.tvTestName)).getText().toString());
        // The WebView loads the report through a viewer address ending in url= and the file
        // address.
        assertTrue(shadowOf((WebView) viewer.findViewById(R.id.wvReport)).getLastLoadedUrl()
                .endsWith("url=https://files.example/files/cbc_NK1001.pdf"));
        // At index 1 the next report has a different id, so the label changes to Jump Next.
        assertEquals("Jump Next", next.getText().toString());

        click(viewer, R.id.llNext);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Crossing to another id asks first, naming the next report's person.
        assertEquals("Jumping to Next Contact: Sita", shadowOf(confirm).getMessage().toString());
        // Declining keeps the viewer on the current report, as the CBC check below shows.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CBC", ((TextView) viewer.findViewById(R.id.tvTestName)).getText().toString());
        click(viewer, R.id.llNext);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("IGRA", ((TextView) viewer.findViewById(R.id.tvTestName)).getText().toString());
        // On the last report the forward label reads Exit.
        assertEquals("Exit", next.getText().toString());

        click(viewer, R.id.ivDownload);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        // Index 0 is the only request this test made, for the report on screen.
        assertEquals("https://files.example/files/igra_NK1001-C1.pdf", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        click(viewer, R.id.llNext);
        // At the last report the forward control finishes the viewer.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void pdfScreensShowTheDocumentThroughTheViewer() {
        PDFViewer viewer = launch(PDFViewer.class, new Intent(app, PDFViewer.class)
                .putExtra("url", "https://files.example/files/tpt_guidelines.pdf"));
        // The file address is URL-encoded into the viewer's url parameter, so ":" becomes %3A and
        // "/" becomes %2F.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https%3A%2F%2Ffiles.example%2Ffiles%2Ftpt_guidelines.pdf",
                shadowOf((WebView) viewer.findViewById(R.id.webview)).getLastLoadedUrl());
        // The download tap only runs; nothing about it is asserted.
        click(viewer, R.id.iv_download);

        PdfViewActivity pdf = launch(PdfViewActivity.class, new Intent(app, PdfViewActivity.class)
                .putExtra("pdf", "https://files.example/files/rx_NK1001-C1.pdf"));
        // This screen takes its address from the pdf extra and titles itself PDF.
        assertEquals("PDF", ((TextView) pdf.findViewById(R.id.txt_hometitle)).getText().toString());
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https%3A%2F%2Ffiles.example%2Ffiles%2Frx_NK1001-C1.pdf",
                shadowOf((WebView) pdf.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
