/*
 * Lists the device's launchable apps that request the INTERNET permission, as App objects sorted
 * by label. It asks the package manager for activities that answer MAIN/LAUNCHER intents and keeps
 * the first hit per package. It then checks each package's requested permissions and collects the
 * matching ApplicationInfo. Finally it sorts those by label and converts each into an App,
 * skipping one entry by name.
 */
package com.welvetix.dns.port.adapter.persistence;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.welvetix.dns.domain.model.App;
import com.welvetix.dns.domain.model.InstalledAppsRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageManagerAppRepository implements InstalledAppsRepository {

    private final PackageManager packageManager;

    public PackageManagerAppRepository(final Context context) {
        this.packageManager = context.getPackageManager();
    }

    @Override
    public List<App> getApps() {
        // Records packages already handled. An app with several launcher activities resolves more
        // than once and would otherwise be checked and listed again.
        final Map<String, Boolean> seen = new HashMap<>();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final List<App> apps = new ArrayList<>();
        List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
        final List<ApplicationInfo> installedApps = new ArrayList<>();
        for (ResolveInfo info : pkgAppsList) {
            try {
                if(seen.containsKey(info.activityInfo.applicationInfo.packageName)) {
                    continue;
                }
                seen.put(info.activityInfo.applicationInfo.packageName, true);
                // GET_PERMISSIONS is needed for requestedPermissions to be filled in. A package
                // removed since the query throws NameNotFoundException, and the catch below skips
                // it.
                final PackageInfo packageInfo = packageManager.getPackageInfo(info.activityInfo.applicationInfo.packageName, PackageManager.GET_PERMISSIONS);
                final String[] requestedPermissions = packageInfo.requestedPermissions;
                // A package that requests no permissions comes back with a null array, not an
                // empty one.
                if(requestedPermissions == null) {
                    continue;
                }
                for(String requestedPermission : requestedPermissions) {
                    if("android.permission.INTERNET".equals(requestedPermission)) {
                        installedApps.add(info.activityInfo.applicationInfo);
                    }
                }
            } catch(final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        final Comparator<ApplicationInfo> comparator = new Comparator<ApplicationInfo>() {
            @Override
            public int compare(ApplicationInfo app1, ApplicationInfo app2) {
                String app1Name = app1.loadLabel(packageManager).toString();
                String app2Name = app2.loadLabel(packageManager).toString();
                // Negating the reversed comparison gives ascending, case-insensitive label order.
                // For example, "browser" sorts before "Camera".
                return -app2Name.compareToIgnoreCase(app1Name);
            }
        };
        Collections.sort(installedApps, comparator);
        for (ApplicationInfo info : installedApps) {
            // An icon resource id of 0 means no icon and gives a null URI. Any other id is wrapped
            // as a "drawable" URI whose scheme-specific part is the decimal id.
            final Uri iconUri = info.icon == 0 ? null : Uri.fromParts("drawable", Integer.toString(info.icon), null);
            final App app = new App(info.packageName, iconUri, info.loadLabel(packageManager).toString());
            if(app.getName().equalsIgnoreCase("com.android.vending")) {
                continue;
            }
            apps.add(app);
        }
        return apps;
    }
}
