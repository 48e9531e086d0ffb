package com.welvetix.dns.application;

import android.support.annotation.Keep;

import java.util.UUID;

/**
 * Mirrors the annotated fields of Server under the same keys, because ServerService builds it from
 * a Server through the gson field; change both together.
 */
public class ServerDto {

    @com.a.a.a.c(a = "id")
    @Keep
    public UUID id;

    @com.a.a.a.c(a = "dns1")
    @Keep
    public String dns1;

    @com.a.a.a.c(a = "dns2")
    @Keep
    public String dns2;

    @com.a.a.a.c(a = "display_name")
    @Keep
    public String displayName;

    @com.a.a.a.c(a = "is_default")
    @Keep
    public boolean isDefault;

    @com.a.a.a.c(a = "resource_name")
    @Keep
    public String resourceName;
}
