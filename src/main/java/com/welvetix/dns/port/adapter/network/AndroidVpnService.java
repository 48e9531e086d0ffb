/*
 * Android VpnService that sets up an interface with one address, the two given DNS servers and no
 * added routes, and can leave chosen apps outside it. Each start command brings a DNS pair and
 * excluded package names. The service closes any open interface, builds a new one and sends a
 * local broadcast with the pair. Stopping closes the interface, sends a stop broadcast and ends
 * the service. The interface descriptor is static, so isRunning reflects process-wide state, and
 * VpnBinder lets an in-process client reach the live instance. A revoke shows a notification and
 * then stops.
 */
package com.welvetix.dns.port.adapter.network;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.welvetix.dns.android.app.ServerListActivity;
import com.welvetix.dns.free.R;

import java.util.ArrayList;
import java.util.List;

public class AndroidVpnService extends VpnService {

    /**
     * Non-null only while an interface is open. It is static so isRunning can answer without an
     * instance.
     */
    private static ParcelFileDescriptor vpnInterface = null;
    private final IBinder binder;
    private final String logTag;
    private String dns1;
    private String dns2;
    /**
     * Set in onStartCommand before establishVpn, and replaced by an empty list when the intent has
     * none, so the loop in establishVpn never sees null.
     */
    private List<String> excludedApps;
    private PendingIntent configureIntent;

    public AndroidVpnService() {
        super();
        logTag = "AndroidVpnService";
        binder = new VpnBinder();
    }

    /**
     * The action names and the dns1 and dns2 extra keys must match the filters and lookups in
     * VpnDnsServiceAdapter.
     */
    private void broadcastStarted(String dns1, String dns2) {
        Intent intent = new Intent("AndroidVpnService.Started");
        intent.putExtra("dns1", dns1);
        intent.putExtra("dns2", dns2);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Also false when establish returned null, because that null is stored as is.
     */
    public static boolean isRunning() {
        return vpnInterface != null;
    }

    private void broadcastStopped() {
        Intent intent = new Intent("AndroidVpnService.Stopped");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Uses notification id 0, the same id onBind cancels, so binding clears this notice. Tapping
     * it opens ServerListActivity with its parent back stack.
     */
    private void showDisconnectedNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.ic_dns_inactive);
        builder.setContentTitle("VPN disconnected");
        builder.setContentText("Custom DNSs deactivated.");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        Intent resultIntent = new Intent(getApplicationContext(), ServerListActivity.class);
        stackBuilder.addParentStack(ServerListActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        builder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
        builder.setAutoCancel(true);
        notificationManager.notify(0, builder.build());
    }

    /**
     * True only on API 19 when the release string does not start with 4.4.3 through 4.4.6. For
     * example, "4.4.2" gives true and MTU 1280, while "4.4.4" gives false and MTU 1500.
     */
    private boolean isKitKatBuggy() {
        String version = Build.VERSION.RELEASE;
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT
                && (!version.startsWith("4.4.3") && !version.startsWith("4.4.4")
                && !version.startsWith("4.4.5") && !version.startsWith("4.4.6"));
    }

    private void establishVpn() {
        Builder builder = new Builder();
        builder.setSession("PepeVPN").addAddress("192.168.0.1", 24)
                .addDnsServer(dns1).addDnsServer(dns2).setConfigureIntent(configureIntent);
        if (isKitKatBuggy()) {
            builder.setMtu(1280);
        } else {
            builder.setMtu(1500);
        }
        // addDisallowedApplication exists only from Lollipop on, so older versions ignore the
        // excluded list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This package is always excluded, ahead of the user's list. A package that is not
            // installed is skipped, and the ones after it are still excluded.
            try {
                builder.addDisallowedApplication("com.android.vending");
            } catch (PackageManager.NameNotFoundException e) {
            }
            for (String packageName : excludedApps) {
                try {
                    builder.addDisallowedApplication(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        // Builder.establish returns null when the app is not prepared for VPN use, which leaves
        // isRunning false.
        vpnInterface = builder.establish();
    }

    /**
     * Clears the DNS fields first, so getDns1 and getDns2 return null afterwards. Close errors are
     * ignored, and the static is always reset so isRunning turns false.
     */
    private void closeVpn() {
        dns1 = null;
        dns2 = null;
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (Exception e) {
            }
            vpnInterface = null;
        }
    }

    public String getDns1() {
        return dns1;
    }

    public String getDns2() {
        return dns2;
    }

    /**
     * The stop broadcast makes the adapter call onDisconnected. onDestroy calls this again, so
     * listeners may see the stop more than once; the second closeVpn finds the interface already
     * null.
     */
    public void stopVpn() {
        closeVpn();
        broadcastStopped();
        stopSelf();
    }

    /**
     * Cancels the disconnect notice whenever a client binds.
     */
    @Override
    public IBinder onBind(Intent intent) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d(logTag, "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy");
        stopVpn();
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        Log.d(logTag, "onRevoke");
        showDisconnectedNotification();
        stopVpn();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand");
        // A service that the system recreates gets a null intent and has no DNS pair to set up.
        if (intent == null) {
            stopVpn();
            return START_NOT_STICKY;
        }
        // An already open interface is closed before the new pair is read, because closeVpn also
        // clears dns1 and dns2.
        if (vpnInterface != null) {
            closeVpn();
        }
        dns1 = intent.getStringExtra("dns1");
        dns2 = intent.getStringExtra("dns2");
        // Keys must match those written in VpnDnsServiceAdapter.connect. With no list, only the
        // fixed package is excluded.
        excludedApps = intent.getStringArrayListExtra("excluded_apps");
        if (excludedApps == null) {
            excludedApps = new ArrayList<String>();
        }
        establishVpn();
        broadcastStarted(dns1, dns2);
        // START_STICKY lets the system restart the service after killing it, and that restart
        // delivers the null intent handled above.
        return START_STICKY;
    }

    /**
     * Returned from onBind. getService hands the live instance to in-process clients, which cast
     * the binder to this type.
     */
    public class VpnBinder extends Binder {

        public AndroidVpnService getService() {
            return AndroidVpnService.this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A transaction with this code is treated as a revoke, showing the notification and
            // stopping; every other code gets the default Binder handling.
            if (code == IBinder.LAST_CALL_TRANSACTION) {
                onRevoke();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
