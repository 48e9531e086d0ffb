/*
 * DNS server entry made of a display name and two DNS addresses, with a random UUID assigned when
 * the object is built. Gson serializes its private fields under the names shown. ServerService
 * relies on those names to copy a Server into a ServerDto.
 */
package com.welvetix.dns.domain.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class Server {

    @SerializedName("id")
    @Keep
    private final UUID id = UUID.randomUUID();

    @SerializedName("dns1")
    @Keep
    private final String dns1;

    @SerializedName("dns2")
    @Keep
    private final String dns2;

    @SerializedName("display_name")
    @Keep
    private final String displayName;

    /**
     * The constructor leaves this false; only JSON deserialization of these fields could set it.
     */
    @SerializedName("is_default")
    @Keep
    private boolean isDefault;

    @SerializedName("resource_name")
    @Keep
    private String resourceName;

    public Server(String displayName, String dns1, String dns2) {
        this.displayName = displayName;
        this.dns1 = dns1;
        this.dns2 = dns2;
        this.resourceName = null;
    }

    public UUID getId() {
        return id;
    }

    public String getDns1() {
        return dns1;
    }

    public String getDns2() {
        return dns2;
    }

}
