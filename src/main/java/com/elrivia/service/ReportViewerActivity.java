/*
 * Shows one report at a time from the list passed in the launching intent, starting at its "index"
 * extra, and lets the user step backward and forward through it. onCreate wires the views and
 * WebView settings, then calls setupNavigation and loadReport. Every move goes through
 * handleNavigation, which asks for confirmation when the neighbouring report has a different pid;
 * loadReport then refreshes the header texts, the Prev/Next labels and the WebView content.
 * currentIndex is the one shared position read by loading, navigation and downloading, and the
 * download icon queues the current report's URL with the system download manager.
 */
package com.elrivia.service;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.elrivia.service.modal.ReportData;
import com.elrivia.service.utils.SOSHelper;

import java.util.ArrayList;

public class ReportViewerActivity extends AppCompatActivity {

    private WebView wvReport;
    private ProgressBar pbLoader;

    private LinearLayout llPrev;
    private LinearLayout llNext;
    private ArrayList<ReportData> reportList;
    /**
     * Position in reportList of the report on screen; after onCreate it changes only inside
     * handleNavigation, and loading, labelling and downloading all index reportList with it.
     */
    private int currentIndex = 0;

    private TextView tvContactInfo;
    private TextView tvTestName;
    private TextView tvUploadDate;

    private ImageView ivReport;
    private ImageView ivPrev;
    private ImageView ivNext;
    private TextView tvPrevLabel;
    private TextView tvNextLabel;
    private ImageView ivDownload;

