/*
 * Base activity for server registration screens that builds a ServerService presenter in onCreate
 * and registers itself as that presenter's view. The presenter gets a VPN DNS adapter and three
 * repositories, all created with this activity as their context. Subclasses reach the presenter
 * through getPresenter, which returns null until onCreate has run. Every ServerView callback is
 * implemented empty, so a subclass overrides only the notifications it needs.
 */
package com.welvetix.dns.android.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.welvetix.dns.application.ServerDto;
import com.welvetix.dns.application.ServerService;
import com.welvetix.dns.port.adapter.network.VpnDnsServiceAdapter;
import com.welvetix.dns.port.adapter.persistence.PackageManagerAppRepository;
import com.welvetix.dns.port.adapter.persistence.SharedPropertiesAppExclusionRepository;
import com.welvetix.dns.port.adapter.persistence.SharedPropertiesServerRepository;

public abstract class ServerRegistrationBaseActivity extends AppCompatActivity implements ServerService.ServerView {

    private ServerService presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable vector drawables on pre-lollipop devices
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The VPN adapter receives both the activity and the Application, while the repositories
        // receive only the activity.
        VpnDnsServiceAdapter vpnGateway = new VpnDnsServiceAdapter(this, getApplication());

        SharedPropertiesServerRepository serverRepository = new SharedPropertiesServerRepository(this);
        PackageManagerAppRepository appRepository = new PackageManagerAppRepository(this);
        SharedPropertiesAppExclusionRepository excludedAppsRepository = new SharedPropertiesAppExclusionRepository(this);

        presenter = new ServerService(vpnGateway, serverRepository, appRepository, excludedAppsRepository);
        // Registering the view after construction means results the presenter reports from then on
        // reach this activity.
        presenter.setView(this);
    }

    /**
     * Package-private; returns null if called before onCreate.
     */
    ServerService getPresenter() {
        return presenter;
    }

    @Override
    public void showServerStatus(ServerDto server) {

    }

    @Override
    public void showServerChanged(ServerDto server) {

    }

    @Override
    public void showServerAdded(ServerDto server) {

    }

    @Override
    public void showServerRemoved(ServerDto removedServer) {

    }

    @Override
    public void showDefaultDns() {

    }

    @Override
    public void showConnected() {

    }
}
