/*
 * Shows a PDF whose address arrives in the "url" intent extra by embedding it in an online
 * document viewer inside a WebView, and lets the user save the file through the system download
 * service. On create, the page load, a background HTTP request to the same address and the
 * download icon's listener are all set up; that request's stream is closed without being read.
 * Pressing the icon shows a blocking progress dialog, enqueues the file into the public Downloads
 * folder, then dismisses the dialog.
 */
package com.elrivia.service;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFViewer extends AppCompatActivity {
    private WebView webview;
    private ImageView iv_download;
    private String pdfurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view);

        iv_download = findViewById(R.id.iv_download);
        webview = findViewById(R.id.webview);

        pdfurl = getIntent().getStringExtra("url");
        Log.e("pdfurl", pdfurl);

        // Enable JavaScript in the WebView settings
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Keep navigation inside the WebView
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView the load was already handled here, so links do
                // not leave for an external browser.
                return true;
            }
        });

        // Load the PDF file using the Google Drive viewer
        String googleDocsUrl = pdfurl;
        // Uri.encode percent-encodes the whole address, so a "?" or "&" inside the PDF URL stays
        // part of the url parameter instead of splitting the viewer's query.
        String viewerUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(googleDocsUrl);
        webview.loadUrl(viewerUrl);

        // Runs off the main thread, since network calls are not allowed on the UI thread.
        new RetrievePDFfromUrl().execute(pdfurl);

        iv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Submit_Data().execute();
            }
        });
    }


    class RetrievePDFfromUrl extends AsyncTask<String, Void, InputStream> {
        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Only a 200 response yields a stream; any other code or an IOException returns
                // null.
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream != null) {
                try {
                    // Closing the stream releases the connection; its content is never read.
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private class Submit_Data extends AsyncTask<Void, Void, Long> {
        ProgressDialog dialog;

        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user cannot dismiss it before the enqueue returns.
            dialog = new ProgressDialog(PDFViewer.this);
            dialog.setMessage("Downloading....");
            dialog.setCancelable(false);
            dialog.show();

        }

        protected Long doInBackground(Void... params) {
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(pdfurl);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // Extract file name from URL
            String fileName = pdfurl.substring(pdfurl.lastIndexOf('/') + 1);
            request.setTitle(fileName);
            // The system notification shows progress and remains after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            // Returns the download id at once; the transfer itself continues in the system
            // download service.
            return downloadManager.enqueue(request);
        }

        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            dialog.dismiss();
            Toast.makeText(PDFViewer.this, "Download completed!", Toast.LENGTH_SHORT).show();

        }
    }
}
