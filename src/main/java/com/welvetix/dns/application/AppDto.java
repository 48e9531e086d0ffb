package com.welvetix.dns.application;

import android.net.Uri;
import android.support.annotation.Keep;

/**
 * Flat copy of App handed to the view; ServerService.toAppDto fills it field by field.
 */
public class AppDto {

    @com.a.a.a.c(a = "name")
    @Keep
    public String name;

    @com.a.a.a.c(a = "icon")
    @Keep
    public Uri icon;

    @com.a.a.a.c(a = "label")
    @Keep
    public String label;

}
