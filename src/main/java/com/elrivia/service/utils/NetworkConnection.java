package com.elrivia.service.utils;

import android.content.Context;
import android.widget.Toast;

public class NetworkConnection {

    /** Whether a network is connected; tells the user when it is not. */
    public static boolean connectionChecking(Context context) {
        if (Utils.checkConnectivity(context)) {
            return true;
        }
        Toast.makeText(context, "You have no internet", Toast.LENGTH_SHORT).show();
        return false;
    }
}
