/*
 * Carries the full list of package names that replaces the stored excluded apps.
 */
package com.welvetix.dns.application;

import java.util.List;

public class SetExcludedAppsRequest {

    public final List<String> excludedApps;

    public SetExcludedAppsRequest(List<String> excludedApps) {
        this.excludedApps = excludedApps;
    }
}
