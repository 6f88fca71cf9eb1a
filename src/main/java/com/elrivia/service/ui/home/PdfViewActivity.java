/*
 * Loads the PDF link passed in the pdf extra through the Google Drive embedded viewer in a
 * WebView. onCreate binds the views and SOS buttons, then ClickTabListener shows a progress
 * dialog, URL-encodes the link and calls showPdf. A WebViewClient created in showPdf watches load
 * events and retries when a load finishes blank or without having started, replacing
 * mProgressDialog each time.
 */
package com.elrivia.service.ui.home;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.elrivia.service.R;
import com.elrivia.service.support.PermissionActivity;
import com.elrivia.service.utils.SOSHelper;
import com.elrivia.service.utils.Utils;

import java.net.URLEncoder;

/**
 * Purpose - used to view pdf docs in-app
 */

public class PdfViewActivity extends PermissionActivity {
    private TextView txt_hometitle;
    private Dialog mProgressDialog;
    private WebView webview;
    private String pdf = "";
    private SOSHelper sosHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        txt_hometitle = (TextView) findViewById(R.id.txt_hometitle);
        webview = (WebView) findViewById(R.id.webview);
        
        sosHelper = new SOSHelper(this);
        sosHelper.setupSOSButtons(findViewById(android.R.id.content));
        
        ClickTabListener();
    }

    @Override
    public void ClickTabListener() {
        txt_hometitle.setText("PDF");
        // Shown before loading; only the WebViewClient callbacks dismiss it.
        mProgressDialog = Utils.callTransparentDialog(this);
        pdf = getIntent().getStringExtra("pdf");
        try {
            // Encoding turns the whole link into one query value, so its own ? and & don't split
            // the viewer URL, and a space becomes +. A null extra makes encode throw, the empty
            // catch swallows it and the viewer gets url=null.
            pdf = URLEncoder.encode(pdf, "UTF-8");
        } catch (Exception e) {
        }
        showPdf(pdf);
    }

    private void showPdf(final String ImageString) {
        webview.invalidate();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + ImageString);

        webview.setWebViewClient(new WebViewClient() {
            // Each showPdf call builds a new client, so this flag starts false for every retry.
            boolean checkhasOnPageStarted = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                checkhasOnPageStarted = true;//flag which tells whether the page has started loading
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (checkhasOnPageStarted) {
                    // There is no retry limit: every load that ends with an empty title triggers
                    // another reload.
                    if (view.getTitle().equals("")) {//an empty title means the pdf was not loaded properly, so reload it
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = Utils.callTransparentDialog(PdfViewActivity.this);
                        view.reload();
                    }
                } else {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = Utils.callTransparentDialog(PdfViewActivity.this);
                    // Reaching here means onPageFinished came without onPageStarted on this
                    // client, so the whole setup runs again with a fresh client.
                    showPdf(ImageString);// call this method again to reload here
                }
                // Runs on every path, so a dialog opened by a retry above is closed again before
                // this callback returns.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(PdfViewActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }
}
