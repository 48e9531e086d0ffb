/*
 * Port to the VPN: connect with a DNS pair and excluded packages, stop, or ask for status. Results
 * come back through the registered VpnListener rather than as return values.
 */
package com.welvetix.dns.domain.model;

import java.util.List;

public interface VpnGateway {

    void requestStatus();

    void setListener(VpnListener listener);

    void connect(String dns1, String dns2, List<String> excludedApps);

    void stop();

    public interface VpnListener {

        void onStatusReceived(String dns1, String dns2);

        void onConnected();

        void onDnsChanged(String dns1, String dns2);

        void onDisconnected();
    }
}
