package com.elrivia.service.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrivia.service.modal.login.UserModal;
import com.google.gson.Gson;

/**
 * The app's stored settings: session keys and the saved doctor.
 */
public class AppSettings {

    private static final String PREFS = "elrivia_settings";
    private static final String PERSON_DETAIL = "PERSON_DETAIL";
    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** A missing key reads as "". */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void savePersonDetail(UserModal userModal) {
        saveString(PERSON_DETAIL, new Gson().toJson(userModal));
    }

    /** With nothing saved this is a doctor whose details are all empty. */
    public UserModal getPersonDetail() {
        String json = getString(PERSON_DETAIL);
        UserModal userModal = json.isEmpty() ? null : new Gson().fromJson(json, UserModal.class);
        return userModal == null ? new UserModal() : userModal;
    }
}
