/*
 * Supplies the installed apps that ServerService turns into DTOs.
 */
package com.welvetix.dns.domain.model;

import java.util.List;

public interface InstalledAppsRepository {

    List<App> getApps();
}
