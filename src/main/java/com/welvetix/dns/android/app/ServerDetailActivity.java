/*
 * Shows one stored DNS server, picked by the UUID string in the "ARG_SERVER_ID" extra, and lets
 * the user activate it over the VPN, deactivate it, remove it or open its website. onCreate loads
 * the server once from the presenter into the server field. The overridden show callbacks then
 * keep the activate and deactivate buttons and the activated flag in step with the connection
 * state. Each change to activated calls invalidateOptionsMenu so that onCreateOptionsMenu rebuilds
 * the delete item from it. Activation always ends in activateServer through onActivityResult with
 * request code 0, whether or not the system first asked for VPN consent.
 */
package com.welvetix.dns.android.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.net.VpnService;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welvetix.dns.application.DisconnectRequest;
import com.welvetix.dns.application.RemoveServerRequest;
import com.welvetix.dns.application.ServerDto;
import com.welvetix.dns.application.ServerIdRequest;
import com.welvetix.dns.domain.model.ServerNotFoundException;
import com.welvetix.dns.free.R;

import java.util.UUID;

public class ServerDetailActivity extends ServerRegistrationBaseActivity {

    private final String tag = "ServerDetailActivity";

    @BindView(R.id.display_name_text_view) TextView mDisplayNameTextView;
    @BindView(R.id.description) TextView mDescription;
    @BindView(R.id.dns1_text_view) TextView mDns1TextView;
    @BindView(R.id.dns2_text_view) TextView mDns2TextView;
    @BindView(R.id.activate_button) Button mActivateButton;
    @BindView(R.id.deactivate_button) Button mDeactivateButton;
    @BindView(R.id.read_more_button) Button mReadMoreButton;

    /**
     * Set in onCreate before any button, dialog or menu item can act on it.
     */
    private ServerDto server;
    /**
     * True only while this screen's server is the active one; it drives which button is enabled
     * and whether the delete menu item is enabled.
     */
    private boolean activated = false;

