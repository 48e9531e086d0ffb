/*
 * Shows one tab's list of apps and reports selection changes back to the hosting
 * AppAccessActivity. newInstance stores the tab's section number in the arguments, and onCreate
 * reads it back. onAttach keeps the activity, and onCreateView binds the list and registers this
 * fragment as its listener. Every method that changes the list's contents refreshes the empty view
 * afterwards.
 */
package com.welvetix.dns.android.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvetix.dns.android.widget.AppList;
import com.welvetix.dns.application.AppDto;
import com.welvetix.dns.free.R;

import java.util.List;

public class AppListFragment extends Fragment implements AppList.AppListListener {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "mSectionNumber";
    @BindView(R.id.app_list)
    AppList mAppList;
    @BindView(R.id.empty)
    View mEmpty;
    /**
     * Set in onAttach by casting the context, so the fragment works only inside AppAccessActivity;
     * any other host fails the cast.
     */
    private AppAccessActivity activity;
    /**
     * Represents a particular tab of the pager.
     */
    private int sectionNumber = -1;

    /**
     * Exactly one of the empty view and the list is visible; a count of zero shows the empty view.
     */
    private void updateEmptyState() {
        if (mAppList.getAppCount() == 0) {
            mEmpty.setVisibility(View.VISIBLE);
            mAppList.setVisibility(View.GONE);
        } else {
            mEmpty.setVisibility(View.GONE);
            mAppList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static AppListFragment newInstance(int sectionNumber) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSelectionChanged() {
        // Both listener callbacks forward to the activity, which decides whether to start, retitle
        // or end the action mode.
        activity.setCurrentFragment(this);
    }

    public int getSelectedCount() {
        return mAppList.getSelectedCount();
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    /**
     * Refreshes the empty state after the list hands over its selection, since the list's count
     * may have changed.
     */
    public List<AppDto> takeSelectedApps() {
        List<AppDto> apps = mAppList.takeSelectedApps();

        updateEmptyState();

        return apps;
    }

    public void selectAll() {
        mAppList.selectAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_app_access, container, false);
        ButterKnife.bind(this, rootView);

        mAppList.setListener(this);

        updateEmptyState();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppAccessActivity) context;
    }

    public void setActionMode(ActionMode mode) {
        mAppList.setActionMode(mode);
    }

    @Override
    public void onAppToggled(AppDto app) {
        // update the action mode
        activity.setCurrentFragment(this);
    }

    public void addApps(List<AppDto> apps) {
        mAppList.addApps(apps);
        updateEmptyState();
    }

    public void showApps(List<AppDto> apps) {
        mAppList.setApps(apps);
        updateEmptyState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as newInstance does. Without the key, the section number
        // stays -1, which the activity treats like the excluded tab when picking a menu.
        if (getArguments().containsKey(ARG_SECTION_NUMBER)) {
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }
}
