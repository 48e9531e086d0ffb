package com.welvetix.dns.stubs;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's VPN device: a Robolectric shadow of VpnService.Builder, registered for
 * every run in robolectric.properties. A desktop JVM has no VPN interface, and the builder's String
 * overloads need Android's own InetAddress. It keeps what the service gives it, and establish
 * opens a temporary file in place of the interface.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {

    /**
     * The DNS servers and the apps that bypass the VPN, of the session established last.
     */
    public static List<String> dnsServers = new ArrayList<>();
    public static List<String> disallowedApps = new ArrayList<>();

    @Resetter
    public static void reset() {
        dnsServers = new ArrayList<>();
        disallowedApps = new ArrayList<>();
    }

    @RealObject
    private VpnService.Builder builder;
    private final List<String> dns = new ArrayList<>();
    private final List<String> disallowed = new ArrayList<>();

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dns.add(address);
        return builder;
    }

    /**
     * As on a phone, an app that is not installed is refused.
     */
    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        disallowed.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        dnsServers = dns;
        disallowedApps = disallowed;
        File device = File.createTempFile("vpn", null);
        device.deleteOnExit();
        return ParcelFileDescriptor.open(device, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
