/*
 * Drives the app access screen the way a user does: open it from the drawer, select rows in the
 * first tab, and move them with the action mode menu. Tab 0 lists apps that use the changed DNS
 * and tab 1 lists apps excluded from the VPN. The tests check the list labels, the action mode
 * title, the snackbar, the exclusion store and, while the VPN runs, the apps the VPN builder
 * disallows. They also check that stored exclusions of apps that are no longer installed are
 * dropped or skipped.
 */
package com.welvetix.dns;

import static com.welvetix.dns.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvetix.dns.free.R;
import com.welvetix.dns.port.adapter.persistence.SharedPropertiesAppExclusionRepository;
import com.welvetix.dns.stubs.Phone;
import com.welvetix.dns.stubs.ShadowVpnBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Choosing the apps that bypass the VPN, from the drawer's app access item.
 */
@RunWith(RobolectricTestRunner.class)
public class AppAccessJobTest {

    /**
     * A new Phone per test, so installs and stored settings do not carry over between tests.
     */
    private final Phone phone = new Phone();

    @Before
    public void installApps() {
        phone.install("org.example.camera", "Camera", true);
        phone.install("org.example.browser", "browser", true);
        // Installed with false, this app never shows in either tab in these tests.
        phone.install("org.example.offline", "Offline", false);
    }

    private Activity openAppAccess() {
        Activity main = phone.start().top();
        chooseInDrawer(main, R.id.apps);
        // settle() is needed before top() so that the started app access activity is on top.
        return phone.settle().top();
    }

    private ViewGroup tab(Activity activity, int position) {
        // The fragment's position in the support fragment manager is the tab index these tests
        // use.
        Fragment fragment = ((AppCompatActivity) activity).getSupportFragmentManager().getFragments().get(position);
        return fragment.getView().findViewById(R.id.app_list);
    }

    private View empty(Activity activity, int position) {
        // The empty view is a sibling of the list inside the tab, so it is looked up from the
        // list's parent.
        return ((View) tab(activity, position).getParent()).findViewById(R.id.empty);
    }

    private List<String> labels(ViewGroup list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.first_text_view)).getText().toString());
        }
        return labels;
    }

    private ActionMode actionMode(Activity activity) {
        // Read by reflection from the activity's private actionMode field; null means no action
        // mode is running.
        return ReflectionHelpers.getField(activity, "actionMode");
    }

    @Test
    public void movesSelectedAppsToDefaultDns() {
        Activity screen = openAppAccess();
        // The labels are ordered without regard to case: plain String order would put "Camera"
        // before "browser".
        assertEquals(Arrays.asList("browser", "Camera"), labels(tab(screen, 0)));
        assertTrue(labels(tab(screen, 1)).isEmpty());
        assertTrue(shown(empty(screen, 1)));
        tab(screen, 0).getChildAt(0).performClick();
        // The action mode title is the number of selected rows.
        assertEquals("1", actionMode(screen).getTitle());
        actionMode(screen).getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals("2", actionMode(screen).getTitle());
        actionMode(screen).getMenu().performIdentifierAction(R.id.action_use_default_dns, 0);
        phone.settle();
        // Moving the apps ends the action mode.
        assertNull(actionMode(screen));
        assertEquals(Arrays.asList("browser", "Camera"), labels(tab(screen, 1)));
        assertTrue(shown(empty(screen, 0)));
        assertEquals("2 " + screen.getString(R.string.toast_apps_excluded), snackbar(screen));
        List<String> stored = new SharedPropertiesAppExclusionRepository(screen).getExcludedApps();
        Collections.sort(stored);
        // Sorted first, because the store does not keep the order of the package names.
        assertEquals(Arrays.asList("org.example.browser", "org.example.camera"), stored);
    }

    @Test
    public void clearingSelectionEndsActionMode() {
        Activity screen = openAppAccess();
        tab(screen, 0).getChildAt(1).performClick();
        // A second click on the same row deselects it; with no rows left selected, the action mode
        // ends.
        tab(screen, 0).getChildAt(1).performClick();
        assertNull(actionMode(screen));
    }

    @Test
    public void helpShowsUntilOk() {
        Activity screen = openAppAccess();
        assertEquals(screen.getString(R.string.app_filter_help), dialogTitle());
        // The negative button stops the help dialog for good, so it does not come back when the
        // screen opens again.
        press(DialogInterface.BUTTON_NEGATIVE);
        screen.finish();
        chooseInDrawer(phone.settle().top(), R.id.apps);
        phone.settle();
        assertNull(dialog());
    }

    @Test
    public void movingWithActiveServerHandsExclusionsToVpn() {
        // With a null prepare result, the VPN needs no permission dialog and starts at once on
        // activate.
        ShadowVpnService.setPrepareResult(null);
        tapServer(phone.start().top(), "Google");
        phone.settle().top().findViewById(R.id.activate_button).performClick();
        phone.settle().top().finish();
        chooseInDrawer(phone.settle().top(), R.id.apps);
        Activity screen = phone.settle().top();
        tab(screen, 0).getChildAt(0).performClick();
        actionMode(screen).getMenu().performIdentifierAction(R.id.action_use_default_dns, 0);
        phone.settle();
        // com.android.vending comes first in the disallowed list, and only the browser is added by
        // this move.
        assertEquals(Arrays.asList("com.android.vending", "org.example.browser"), ShadowVpnBuilder.disallowedApps);
        tab(screen, 1).getChildAt(0).performClick();
        actionMode(screen).getMenu().performIdentifierAction(R.id.action_use_changed_dns, 0);
        phone.settle();
        assertEquals(Arrays.asList("browser", "Camera"), labels(tab(screen, 0)));
        // Moving the browser back to the changed DNS removes it from the running VPN's disallowed
        // apps, and com.android.vending stays.
        assertEquals(Arrays.asList("com.android.vending"), ShadowVpnBuilder.disallowedApps);
    }

    @Test
    public void uninstalledAppsDoNotStopOtherExclusions() {
        new SharedPropertiesAppExclusionRepository(phone.app).setExcludedApps(Arrays.asList("org.example.camera", "org.example.browser"));
        shadowOf(phone.app.getPackageManager()).removePackage("org.example.camera");
        // Both camera and com.android.vending are uninstalled, yet the VPN still starts and
        // disallows the browser that is left.
        shadowOf(phone.app.getPackageManager()).removePackage("com.android.vending");
        ShadowVpnService.setPrepareResult(null);
        tapServer(phone.start().top(), "Google");
        phone.settle().top().findViewById(R.id.activate_button).performClick();
        phone.settle();
        assertEquals(Arrays.asList("org.example.browser"), ShadowVpnBuilder.disallowedApps);
    }

    @Test
    public void exclusionsOfRemovedAppsAreDropped() {
        new SharedPropertiesAppExclusionRepository(phone.app).setExcludedApps(Arrays.asList("org.example.camera", "org.example.removed"));
        Activity screen = openAppAccess();
        assertEquals(Arrays.asList("Camera"), labels(tab(screen, 1)));
        // Opening the screen rewrites the store without the package that is not installed.
        assertEquals(Arrays.asList("org.example.camera"), new SharedPropertiesAppExclusionRepository(screen).getExcludedApps());
    }
}
