/*
 * The constructor shows an Error dialog at once and keeps no state. An IOException gets the
 * connection text; any other throwable shows its own message.
 */
package com.elrivia.service.apisupport;

import android.content.Context;

import com.elrivia.service.utils.Utils;

import java.io.IOException;

/**
 * Tells the user why a REST call failed.
 */
public class ApiError {

    /**
     * Shown by callers for non-success replies.
     */
    public static final String SERVER_ERROR = "The server could not handle the request. Please try again later.";

    public ApiError(Context context, Throwable t) {
        String message = t instanceof IOException
                ? "Could not reach the server. Please check your connection."
                : "Unexpected reply from the server: " + t.getMessage();
        Utils.showMessageDialog(context, "Error", message);
    }
}
