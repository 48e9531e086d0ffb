/*
 * Checks the VPN service's own rules by driving it directly through Robolectric's service
 * controller, with no screen involved: a repeated start, a restart without an intent, and
 * destruction. Results come from the service's static running flag and fields, the session
 * recorded by ShadowVpnBuilder, and local broadcasts.
 */
package com.welvetix.dns;

import static org.junit.Assert.*;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;

import com.welvetix.dns.port.adapter.network.AndroidVpnService;
import com.welvetix.dns.stubs.Phone;
import com.welvetix.dns.stubs.ShadowVpnBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules of the VPN service that activation, deactivation and the status rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnServiceRulesTest {

    private final Phone phone = new Phone();

    private void start(String dns1, String dns2) {
        Intent intent = new Intent(phone.app, AndroidVpnService.class).putExtra("dns1", dns1).putExtra("dns2", dns2);
        // Start id 1 is passed every time, since these tests call the service directly rather than
        // through Phone.settle.
        phone.vpn.withIntent(intent).startCommand(0, 1);
    }

    @Test
    public void newStartReplacesInterfaceAndMissingExclusionsMeanNone() {
        start("192.0.2.1", "192.0.2.2");
        // The open interface sits in a private static field, read by reflection so that it can be
        // checked after the next start.
        ParcelFileDescriptor first = ReflectionHelpers.getStaticField(AndroidVpnService.class, "vpnInterface");
        // No exclusion extras were given, yet the store package that Phone installs is still
        // excluded.
        assertEquals(Arrays.asList("com.android.vending"), ShadowVpnBuilder.disallowedApps);
        start("192.0.2.3", "192.0.2.4");
        // A second start closes the earlier interface's descriptor and keeps the service running
        // with the new addresses.
        assertFalse(first.getFileDescriptor().valid());
        assertTrue(AndroidVpnService.isRunning());
        assertEquals("192.0.2.3", phone.vpn.get().getDns1());
        assertEquals(Arrays.asList("192.0.2.3", "192.0.2.4"), ShadowVpnBuilder.dnsServers);
    }

    @Test
    public void restartWithoutIntentStopsService() {
        // A null intent returns START_NOT_STICKY and makes the service stop itself.
        assertEquals(Service.START_NOT_STICKY, phone.vpn.get().onStartCommand(null, 0, 1));
        assertFalse(AndroidVpnService.isRunning());
        assertTrue(Shadows.shadowOf(phone.vpn.get()).isStoppedBySelf());
    }

    @Test
    public void destroyedServiceClosesVpnAndTellsScreens() {
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(phone.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("AndroidVpnService.Stopped"));
        start("192.0.2.1", "192.0.2.2");
        phone.vpn.destroy();
        // Local broadcasts are delivered through the main looper, so it is run before checking
        // that exactly one Stopped action was heard.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AndroidVpnService.isRunning());
        assertNull(phone.vpn.get().getDns1());
        assertEquals(Arrays.asList("AndroidVpnService.Stopped"), heard);
    }
}
