package com.welvetix.dns.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.welvetix.dns.port.adapter.network.AndroidVpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the phone around the app, with Robolectric as the host. It does the host's part
 * that Robolectric leaves out: it starts the launcher activity, opens the app's own activities
 * that the app starts and hands their results back, connects each bindService to the real
 * AndroidVpnService's binder, delivers started-service intents to that same service, runs
 * background work and answers the VPN consent screen. The store app is installed, as on most
 * phones.
 */
public class Phone {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<AndroidVpnService> vpn = Robolectric.buildService(AndroidVpnService.class).create();
    /**
     * What the app started outside itself (settings, web pages, the consent screen), oldest first.
     */
    public final List<IntentForResult> outside = new ArrayList<>();
    private final Deque<Screen> screens = new ArrayDeque<>();
    private final ComponentName service = new ComponentName(app, AndroidVpnService.class);
    private final Set<ServiceConnection> connected = new HashSet<>();
    private final IBinder binder;
    private int startId;

    public Phone() {
        // A new phone runs the app in a new process: no broadcast receivers or VPN of an earlier
        // run are left.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        if (AndroidVpnService.isRunning()) {
            vpn.get().stopVpn();
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Robolectric would connect a bindService at once, before the screen's first layout;
        // settle connects it afterwards, as the system does.
        shadowOf(app).declareComponentUnbindable(service);
        binder = vpn.get().onBind(new Intent().setComponent(service));
        install("com.android.vending", "Store", true);
    }

    /**
     * Installs a launchable app, one that asks for the INTERNET permission when internet is true.
     */
    public void install(String packageName, String label, boolean internet) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.requestedPermissions = internet ? new String[] {"android.permission.INTERNET"} : null;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /**
     * Taps the app's icon: its launcher activity opens.
     */
    public Phone start() {
        open(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1));
        return settle();
    }

    /**
     * The screen on top, or null once the app has closed its last one.
     */
    public Activity top() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /**
     * Runs what the app has left to the phone until nothing is left: its messages, the intents it
     * started the service with, the activities it started and the ones that finished.
     */
    public Phone settle() {
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                vpn.withIntent(started).startCommand(0, ++startId);
                busy = true;
            }
            connected.retainAll(shadowOf(app).getBoundServiceConnections());
            for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                if (connected.add(connection)) {
                    connection.onServiceConnected(service, binder);
                    busy = true;
                }
            }
            // Robolectric hands the activities started last out first.
            List<IntentForResult> opened = new ArrayList<>();
            IntentForResult next;
            while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                opened.add(0, next);
            }
            for (IntentForResult activity : opened) {
                if (activity.intent.getComponent() != null && app.getPackageName().equals(activity.intent.getComponent().getPackageName())) {
                    open(activity);
                } else {
                    outside.add(activity);
                }
                busy = true;
            }
            if (top() != null && top().isFinishing()) {
                close();
                busy = true;
            }
        }
        return this;
    }

    /**
     * The user's answer to the VPN consent screen that the app opened last; a phone remembers a yes.
     */
    public Phone answerConsent(boolean allow) {
        IntentForResult consent = outside.remove(outside.size() - 1);
        if (allow) {
            ShadowVpnService.setPrepareResult(null);
        }
        shadowOf(top()).callOnActivityResult(consent.requestCode, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        return settle();
    }

    private void open(IntentForResult started) {
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.peek().controller;
        if (below != null) {
            below.pause();
        }
        try {
            Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(new Screen(Robolectric.buildActivity(type, started.intent).setup(), started.requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null) {
            below.stop();
        }
    }

    private void close() {
        Screen closing = screens.pop();
        closing.controller.pause();
        if (!screens.isEmpty()) {
            ActivityController<? extends Activity> below = screens.peek().controller;
            below.restart();
            if (closing.requestCode >= 0) {
                Activity activity = closing.controller.get();
                shadowOf(below.get()).callOnActivityResult(closing.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            below.resume();
        }
        closing.controller.stop().destroy();
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }
}
