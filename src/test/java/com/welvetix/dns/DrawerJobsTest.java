/*
 * Runs the drawer items of the main screen and checks where they lead: the help page with its two
 * settings links, the system VPN settings, and the back key while the drawer is open. choose()
 * opens the drawer without animation, picks an item, lets frames pass so the closing slide
 * finishes, then returns the activity on top. Intents that leave the app are read from
 * phone.outside in the order they were started.
 */
package com.welvetix.dns;

import static com.welvetix.dns.Ui.chooseInDrawer;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvetix.dns.android.app.KeepCalmActivity;
import com.welvetix.dns.free.R;
import com.welvetix.dns.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The help page and the VPN settings, from the main screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    private final Phone phone = new Phone();

    private DrawerLayout drawer(Activity main) {
        return main.findViewById(R.id.drawer_layout);
    }

    /**
     * Lets a second of frames pass, so that the drawer's slide runs to its end.
     */
    private void drawFrames(Activity activity) {
        // A 1x1 bitmap is enough, since drawing here only serves to advance the views' animations.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms each is 960 ms of main looper time, with a draw after every step.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private Activity choose(int item) {
        Activity main = phone.start().top();
        drawer(main).openDrawer(GravityCompat.START, false);
        chooseInDrawer(main, item);
        drawFrames(main);
        phone.settle();
        // Choosing an item closes the drawer, which shows only after the frames have run.
        assertFalse(drawer(main).isDrawerOpen(GravityCompat.START));
        return phone.top();
    }

    @Test
    public void helpPageOpensUsageSettings() {
        Activity help = choose(R.id.keep_calm);
        assertTrue(help instanceof KeepCalmActivity);
        WebView page = help.findViewById(R.id.html);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("welvetix://battery_consumption"));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The app's own links are handled in the app and return true, while an https link returns
        // false and is left to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(page, "welvetix://data_usage"));
        assertTrue(client.shouldOverrideUrlLoading(page, "welvetix://battery_consumption"));
        assertFalse(client.shouldOverrideUrlLoading(page, "https://example.org/"));
        phone.settle();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", phone.outside.get(0).intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, phone.outside.get(1).intent.getAction());
        // Each handled link starts exactly one outside intent, in click order: data usage first,
        // then power usage.
        assertEquals(2, phone.outside.size());
        shadowOf(help).clickMenuItem(android.R.id.home);
        // The home button leaves the help page.
        assertFalse(phone.settle().top() instanceof KeepCalmActivity);
    }

    @Test
    public void vpnSettingsOpen() {
        choose(R.id.vpn_settings);
        assertEquals("android.net.vpn.SETTINGS", phone.outside.get(0).intent.getAction());
    }

    @Test
    public void backClosesOpenDrawerFirst() {
        Activity main = phone.start().top();
        drawer(main).openDrawer(GravityCompat.START, false);
        // The first back press closes the open drawer and does not finish the activity; only the
        // second one finishes it.
        main.onBackPressed();
        drawFrames(main);
        assertFalse(drawer(main).isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
