/*
 * Shows a two-tab bar whose tabs swap the activity's content area between a pending-appointment
 * list and an approved-appointment list. onCreateView inflates the layout, finds the tab bar and
 * calls clickListener. clickListener builds the tabs from a string array, opens the pending list
 * straight away and then listens for tab changes. Each swap goes through openFragment, which
 * replaces whatever sits in the activity's flContainers frame.
 */
package com.elrivia.service.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.elrivia.service.R;
import com.elrivia.service.support.SupportFragment;
import com.google.android.material.tabs.TabLayout;

public class HomeFragment extends SupportFragment {

    private TabLayout tabLayout;
    private Bundle bundle;
    private int setTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preEffort();
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_home_tlHome);
        clickListener();
        postEffort();
        return view;
    }

    @Override
    public void preEffort() {

    }

    @Override
    public void postEffort() {

    }

    @Override
    public void clickListener() {
        bundle = getArguments();

        // Tab labels come from the first two entries of the category string array, so the array
        // needs at least two items or the second setText call throws
        // ArrayIndexOutOfBoundsException.
        String[] category = getResources().getStringArray(R.array.category);
        TabLayout.Tab tab;
        int length = 0;
        tab = tabLayout.newTab();
        tab.setText(category[length]);
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText(category[1]);
        tabLayout.addTab(tab);

        // TabLayout selects the first tab added to an empty bar on its own, but the listener is
        // attached only afterwards, so no callback fires for it. The pending list is therefore
        // opened here by hand, with pageNo 2 as its argument, the same as a later tap on tab 0.
        Fragment mFragment = new PendingAppointmentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageNo", 2);
        mFragment.setArguments(bundle);
        openFragment(mFragment);

        if (setTab == 1) {
            tab = tabLayout.getTabAt(setTab);
            if (tab != null) {
                tab.select();
                openFragment(new ApprovedAppointmentFragment());
            }
        }

        // Tapping the tab that is already selected goes to onTabReselected, which does nothing, so
        // the current list is not recreated.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    Fragment mFragment = new PendingAppointmentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("pageNo", 2);
                    mFragment.setArguments(bundle);
                    openFragment(mFragment);
                } else {
                    openFragment(new ApprovedAppointmentFragment());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Runs only while the fragment is attached to an activity. The replace is tagged with the new
     * fragment's simple class name, and commit schedules it rather than running it at once. Any
     * exception from building or committing the transaction is caught and dropped, so a failed
     * swap leaves the previous list on screen.
     */
    private void openFragment(Fragment mFragment) {
        if (getActivity()!=null){
            try {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(R.id.flContainers, mFragment,
                        mFragment.getClass().getSimpleName());
                transaction.commit();
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
