package com.elrivia.service.support;

import androidx.fragment.app.Fragment;

import com.elrivia.service.utils.AppSettings;

/**
 * Base of the app's fragments: each prepares, wires its views and finishes in these three steps.
 */
public abstract class SupportFragment extends Fragment {

    public abstract void preEffort();

    public abstract void postEffort();

    public abstract void clickListener();

    public String getUserAuth() {
        return AppSettings.getInstance(getActivity()).getString("PATIENT_ACCESS_TOKEN");
    }
}
