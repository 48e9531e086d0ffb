/*
 * Shows apps in two tabs, an included list and an excluded list, and lets the user move selected
 * apps between them. onCreate wires the pager to two AppListFragment pages and shows first-run
 * help. Once showConnected fires, LoadAppsTask fetches both lists from the presenter off the UI
 * thread and hands them to the fragments. Fragments report selection changes through
 * setCurrentFragment, which opens, retitles or closes the contextual action mode. Its menu actions
 * call applyChanges, which sends the change to the presenter, moves the apps to the other tab and
 * connects with the last server status received.
 */
package com.welvetix.dns.android.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welvetix.dns.application.AppDto;
import com.welvetix.dns.application.RemoveExcludedAppsRequest;
import com.welvetix.dns.application.ServerDto;
import com.welvetix.dns.application.ServerIdRequest;
import com.welvetix.dns.application.SetExcludedAppsRequest;
import com.welvetix.dns.free.R;

import java.util.ArrayList;
import java.util.List;

public class AppAccessActivity extends ServerRegistrationBaseActivity {
    @BindView(R.id.loading)
    View mLoading;
    @BindView(R.id.container)
    ViewPager mViewPager;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.tabs)
    TabLayout mTabLayout;
    private final AsyncTask<Void, Void, List<List<AppDto>>> loadTask = new AsyncTask<Void, Void, List<List<AppDto>>>() {
        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            showLoading(true);
        }

        @Override
        protected void onPostExecute(List<List<AppDto>> apps) {
            // update the UI
            includedFragment().showApps(apps.get(0));
            excludedFragment().showApps(apps.get(1));
            showLoading(false);
        }

        @Override
        protected List<List<AppDto>> doInBackground(Void... params) {
            List<List<AppDto>> apps = new ArrayList<>();

            apps.add(getPresenter().getIncludedApps());
            apps.add(getPresenter().getExcludedApps());

            return apps;
        }
    };
    /**
     * Holds the flag recording that the first-run help was acknowledged.
     */
    private SharedPreferences prefs;
    /**
     * Non-null only between startActionMode and onDestroyActionMode; setCurrentFragment uses it to
     * decide whether to open the mode or update it.
     */
    private ActionMode actionMode = null;
    /**
     * Last status passed to showServerStatus; while it is null, pushServerSetting does nothing.
     */
    private ServerDto server = null;
    /**
     * The fragment whose selection last changed; the action mode callbacks and applyChanges all
     * act on it, so it must be set before the mode starts.
     */
    private AppListFragment currentFragment;
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // The tab bar stays hidden until onDestroyActionMode makes it visible
            // again.
            mTabLayout.setVisibility(View.GONE);
            currentFragment.setActionMode(mode);
            // The title is the plain selection count, e.g. "3"; setCurrentFragment keeps it
            // current afterwards.
            mode.setTitle("" + currentFragment.getSelectedCount());

            MenuInflater inflater = mode.getMenuInflater();
            // Section 0 is the included tab and gets its own menu; every other section number gets
            // the excluded-tab menu.
            if (currentFragment.getSectionNumber() == 0) {
                inflater.inflate(R.menu.menu_context_app_access_included, menu);
            } else {
                inflater.inflate(R.menu.menu_context_app_access_excluded, menu);
            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = true;
            int itemId = item.getItemId();
            // Both actions run the same applyChanges, and the current fragment, not the item,
            // decides which way the apps move. Finishing the mode then triggers
            // onDestroyActionMode.
            if (itemId == R.id.action_use_changed_dns || itemId == R.id.action_use_default_dns) {
                applyChanges();
                mode.finish();
            } else if (itemId == R.id.action_select_all) {
                currentFragment.selectAll();
            } else {
                handled = false;
            }

            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the field lets the next selection change start a fresh mode; the tab bar
            // hidden in onCreateActionMode reappears here.
            actionMode = null;
            currentFragment.setActionMode(null);
            mTabLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    };

    private void excludeApps(List<AppDto> apps) {
        List<String> pkgs = new ArrayList<>();
        for (AppDto app : apps) {
            pkgs.add(app.name);
        }
        try {
            getPresenter().setExcludedApps(new SetExcludedAppsRequest(pkgs));
        } catch (Exception e) {
        }
    }

    /**
     * Relies on the fragment manager listing the pager's pages in order, index 0 included and
     * index 1 excluded. Both pages must already be added, or get throws.
     */
    private AppListFragment fragmentAt(int position) {
        return (AppListFragment) getSupportFragmentManager().getFragments().get(position);
    }

    private void reincludeApps(List<AppDto> apps) {
        List<String> pkgs = new ArrayList<>();
        for (AppDto app : apps) {
            pkgs.add(app.name);
        }
        try {
            getPresenter().removeExcludedApps(new RemoveExcludedAppsRequest(pkgs));
        } catch (Exception e) {
        }
    }

    /**
     * The loading view and the pager are shown one at a time, never both.
     */
    private void showLoading(boolean show) {
        if (show) {
            mLoading.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
        }
    }

    private void updateActionTitle(int selectedCount) {
        if (actionMode != null) {
            actionMode.setTitle("" + selectedCount);
        }
    }

    /**
     * Creates a new task on each call, since an AsyncTask instance can run only once.
     */
    private void loadApps() {
        new LoadAppsTask().execute();
    }

    private AppListFragment includedFragment() {
        return fragmentAt(0);
    }

    private AppListFragment excludedFragment() {
        return fragmentAt(1);
    }

    private void applyChanges() {
        // takeSelectedApps hands back the selection and refreshes the current tab's empty state;
        // the same apps are then added to the other tab.
        List<AppDto> apps = currentFragment.takeSelectedApps();

        String message;
        // An identity check against page 0 picks the direction: from the included tab the apps are
        // excluded, otherwise they are re-included. With three apps selected, the message is "3 "
        // followed by the matching string resource.
        if (currentFragment == includedFragment()) {
            excludeApps(apps);
            message = apps.size() + " " + getString(R.string.toast_apps_excluded);
            excludedFragment().addApps(apps);
        } else {
            reincludeApps(apps);
            message = apps.size() + " " + getString(R.string.toast_apps_reincluded);
            includedFragment().addApps(apps);
        }

        // Falls back to a Toast when the activity's content view cannot be found for the Snackbar.
        View cont = getWindow().getDecorView().findViewById(android.R.id.content);
        if (cont != null) {
            Snackbar.make(cont, message, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

        // Ends by asking the presenter to connect to the stored server; this is skipped if no
        // status has arrived yet.
        pushServerSetting();
    }

    private void showHelpDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.app_filter_help);
        // The flag is stored only from this button, so a dialog dismissed any other way shows
        // again on the next onCreate.
        dialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("app_filter_help_shown", true).apply();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    private void showHelpIfFirstRun() {
        // A missing key reads as false, so the help shows until the flag is first written.
        boolean showHelp = !prefs.getBoolean("app_filter_help_shown", false);

        if (showHelp) {
            showHelpDialog();
        }
    }

    private boolean isActionModeActive() {
        return actionMode != null;
    }

    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void startActionMode() {
        actionMode = startSupportActionMode(actionModeCallback);
    }

    private void pushServerSetting() {
        if (server != null) {
            getPresenter().connect(new ServerIdRequest(server.id));
        }
    }

    /**
     * Fragments call this on every selection change. With no active mode it starts one. Otherwise
     * a selection of zero closes the mode, and any other count becomes the title, e.g. going from
     * 2 to 1 selected apps retitles it "1".
     */
    public void setCurrentFragment(AppListFragment fragment) {
        this.currentFragment = fragment;

        if (!isActionModeActive()) {
            startActionMode();
        } else {
            int selectedCount = currentFragment.getSelectedCount();
            if (selectedCount == 0) {
                finishActionMode();
            } else {
                updateActionTitle(selectedCount);
            }
        }
    }

    @Override
    public void showServerStatus(ServerDto status) {
        super.showServerStatus(status);
        // Remembered for pushServerSetting after the base class has handled the status.
        this.server = status;
    }

    @Override
    public void showConnected() {
        super.showConnected();
        // Each connection requests the status and reloads both tabs, so the lists are refreshed
        // every time this runs.
        getPresenter().requestStatus();
        loadApps();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_access);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        prefs = getSharedPreferences("com.welvetix.dns", MODE_PRIVATE);

        // The adapter supplies the fragments here; they are filled only later, when showConnected
        // runs the load task.
        mViewPager.setAdapter (new SectionPagerAdapter (getSupportFragmentManager()) );

        mTabLayout.setupWithViewPager(mViewPager);

        showHelpIfFirstRun();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_app_access, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;

        if (id == R.id.action_help) {
            showHelpDialog();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * An adapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {
        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The page position doubles as the fragment's section number, which the action mode uses
         * to pick its menu.
         */
        @Override
        public Fragment getItem(int position) {
            // called to instantiate the fragment for the given page
            return AppListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, so the pager only asks getPageTitle for positions 0 and 1.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.section_included_apps);
                    break;
                case 1:
                    title = getString(R.string.section_excluded_apps);
                    break;
            }
            return title;
        }
    }


    /**
     * Fetches both lists on a worker thread, while onPreExecute and onPostExecute run on the UI
     * thread and bracket the load with the loading view.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, List<List<AppDto>>> {
        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            showLoading(true);
        }

        @Override
        protected void onPostExecute(List<List<AppDto>> apps) {
            // update the UI

            includedFragment().showApps(apps.get(0));
            excludedFragment().showApps(apps.get(1));

            showLoading(false);
        }

        @Override
        protected List<List<AppDto>> doInBackground(Void... params) {
            // Order matters: index 0 must be the included list and index 1 the excluded list,
            // matching the reads in onPostExecute.
            List<List<AppDto>> apps = new ArrayList<>();

            apps.add(getPresenter().getIncludedApps());
            apps.add(getPresenter().getExcludedApps());

            return apps;
        }
    }
}
