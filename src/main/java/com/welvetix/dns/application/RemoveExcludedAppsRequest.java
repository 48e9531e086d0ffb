/*
 * Carries the package names to drop from the stored list of excluded apps.
 */
package com.welvetix.dns.application;

import java.util.List;

public class RemoveExcludedAppsRequest {

    public final List<String> excludedApps;

    public RemoveExcludedAppsRequest(List<String> excludedApps) {
        this.excludedApps = excludedApps;
    }

}
