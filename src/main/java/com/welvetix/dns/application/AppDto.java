/*
 * Carries one installed app's package name, icon and label to the view layer, under fixed JSON
 * keys.
 */
package com.welvetix.dns.application;

import android.net.Uri;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class AppDto {

    @SerializedName("name")
    @Keep
    public String name;

    @SerializedName("icon")
    @Keep
    public Uri icon;

    @SerializedName("label")
    @Keep
    public String label;

}
