/*
 * View-side copy of a server, filled by Gson from the domain Server's JSON. Each serialized name
 * here must match the one on the matching Server field, or that field arrives empty.
 */
package com.welvetix.dns.application;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class ServerDto {

    @SerializedName("id")
    @Keep
    public UUID id;

    @SerializedName("dns1")
    @Keep
    public String dns1;

    @SerializedName("dns2")
    @Keep
    public String dns2;

    @SerializedName("display_name")
    @Keep
    public String displayName;

    @SerializedName("is_default")
    @Keep
    public boolean isDefault;

    @SerializedName("resource_name")
    @Keep
    public String resourceName;
}
