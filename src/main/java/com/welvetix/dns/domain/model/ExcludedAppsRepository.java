/*
 * Stores the package names of apps kept outside the VPN. ServerService reads, replaces, prunes and
 * clears this list.
 */
package com.welvetix.dns.domain.model;

import java.util.List;

public interface ExcludedAppsRepository {

    List<String> getExcludedApps();

    void setExcludedApps(List<String> apps);

    void clear();

    void removeExcludedApps(List<String> list);
}
