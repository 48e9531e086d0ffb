package com.welvetix.dns.application;

/**
 * Name and DNS pair of the server to register; addServer gives it a fresh id.
 */
public class AddServerRequest {

    public final String displayName;

    public final String dns1;

    public final String dns2;

    public AddServerRequest(String displayName, String dns1, String dns2) {
        this.displayName = displayName;
        this.dns1 = dns1;
        this.dns2 = dns2;
    }
}
