/*
 * Domain record of an installed app: its package name, icon URI and display label. All three are
 * set once through the constructor and read through getters; the setters are private, so an
 * instance does not change after it is built. ServerService copies these values into AppDto.
 */
package com.welvetix.dns.domain.model;

import android.net.Uri;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class App {

    @SerializedName("name")
    @Keep
    private String name;

    @SerializedName("icon")
    @Keep
    private Uri icon;

    @SerializedName("label")
    @Keep
    private String label;

    public App(String name, Uri icon, String label) {
        setName(name);
        setIcon(icon);
        setLabel(label);
    }

    private void setIcon(Uri icon) {
        this.icon = icon;
    }

    private void setLabel(String label) {
        this.label = label;
    }

    private void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Uri getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