    private SOSHelper sosHelper;
    private TextView txt_hometitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_viewer);

        // Read as a Serializable extra; when the extra is absent the field is null, and loadReport
        // and downloadCurrentReport then return early.
        reportList = (ArrayList<ReportData>) getIntent().getSerializableExtra("report_list");
        // Defaults to the first report when the extra is missing.
        currentIndex = getIntent().getIntExtra("index", 0);

        txt_hometitle = (TextView) findViewById(R.id.txt_hometitle);
        sosHelper = new SOSHelper(this);
        sosHelper.setupSOSButtons(findViewById(android.R.id.content));
        if (txt_hometitle != null)
            txt_hometitle.setText("Report Viewer");

        ivDownload = (ImageView) findViewById(R.id.ivDownload);
        ivDownload.setOnClickListener(v -> downloadCurrentReport());

        tvContactInfo = (TextView) findViewById(R.id.tvContactInfo);
        tvTestName = (TextView) findViewById(R.id.tvTestName);
        tvUploadDate = (TextView) findViewById(R.id.tvUploadDate);

        ivReport = (ImageView) findViewById(R.id.ivReport);
        wvReport = (WebView) findViewById(R.id.wvReport);
        pbLoader = (ProgressBar) findViewById(R.id.pbLoader);

        llPrev = (LinearLayout) findViewById(R.id.llPrev);
        llNext = (LinearLayout) findViewById(R.id.llNext);
        ivPrev = (ImageView) findViewById(R.id.ivPrev);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        tvPrevLabel = (TextView) findViewById(R.id.tvPrevLabel);
        tvNextLabel = (TextView) findViewById(R.id.tvNextLabel);

        // JavaScript is enabled for the pages loaded here, including the remote viewer used for
        // PDFs; the other settings allow pinch zoom without on-screen zoom buttons and start each
        // page zoomed out to fit its width.
        wvReport.getSettings().setJavaScriptEnabled(true);
        wvReport.getSettings().setBuiltInZoomControls(true);
        wvReport.getSettings().setDisplayZoomControls(false);
        wvReport.getSettings().setSupportZoom(true);
        wvReport.getSettings().setUseWideViewPort(true);
        wvReport.getSettings().setLoadWithOverviewMode(true);

        // loadReport shows the loader before every load and it is hidden here when the page
        // finishes, so it appears again for each report the user moves to.
        wvReport.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pbLoader.setVisibility(View.GONE);
            }
        });

        // setupNavigation only attaches the click listeners; loadReport then draws the first
        // report and sets the labels for the starting position.
        setupNavigation();
        loadReport();
    }

    private void setupNavigation() {
        // At the first report the Prev control closes the activity instead of moving, matching the
        // "Exit" label that updateNavigationUI shows there.
        llPrev.setOnClickListener(v -> {
            if (currentIndex == 0) {
                finish(); // Exit if at the beginning
            } else {
                handleNavigation(currentIndex - 1);
            }
        });

        llNext.setOnClickListener(v -> {
            // With 3 reports index 2 is the last, so Next exits there; from index 1 it moves to
            // index 2.
            if (currentIndex == reportList.size() - 1) {
                finish(); // Exit if at the end
            } else {
                handleNavigation(currentIndex + 1);
            }
        });
    }

    /**
     * Callers pass a neighbour index within the list. When the target's pid differs from the
     * current one the move waits for Proceed in a dialog naming the target's contactInfo, and
     * Cancel leaves both the index and the screen unchanged; a same-pid target loads at once.
     */
    private void handleNavigation(int targetIndex) {
        ReportData current = reportList.get(currentIndex);
        ReportData target = reportList.get(targetIndex);

        if (!current.pid.equals(target.pid)) {
            String message;
            // Direction only picks the wording: from index 4, target 5 gives the Next message and
            // target 3 the Previous one.
            if (targetIndex > currentIndex) {
                message = "Jumping to Next Contact";
            } else {
                message = "Jumping to Previous Contact";
            }

            new AlertDialog.Builder(this)
                    .setTitle("Contact Change")
                    .setMessage(message + ": " + target.contactInfo)
                    .setPositiveButton("Proceed", (dialog, which) -> {
                        // The index changes only inside the Proceed callback, so dismissing the
                        // dialog keeps the current report.
                        currentIndex = targetIndex;
                        loadReport();
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {
            currentIndex = targetIndex;
            loadReport();
        }
    }

    /**
     * Fills the header texts from the current report, refreshes the navigation labels, then shows
     * the loader and loads the report into the WebView; does nothing on a null or empty list.
     */
    private void loadReport() {
        if (reportList == null || reportList.isEmpty())
            return;
        ReportData data = reportList.get(currentIndex);

        tvContactInfo.setText(data.contactInfo);
        tvTestName.setText(data.testMeta);
        tvUploadDate.setText(data.uploadMeta);

        updateNavigationUI();

        pbLoader.setVisibility(View.VISIBLE);
        String url = data.url;

        // The extension check ignores case, so a URL ending in ".PDF" also goes to the remote
        // viewer page, with the report URL appended to its query string.
        if (url.toLowerCase().endsWith(".pdf")) {
            ivReport.setVisibility(View.GONE);
            wvReport.setVisibility(View.VISIBLE);
            wvReport.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + url);
        } else {
            // Any other URL is treated as an image; ivReport is hidden in both branches, so images
            // are also shown inside the WebView.
            ivReport.setVisibility(View.GONE);
            wvReport.setVisibility(View.VISIBLE);
            // The URL is HTML-escaped before it is placed in the src attribute, so quotes or
            // ampersands in it cannot break the markup; the image spans the page width and the
            // viewport allows zooming up to 5x.
            String html = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=5.0'></head>"
                    +
                    "<body style='margin:0;padding:0;background:black;'><img src='" + TextUtils.htmlEncode(url)
                    + "' style='width:100%;height:auto;display:block;margin:auto;'></body></html>";
            wvReport.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * At either end of the list the label reads "Exit" in red with its arrow hidden; elsewhere it
     * reads Previous/Next Report in the primary colour, or Jump Previous/Next in blue when that
     * neighbour has a different pid, the case where handleNavigation asks for confirmation.
     */
    private void updateNavigationUI() {
        ReportData current = reportList.get(currentIndex);

        // Handle Prev Button/Label
        if (currentIndex == 0) {
            tvPrevLabel.setText("Exit");
            ivPrev.setVisibility(View.GONE);
            tvPrevLabel.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvPrevLabel.setText("Previous Report");
            ivPrev.setVisibility(View.VISIBLE);
            // Example: with pids A, A, B, index 1 shows "Previous Report" on the left and "Jump
            // Next" on the right, while index 2 shows "Jump Previous" and "Exit".
            ReportData prev = reportList.get(currentIndex - 1);
            if (!current.pid.equals(prev.pid)) {
                tvPrevLabel.setTextColor(Color.BLUE);
                tvPrevLabel.setText("Jump Previous");
            } else {
                tvPrevLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
        }

        // Handle Next Button/Label
        if (currentIndex == reportList.size() - 1) {
            tvNextLabel.setText("Exit");
            ivNext.setVisibility(View.GONE);
            tvNextLabel.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
            tvNextLabel.setText("Next Report");
            ivNext.setVisibility(View.VISIBLE);
            ReportData next = reportList.get(currentIndex + 1);
            if (!current.pid.equals(next.pid)) {
                tvNextLabel.setTextColor(Color.BLUE);
                tvNextLabel.setText("Jump Next");
            } else {
                tvNextLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            }
        }
    }

    /**
     * Queues the current report's URL with the system DownloadManager, saving it in the public
     * Downloads folder under the URL's last path segment, with a notification that stays after
     * completion; returns silently on a null or empty list.
     */
    private void downloadCurrentReport() {
        if (reportList == null || reportList.isEmpty())
            return;
        ReportData data = reportList.get(currentIndex);
        String url = data.url;

        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Example: "a/b/r1.pdf" gives "r1.pdf"; a URL with no slash keeps the whole string, since
        // lastIndexOf returns -1 and substring starts at 0.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        request.setTitle(fileName);
        request.setDescription("Downloading report...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        downloadManager.enqueue(request);
        // The toast only confirms queuing; progress and completion are reported by the system
        // notification.
        Toast.makeText(this, "Download started...", Toast.LENGTH_SHORT).show();
    }
}
