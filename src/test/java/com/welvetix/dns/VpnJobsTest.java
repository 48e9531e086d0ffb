/*
 * Drives the app's screens end to end to check how a server is turned on and off through the VPN
 * service. Each test builds a fresh Phone, opens a server's detail screen from the launcher screen
 * and taps buttons, calling settle after each action so that started activities, service intents
 * and bindings are carried out before asserting. The checks read the service's static running
 * flag, the DNS list of the session established last, button states, the status bar and the
 * notification manager.
 */
package com.welvetix.dns;

import static com.welvetix.dns.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.welvetix.dns.android.app.KeepCalmActivity;
import com.welvetix.dns.android.app.ServerListActivity;
import com.welvetix.dns.free.R;
import com.welvetix.dns.domain.model.Server;
import com.welvetix.dns.port.adapter.network.AndroidVpnService;
import com.welvetix.dns.port.adapter.persistence.SharedPropertiesServerRepository;
import com.welvetix.dns.stubs.Phone;
import com.welvetix.dns.stubs.ShadowVpnBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Activating and deactivating a server through the VPN, the status bar, and a revoked VPN.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnJobsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own Phone, whose
     * constructor stops any VPN left running by an earlier test.
     */
    private final Phone phone = new Phone();

    /**
     * Each call taps the app icon again, so a fresh launcher screen is pushed on top of whatever
     * is open before the named server is tapped.
     */
    private Activity openDetail(String name) {
        tapServer(phone.start().top(), name);
        return phone.settle().top();
    }

    /**
     * Activates the server on its detail screen, consenting to the VPN the first time.
     */
    private Activity activate(String name) {
        Activity detail = openDetail(name);
        detail.findViewById(R.id.activate_button).performClick();
        // The warning only appears while consent is still needed; answerConsent(true) clears the
        // prepare result, so a later activation in the same test skips the dialog and both paths
        // must be handled.
        if (dialog() != null && detail.getString(R.string.vpn_warning).equals(dialogTitle())) {
            press(DialogInterface.BUTTON_POSITIVE);
            phone.settle().answerConsent(true);
        }
        return phone.settle().top();
    }

    @Test
    public void activatesAfterConsentAndShowsItOnMainScreen() {
        Activity detail = activate("Cloudflare");
        assertTrue(AndroidVpnService.isRunning());
        assertEquals(Arrays.asList("1.1.1.1", "1.0.0.1"), ShadowVpnBuilder.dnsServers);
        assertFalse(detail.findViewById(R.id.activate_button).isEnabled());
        assertTrue(detail.findViewById(R.id.deactivate_button).isEnabled());
        assertEquals(detail.getString(R.string.server_detail_activation_warning), snackbar(detail));
        detail.finish();
        Activity main = phone.settle().top();
        assertTrue(shown(main.findViewById(R.id.status_bar)));
        assertEquals("Cloudflare", ((TextView) main.findViewById(R.id.display_name_text_view)).getText().toString());
        // Tapping the status bar opens the running server's detail screen, checked here by the
        // name it displays.
        main.findViewById(R.id.status_bar).performClick();
        assertEquals("Cloudflare", ((TextView) phone.settle().top().findViewById(R.id.display_name_text_view)).getText().toString());
    }

    @Test
    public void refusedConsentLeavesServerInactive() {
        Activity detail = openDetail("Google");
        detail.findViewById(R.id.activate_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Refusing delivers RESULT_CANCELED to the detail screen, which must leave the service
        // stopped and the activate button usable for another try.
        phone.settle().answerConsent(false);
        assertFalse(AndroidVpnService.isRunning());
        assertTrue(detail.findViewById(R.id.activate_button).isEnabled());
    }

    @Test
    public void learnMoreOpensHelpPage() {
        openDetail("Google").findViewById(R.id.activate_button).performClick();
        // On this dialog the negative button is the learn-more action, not a cancel.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(phone.settle().top() instanceof KeepCalmActivity);
    }

    @Test
    public void deactivatesFromDetail() {
        Activity detail = activate("Google");
        detail.findViewById(R.id.deactivate_button).performClick();
        phone.settle();
        assertFalse(AndroidVpnService.isRunning());
        assertTrue(detail.findViewById(R.id.activate_button).isEnabled());
        assertFalse(detail.findViewById(R.id.deactivate_button).isEnabled());
    }

    /**
     * Taps the status bar's Stop and runs the screen's frames until the bar has begun to slide away.
     */
    private View stopFromStatusBar(Activity main) {
        TextView stop = main.findViewById(R.id.deactivate_image_button);
        assertEquals("Stop", stop.getText().toString());
        stop.performClick();
        View bar = main.findViewById(R.id.status_bar);
        // Runs queued main-thread tasks one at a time and stops at the first one that moves the
        // bar, so the caller gets it mid-slide and still visible; running the whole queue would
        // finish the slide and hide it.
        while (bar.getTranslationY() == 0f && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shown(bar));
        return bar;
    }

    @Test
    public void deactivatesFromStatusBar() {
        activate("Google").finish();
        Activity main = phone.settle().top();
        // A tap on the sliding bar must not open the detail screen: the main screen stays on top.
        stopFromStatusBar(main).performClick();
        assertSame(main, phone.settle().top());
        assertFalse(AndroidVpnService.isRunning());
        assertFalse(shown(main.findViewById(R.id.status_bar)));
    }

    @Test
    public void serverStartedWhileBarSlidesAwayStaysShown() {
        activate("Google").finish();
        Activity main = phone.settle().top();
        View bar = stopFromStatusBar(main);
        // A start intent that arrives during the slide, here with Cloudflare's addresses, must
        // cancel the hide: the bar returns to zero offset and names the server matching those
        // addresses.
        phone.vpn.withIntent(new Intent(phone.app, AndroidVpnService.class).putExtra("dns1", "1.1.1.1").putExtra("dns2", "1.0.0.1")).startCommand(0, 9);
        phone.settle();
        assertTrue(shown(bar));
        assertEquals(0f, bar.getTranslationY(), 0f);
        assertEquals("Cloudflare", ((TextView) main.findViewById(R.id.display_name_text_view)).getText().toString());
    }

    @Test
    public void screenStartingShowsRunningServerOrNone() {
        assertFalse(shown(phone.start().top().findViewById(R.id.status_bar)));
        activate("Quad9");
        // Reopening the running server makes its screen show it as active from the start, while a
        // different server shows as inactive.
        Activity again = openDetail("Quad9");
        assertFalse(again.findViewById(R.id.activate_button).isEnabled());
        assertTrue(again.findViewById(R.id.deactivate_button).isEnabled());
        Activity other = openDetail("Google");
        assertTrue(other.findViewById(R.id.activate_button).isEnabled());
        assertFalse(other.findViewById(R.id.deactivate_button).isEnabled());
    }

    @Test
    public void revokedVpnNotifiesAndFallsBackToDefaultDns() throws Exception {
        Activity detail = activate("Google");
        // Calls the service's binder directly with this transaction code; the asserts below expect
        // the VPN to stop, a notification with id 0 that reopens the server list, and the service
        // to stop itself.
        phone.vpn.get().onBind(new Intent()).transact(16777215, Parcel.obtain(), null, 0);
        phone.settle();
        assertFalse(AndroidVpnService.isRunning());
        assertTrue(detail.findViewById(R.id.activate_button).isEnabled());
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService("notification");
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("VPN disconnected", shadowOf(notification).getContentTitle().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ServerListActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(shadowOf(phone.vpn.get()).isStoppedBySelf());
    }

    @Test
    public void activeServerCannotBeDeleted() {
        // The custom server is stored before the app first starts, so the list that activate taps
        // in already includes it.
        new SharedPropertiesServerRepository(phone.app).addServer(new Server("Home", "192.0.2.1", "192.0.2.2"));
        Activity detail = activate("Home");
        // While the server is active, the delete action stays in the menu but cannot be used.
        assertTrue(menuItem(detail, R.id.action_delete).isVisible());
        assertFalse(menuItem(detail, R.id.action_delete).isEnabled());
    }
}
