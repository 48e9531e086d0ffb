/*
 * Implements VpnGateway on top of AndroidVpnService. connect starts the service with the DNS pair
 * and exclusions, while stop and requestStatus use a bound instance. It follows one activity, the
 * context passed in. While that activity is started, the adapter stays bound and listens for the
 * service's local start and stop broadcasts; when it stops, the adapter unbinds and stops
 * listening. A start broadcast becomes onDnsChanged, a stop broadcast or lost binding becomes
 * onDisconnected, and a completed binding becomes onConnected.
 */
package com.welvetix.dns.port.adapter.network;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welvetix.dns.domain.model.VpnGateway;

import java.util.ArrayList;
import java.util.List;

public class VpnDnsServiceAdapter implements Application.ActivityLifecycleCallbacks, VpnGateway {

    private final String logTag;
    private final BroadcastReceiver startedReceiver;
    private final BroadcastReceiver stoppedReceiver;
    private final Context context;
    private final Application application;
    private final IntentFilter startedFilter;
    private final IntentFilter stoppedFilter;
    private final ServiceConnection serviceConnection;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private AndroidVpnService vpnService;
    /**
     * Tracks whether bindService was called, not whether the connection has arrived, so it can be
     * true while vpnService is still null.
     */
    private boolean bound;
    /**
     * The receivers and requestStatus call it without a null check, so setListener must come
     * before the activity starts or status is asked for.
     */
    private VpnListener listener;

    public VpnDnsServiceAdapter(Context context, Application application) {
        logTag = "VpnDnsServiceAdapter";
        bound = false;
        startedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Extras written by AndroidVpnService.broadcastStarted.
                String dns1 = intent.getStringExtra("dns1");
                String dns2 = intent.getStringExtra("dns2");
                listener.onDnsChanged(dns1, dns2);
            }
        };
        stoppedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onDisconnected();
            }
        };
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                Log.d(logTag, "onServiceConnected");
                // The cast works because the service runs in this process and onBind returns its
                // VpnBinder.
                AndroidVpnService.VpnBinder binder = (AndroidVpnService.VpnBinder) service;
                vpnService = binder.getService();
                if (listener != null) {
                    // Fires once the binding completes, whether or not a VPN interface is open.
                    listener.onConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.d(logTag, "onServiceDisconnected");
                // bound stays true because the binding itself remains registered with the system.
                vpnService = null;
                if (listener != null) {
                    listener.onDisconnected();
                }
            }
        };
        this.context = context;
        this.application = application;
        // Stays registered until the context activity is destroyed.
        this.application.registerActivityLifecycleCallbacks(this);
        startedFilter = new IntentFilter("AndroidVpnService.Started");
        stoppedFilter = new IntentFilter("AndroidVpnService.Stopped");
    }

    private void bindToService() {
        Log.d(logTag, "bindToService context " + context.toString());
        // BIND_AUTO_CREATE creates the service if needed, but binding alone does not call
        // onStartCommand, so no interface is set up here.
        context.bindService(new Intent(context, AndroidVpnService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    private void unbindFromService() {
        Log.d(logTag, "unbindFromService context " + context.toString());
        context.unbindService(serviceConnection);
        bound = false;
    }

    private boolean isVpnRunning() {
        return AndroidVpnService.isRunning();
    }

    @Override
    public void requestStatus() {
        Log.d(logTag, "requestStatus");
        // Reports the live DNS pair only while connected with an open interface; otherwise it
        // reports null and null.
        if (bound && vpnService != null && isVpnRunning()) {
            // isVpnRunning reads the static interface state, so a bound service with no open
            // interface still reports null and null.
            listener.onStatusReceived(vpnService.getDns1(), vpnService.getDns2());
        } else {
            listener.onStatusReceived(null, null);
        }
    }

    @Override
    public void setListener(VpnGateway.VpnListener listener) {
        this.listener = listener;
    }

    @Override
    public void connect(String dns1, String dns2, List<String> excludedApps) {
        Log.d(logTag, "requestChange");
        Intent intent = new Intent(context, AndroidVpnService.class);
        intent.putExtra("dns1", dns1);
        intent.putExtra("dns2", dns2);
        // Copied into an ArrayList because the intent extra requires that type; a null list would
        // throw here.
        intent.putStringArrayListExtra("excluded_apps", new ArrayList<String>(excludedApps));
        // Each call reaches onStartCommand, which closes any open interface and builds a new one
        // with this pair.
        context.startService(intent);
        // Binding here lets stop and requestStatus reach the instance even before the activity's
        // next start.
        if (!bound) {
            bindToService();
        }
    }

    @Override
    public void stop() {
        Log.d(logTag, "requestDefault");
        // Requires a completed binding; while vpnService is null this call throws
        // NullPointerException.
        vpnService.stopVpn();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Comparing by identity means these callbacks act only for the exact activity passed as
        // context.
        if (activity == context) {
            Log.d(logTag, "onActivityCreated");
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == context) {
            Log.d(logTag, "onActivityDestroyed");
            // After this, no further start or stop events reach the adapter, so it no longer binds
            // or registers receivers.
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == context) {
            Log.d(logTag, "onActivityPaused");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == context) {
            Log.d(logTag, "onActivityResumed");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == context) {
            Log.d(logTag, "onActivitySaveInstanceState");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == context) {
            Log.d(logTag, "onActivityStarted");
            // Binds for each visible period unless connect has already bound.
            if (!bound) {
                bindToService();
            }
            // Registered on each start and unregistered on each stop, so every registration is
            // paired with an unregistration.
            LocalBroadcastManager.getInstance(context).registerReceiver(startedReceiver, startedFilter);
            LocalBroadcastManager.getInstance(context).registerReceiver(stoppedReceiver, stoppedFilter);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == context) {
            Log.d(logTag, "onActivityStopped");
            if (bound) {
                // Unbinding clears nothing itself; vpnService keeps the last instance until a
                // disconnect callback arrives.
                unbindFromService();
            }
            // Broadcasts sent while the activity is stopped are not received, so the listener
            // misses starts and stops during that time.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(startedReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(stoppedReceiver);
        }
    }
}
