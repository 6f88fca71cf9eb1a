/*
 * Gathers static UI and input helpers: dialogs, toasts, snackbars, validation, connectivity,
 * permissions, date formatting and keyboard hiding. The Material progress spinner lives in one
 * static field, so showProgressDialogMatireal and hideProgressDialog work as a pair across every
 * caller. callTransparentDialog instead returns its dialog, and the caller must dismiss it.
 */
package com.elrivia.service.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Utils {

    /** Path of the last prescription PDF that ReviewActivity wrote. */
    public static String file_name = "";

    /**
     * Holds the single Material spinner. Showing a new one first dismisses the old one, so at most
     * one is tracked at a time.
     */
    private static ProgressDialog progressDialog;

    /** A shown progress spinner on a transparent dialog that the user can't cancel. */
    public static Dialog callTransparentDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Since the user cannot cancel the dialog, the caller must dismiss it on every outcome, as
        // PrescriptionActivity does in both callbacks.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** The position of the first entry that equals value, ignoring case; -1 when none does. */
    public static int indexOfIgnoreCase(List<String> entries, String value) {
        for (int i = 0; i < entries.size(); i++) {
            // A null value simply matches nothing. A null entry in the list would throw here.
            if (entries.get(i).equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isValidEmail(String email) {
        // A null address returns false instead of reaching the pattern.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void Log(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void snackbar(View view, String message, boolean isError, Activity activity) {
        // Hides the soft keyboard before showing the snackbar. The bar is red when isError is true
        // and green otherwise.
        hideSoftKeyboard(activity);
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(isError ? Color.parseColor("#C62828") : Color.parseColor("#2E7D32"));
        snackbar.show();
    }

    /** The name without a leading "Dr." or "Dr " title. */
    public static String remove_dr(String name) {
        // Strips "dr" in any case when it is followed by a dot or whitespace. For example, "Dr.
        // Asha" and "dr  Asha" both become "Asha", while "Drew" stays unchanged because no dot or
        // space follows "dr". A null name throws.
        return name.replaceFirst("^(?i)dr(\\.|\\s)\\s*", "").trim();
    }

    public static boolean isNotEmpaty(String text) {
        // Null, empty and whitespace-only text all count as empty.
        return text != null && !text.trim().isEmpty();
    }

    public static boolean checkConnectivity(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both mean not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void checkPermitionCameraGaller(Activity activity) {
        // Uses request code 100. The answer arrives in onRequestPermissionsResult, which
        // PermissionActivity passes on to its fragments.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
    }

    /** "2024-03-05 14:30:00" reads "05 Mar 2024, 02:30 PM"; text that does not parse comes back as it is. */
    public static String getFormattedDateTo(String serverDateTime) {
        // A null input gives null back rather than the unparsed text.
        if (serverDateTime == null) {
            return null;
        }
        try {
            // New formatters are made per call because SimpleDateFormat is not thread-safe.
            // Locale.ENGLISH keeps the month name and AM/PM in English on any device.
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(serverDateTime));
        } catch (ParseException e) {
            return serverDateTime;
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // A null activity or no focused view means there is nothing to hide.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showProgressDialogMatireal(Context context) {
        // Any earlier spinner is dismissed first, so it is never left showing once the field is
        // overwritten.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the spinner was not showing, so a repeated hide does
        // nothing.
        progressDialog = null;
    }
}
