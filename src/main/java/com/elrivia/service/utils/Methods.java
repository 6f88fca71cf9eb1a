package com.elrivia.service.utils;

import android.content.Context;

public class Methods {

    /** The token that getUserAuth() and the medicine search send to the server. */
    public static void saveAppToken(Context context, String token) {
        AppSettings.getInstance(context).saveString("PATIENT_ACCESS_TOKEN", token);
    }
}