    private void unregisterServer() {
        // A server the presenter cannot find only prints a stack trace; the screen stays open.
        RemoveServerRequest request = new RemoveServerRequest(server.id);
        try {
            getPresenter().removeServer(request);
        } catch (ServerNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openWebsite() {
        // Looks up a string resource by its name, "website_" plus the server's resourceName, so
        // resourceName "abc" resolves R.string.website_abc. This is reachable only when
        // resourceName is non-null, because onCreate hides the read-more button otherwise.
        int urlId = getResources().getIdentifier("website_" + server.resourceName, "string", getPackageName());

        Uri uri = Uri.parse(getString(urlId));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        startActivity(intent);
    }

    private void showActivateWarning() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.vpn_warning);
        builder.setPositiveButton(R.string.start_vpn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Asks the system for the VPN consent screen; its result comes back to
                // onActivityResult with request code 0, which activates the server only on
                // RESULT_OK.
                Intent intent = VpnService.prepare(getApplicationContext());
                startActivityForResult(intent, 0);

            }
        });
        // The negative button opens the explanation screen instead of cancelling, so the user can
        // leave without granting consent.
        builder.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                openLearnMore();
            }
        });

        builder.create().show();
    }

    private void showUnregisterDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unregister_warning);
        builder.setPositiveButton(R.string.unregister, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Removal happens only on this confirmation; the cancel button below does nothing
                // but close the dialog.
                unregisterServer();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.create().show();
    }

    private void openLearnMore() {
        Intent intent = new Intent(this, KeepCalmActivity.class);
        startActivity(intent);
    }

    private void activateServer() {
        ServerIdRequest request = new ServerIdRequest(server.id);
        try {
            // The buttons are not changed here; they follow the state callbacks below.
            getPresenter().connect(request);
        } catch (ServerNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showServerStatus(ServerDto activeServer) {

        Log.d(tag, "onServerStatus");
        // Reset first so that a null activeServer leaves activated false; in that case the buttons
        // keep whatever state they had.
        activated = false;

        if(activeServer != null) {
            // Compares the UUIDs by value. When the presenter reports this same server id, only
            // the deactivate button is enabled.
            activated = server.id.equals(activeServer.id);

            if(activated){
                mActivateButton.setEnabled(false);
                mDeactivateButton.setEnabled(true);
            }
            else {
                mActivateButton.setEnabled(true);
                mDeactivateButton.setEnabled(false);
            }
        }

        // Rebuilds the options menu so the delete item's enabled state follows the new activated
        // value.
        invalidateOptionsMenu();
    }

    @Override
    public void showServerChanged(ServerDto activeServer) {
        Log.d(tag, "onServerActivated");

        mActivateButton.setEnabled(false);
        mDeactivateButton.setEnabled(true);
        activated = true;
        // The snackbar stays until the user taps its action, whose handler is empty because
        // tapping the action already dismisses it.
        Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.server_detail_activation_warning, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.server_detail_activation_warning_dismiss, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // user dismissed
                    }
                }).show();
        invalidateOptionsMenu();
    }

    @Override
    public void showServerRemoved(ServerDto server) {
        // go back since this server is gone
        setResult(RESULT_OK);
        // Finishing with RESULT_OK tells ServerListActivity, which started this screen with
        // request code 1, to reload its servers.
        finish();
    }

    @Override
    public void showConnected() {
        Log.d(tag, "onServiceReady");
        // Asks the presenter for the current status; showServerStatus is the callback that applies
        // a status to the buttons.
        getPresenter().requestStatus();
    }

    @Override
    public void showDefaultDns() {
        Log.d(tag, "onServerDeactivated");

        mActivateButton.setEnabled(true);
        mDeactivateButton.setEnabled(false);
        activated = false;
        invalidateOptionsMenu();
    }

    @OnClick(R.id.activate_button)
    public void onActivateServerRequested() {
        // prepare returns null when this app already holds VPN consent, so the dialog is skipped
        // and the same onActivityResult path runs directly with RESULT_OK and no intent.
        Intent intent = VpnService.prepare(getApplicationContext());
        if (intent != null) {
            showActivateWarning();
        } else {
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 is the VPN consent request, and other codes go to the base class. A
        // cancelled consent screen leaves the server inactive.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    activateServer();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server_detail);
        ButterKnife.bind(this);

        // Set a Toolbar to replace the ActionBar.
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();

        // The id arrives as a UUID string; ServerListActivity.openServerDetail puts it there with
        // toString.
        UUID serverId =  UUID.fromString(intent.getStringExtra("ARG_SERVER_ID"));
        server = getPresenter().getServer(serverId);

        toolbar.setTitle(getTitle());

        mDisplayNameTextView.setText(server.displayName);

        mDns1TextView.setText(server.dns1);
        mDns2TextView.setText(server.dns2);

        // Servers with a resourceName get a description looked up by name. Servers without one
        // keep the layout's description and have no read-more button.
        if(server.resourceName != null) {

            Resources resources = getResources();
            // For example, resourceName "abc" looks up R.string.description_abc by name in this
            // package.
            int descriptionId = resources.getIdentifier("description_" + server.resourceName, "string", getPackageName());
            mDescription.setText(descriptionId);
        }
        else {
            mReadMoreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_server_detail, menu);

                MenuItem deleteItem = menu.findItem(R.id.action_delete);
                // The default server's delete item is hidden; any other server can be deleted only
                // while it is not active.
                if(server.isDefault){
                    deleteItem.setVisible(false);
                }
                else{
                    deleteItem.setEnabled(!activated);
                }

        return true;
    }

    @OnClick(R.id.deactivate_button)
    public void onDeactivateServerRequested() {
        // Unlike activation, disconnecting asks for no VPN consent.
        getPresenter().disconnect(new DisconnectRequest());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate just finishes, without setting a result.
                finish();
                break;
            case R.id.action_delete:
                showUnregisterDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @OnClick(R.id.read_more_button)
    void onReadMoreClick() {
        openWebsite();
    }
}
