/*
 * Main screen: it lists the stored DNS servers, shows the active one in a status bar, and routes
 * to registration, server detail and the drawer's other screens. Registration opens with request
 * code 0 and server detail with request code 1. On RESULT_OK, onActivityResult reloads the list
 * from the presenter; after a registration it also opens the new server's detail. The overridden
 * show callbacks update the list and the status bar in place as servers are added, removed,
 * activated or deactivated. onCreate also shows a disclaimer until it is acknowledged, and a
 * warning that closes the screen on early KitKat releases.
 */
package com.welvetix.dns.android.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvetix.dns.android.widget.ServerListView;
import com.welvetix.dns.android.widget.StatusBar;
import com.welvetix.dns.application.DisconnectRequest;
import com.welvetix.dns.application.ServerDto;
import com.welvetix.dns.free.R;

import java.util.UUID;

public class ServerListActivity extends ServerRegistrationBaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Opened in onCreate before showDisclaimer reads it; in this class it holds only the
     * disclaimer_shown flag.
     */
    private SharedPreferences preferences;

    @BindView(R.id.toolbar) Toolbar mToolbar;
    @BindView(R.id.fab) FloatingActionButton mFab;
    @BindView(R.id.status_bar) StatusBar mStatusBar;
    @BindView(R.id.server_list) ServerListView mServerListView;

    private final String tag = "ServerListActivity";


    /**
     * Tapping a row in the list opens that server's detail screen.
     */
    private final ServerListView.ServerSelectListener serverSelectListener = new ServerListView.ServerSelectListener(){
        @Override
        public void onServerClicked(ServerDto server) {
            openServerDetail(server.id);
        }
    };


    private void openServerDetail(UUID serverId){

        Intent intent = new Intent(ServerListActivity.this, ServerDetailActivity.class);
        // ServerDetailActivity parses this string back into a UUID. Request code 1 lets
        // onActivityResult reload the list when the detail screen reports a removal with
        // RESULT_OK.
        intent.putExtra("ARG_SERVER_ID", serverId.toString());
        startActivityForResult(intent, 1);
    }

    private void showDisclaimer(){

        // The flag in the "com.welvetix.dns" preferences is set only by the dialog's button.
        // Leaving the dialog any other way shows it again on the next launch.
        boolean shown = preferences.getBoolean("disclaimer_shown", false);
        if(!shown) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(ServerListActivity.this);
            builder.setTitle(R.string.trademark_disclaimer);
            builder.setNegativeButton(R.string.activity_server_list_dialog_understood, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {

                    preferences.edit().putBoolean("disclaimer_shown", true).apply();
                }
            });

            builder.create().show();
        }
    }

    private void showKitkatWarning(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(ServerListActivity.this);
        builder.setTitle(R.string.kitkat_bug);
        builder.setNegativeButton(R.string.close_app, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                // just close the app ...
            }
        });
        // However the warning is closed, including through its button, the dismiss listener
        // finishes the activity, so the main screen does not stay open.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                finish();
            }
        });

        builder.create().show();
    }

    private void openAppAccess(){

        Intent intent = new Intent(this, AppAccessActivity.class);
        startActivity(intent);
    }

    private void openKeepCalm(){

        Intent intent = new Intent(this, KeepCalmActivity.class);
        startActivity(intent);
    }

    private void openVpnSettings(){
        Intent intent = new Intent("android.net.vpn.SETTINGS");
        startActivity(intent);
    }

    private void openRegistration(){

        Intent intent = new Intent(this, ServerRegistrationActivity.class);
        intent.setAction(Intent.ACTION_INSERT);

        // Request code 0 makes onActivityResult reload the list and open the new server's detail
        // once registration returns RESULT_OK.
        startActivityForResult(intent, 0);
    }

    private void deactivateServer() {

        Log.d(tag, "doDeactivateServer");

        getPresenter().disconnect(new DisconnectRequest());
    }

    private void refreshServers(){
        // Replaces the whole list with the presenter's current servers, while the show callbacks
        // below change single rows.
        mServerListView.setServers(getPresenter().getServers());
    }

    private void confirmReset() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(ServerListActivity.this);
        builder.setTitle("Reset the database?");
        builder.setMessage("You will lose the servers you registered.");
        builder.setPositiveButton("Reset", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                resetDatabase();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.create().show();
    }

    private void resetDatabase() {

        getPresenter().reset();
        // Reloads the list from the presenter right after the reset, then shows a confirmation
        // snackbar anchored to the floating action button.
        mServerListView.setServers(getPresenter().getServers());
        Snackbar.make(mFab, "Database reset successfully", Snackbar.LENGTH_LONG)
                .setAction("OK", null).show();
    }

    @Override
    public void showServerStatus(ServerDto server) {

        Log.d(tag, "onServerStatus " + (server == null ? "(null)" : server.displayName));
        // A null server is passed through to the status bar, just as onCreate does before any
        // status is known.
        mStatusBar.setServer(server);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        if(id == R.id.keep_calm){

            openKeepCalm();
        }
        else if(id == R.id.apps){

            openAppAccess();
        }
        else if (id == R.id.reset_database) {

            confirmReset();
        }
        else if (id == R.id.vpn_settings) {

            openVpnSettings();
        }

        // Every item, handled or not, closes the drawer and reports the selection as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    @Override
    public void showServerChanged(ServerDto server) {

        Log.d(tag, "onServerActivated");
        mStatusBar.setServer(server);
    }

    @Override
    public void showServerAdded(ServerDto server) {

        Log.d(tag, "onServerRegistered");
        mServerListView.addServer(server);
    }

    @Override
    public void showServerRemoved(ServerDto server) {

        Log.d(tag, "onServerUnregistered");
        mServerListView.removeServer(server.id);
    }

    @Override
    public void showConnected() {
        Log.d(tag, "onServiceReady");
        // Asks the presenter for the current status, which showServerStatus applies to the status
        // bar.
        getPresenter().requestStatus();
    }

    @Override
    public void showDefaultDns() {

        Log.d(tag, "onServerDeactivated");
        mStatusBar.updateServer(null, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 0 is registration: the list is reloaded and the new server's detail opens. Code 1
        // is server detail, which returns RESULT_OK after removing its server. A cancelled result
        // changes nothing.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    mServerListView.setServers(getPresenter().getServers());
                    // ServerRegistrationActivity.showServerAdded sets this extra together with
                    // RESULT_OK.
                    UUID serverId = UUID.fromString(intent.getStringExtra("RESULT_SERVER_ID"));
                    openServerDetail(serverId);
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    mServerListView.setServers(getPresenter().getServers());
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and leaves the screen only when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server_list_nav);
        ButterKnife.bind(this);

        // Matches API level 19 but only release strings that start with 4.4.0, 4.4.1 or 4.4.2. For
        // example, "4.4.4" passes the first check and skips the warning.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.RELEASE.startsWith("4.4.0") ||
                    Build.VERSION.RELEASE.startsWith("4.4.1") ||
                    Build.VERSION.RELEASE.startsWith("4.4.2")) {
                showKitkatWarning();
            }
        }

        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.app_name);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState sets the icon for the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Must be set before showDisclaimer reads it at the end of onCreate.
        preferences = getSharedPreferences("com.welvetix.dns", MODE_PRIVATE);
        mStatusBar.setServer(null);
        // Deactivating from the status bar disconnects directly, while selecting its server opens
        // the detail screen just as a list tap does.
        mStatusBar.setListener(new StatusBar.StatusBarListener() {
            @Override
            public void onDeactivate() {
                deactivateServer();
            }

            @Override
            public void onServerSelected(UUID serverId) {
                openServerDetail(serverId);
            }
        });

        mServerListView.setServerSelectListener(serverSelectListener);

        // The list is filled from the presenter each time the activity is created, and the
        // disclaimer check runs last.
        refreshServers();
        showDisclaimer();
    }

    @OnClick(R.id.fab)
    public void onFabClicked() {
        openRegistration();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(tag, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(tag, "onStop");
    }
}
