/*
 * Runs the server jobs from the launcher: list, register, validate, autofill, show details,
 * delete, reset and the disclaimer. Each helper acts on a view and then settles the Phone, so
 * posted work and started activities are done before the next check. A new Phone started in a test
 * reads what the earlier one stored, which is how the persistence checks work.
 */
package com.welvetix.dns;

import static com.welvetix.dns.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welvetix.dns.android.app.ServerDetailActivity;
import com.welvetix.dns.android.app.ServerListActivity;
import com.welvetix.dns.android.app.ServerRegistrationActivity;
import com.welvetix.dns.free.R;
import com.welvetix.dns.port.adapter.persistence.SharedPropertiesAppExclusionRepository;
import com.welvetix.dns.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The server jobs of the main screen, run from the launcher as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    private final Phone phone = new Phone();

    private ServerRegistrationActivity openRegistration() {
        // The floating action button opens the registration form.
        phone.start().top().findViewById(R.id.fab).performClick();
        return (ServerRegistrationActivity) phone.settle().top();
    }

    private void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        // Settling after each edit runs the form's checks on the new text before the test reads
        // errors or menu states.
        phone.settle();
    }

    /**
     * Fills the form with a server named Home and saves it: its detail opens.
     */
    private Activity registerHome() {
        ServerRegistrationActivity form = openRegistration();
        type(form, R.id.display_name_edit_text, "Home");
        type(form, R.id.dns1_edit_text, "192.0.2.1");
        type(form, R.id.dns2_edit_text, "192.0.2.2");
        // Done is only enabled once both addresses are valid, so all three fields are filled
        // first.
        shadowOf(form).clickMenuItem(R.id.action_done);
        return phone.settle().top();
    }

    @Test
    public void launcherListsDefaultServers() {
        Activity main = phone.start().top();
        assertTrue(main instanceof ServerListActivity);
        // The launcher shows the four default servers in this order.
        assertEquals(Arrays.asList("Google", "Cloudflare", "OpenDNS", "Quad9"), serverNames(main));
    }

    @Test
    public void addsServerThatOutlivesRestart() {
        Activity detail = registerHome();
        assertTrue(detail instanceof ServerDetailActivity);
        assertEquals("Home", ((TextView) detail.findViewById(R.id.display_name_text_view)).getText().toString());
        detail.finish();
        assertEquals("Home", serverNames(phone.settle().top()).get(4));
        // A new Phone shows Home too, so the server is stored and not only on screen.
        assertEquals("Home", serverNames(new Phone().start().top()).get(4));
    }

    @Test
    public void saveWaitsForTwoIpAddresses() {
        ServerRegistrationActivity form = openRegistration();
        // 300 is outside 0 to 255, so dns1 gets the error and dns2 does not.
        type(form, R.id.dns1_edit_text, "192.0.2.300");
        type(form, R.id.dns2_edit_text, "192.0.2.2");
        assertEquals(form.getString(R.string.ip_not_valid), ((EditText) form.findViewById(R.id.dns1_edit_text)).getError().toString());
        assertNull(((EditText) form.findViewById(R.id.dns2_edit_text)).getError());
        assertFalse(menuItem(form, R.id.action_done).isEnabled());
        type(form, R.id.dns1_edit_text, "192.0.2.3");
        // Done becomes enabled as soon as both addresses are valid.
        assertTrue(menuItem(form, R.id.action_done).isEnabled());
    }

    @Test
    public void knownNameFillsDnsPairOnce() {
        ServerRegistrationActivity form = openRegistration();
        type(form, R.id.display_name_edit_text, "adguard dns at home");
        // A name that contains a provider the app knows fills in the DNS pair and shows a
        // snackbar.
        assertEquals("94.140.14.14", ((EditText) form.findViewById(R.id.dns1_edit_text)).getText().toString());
        assertEquals(form.getString(R.string.we_know_this_one), snackbar(form));
        type(form, R.id.dns1_edit_text, "192.0.2.1");
        type(form, R.id.display_name_edit_text, "adguard dns at home 2");
        // Once the user has typed into dns1 by hand, a later change of the name does not overwrite
        // it.
        assertEquals("192.0.2.1", ((EditText) form.findViewById(R.id.dns1_edit_text)).getText().toString());
    }

    @Test
    public void detailShowsServerAndItsWebsite() {
        tapServer(phone.start().top(), "Quad9");
        Activity detail = phone.settle().top();
        assertEquals("9.9.9.9", ((TextView) detail.findViewById(R.id.dns1_text_view)).getText().toString());
        assertEquals(detail.getString(R.string.description_quad9), ((TextView) detail.findViewById(R.id.description)).getText().toString());
        // Built-in servers cannot be deleted, so the delete item is hidden for them.
        assertFalse(menuItem(detail, R.id.action_delete).isVisible());
        detail.findViewById(R.id.read_more_button).performClick();
        Intent web = phone.settle().outside.get(0).intent;
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(detail.getString(R.string.website_quad9), web.getDataString());
    }

    @Test
    public void deletesRegisteredServer() {
        Activity detail = registerHome();
        // A registered server has no website button, and its delete item is enabled.
        assertFalse(shown(detail.findViewById(R.id.read_more_button)));
        assertTrue(menuItem(detail, R.id.action_delete).isEnabled());
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        phone.settle();
        assertEquals(detail.getString(R.string.unregister_warning), dialogTitle());
        // Deleting has to be confirmed in a dialog, and it returns to the server list.
        press(DialogInterface.BUTTON_POSITIVE);
        Activity main = phone.settle().top();
        assertTrue(main instanceof ServerListActivity);
        assertFalse(serverNames(main).contains("Home"));
    }

    @Test
    public void resetRestoresDefaultServers() {
        registerHome().finish();
        Activity main = phone.settle().top();
        assertEquals(5, serverNames(main).size());
        new SharedPropertiesAppExclusionRepository(main).setExcludedApps(Arrays.asList("org.example.browser"));
        chooseInDrawer(main, R.id.reset_database);
        phone.settle();
        // The title and snackbar are matched against fixed English text rather than string
        // resources.
        assertEquals("Reset the database?", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        phone.settle();
        assertEquals(Arrays.asList("Google", "Cloudflare", "OpenDNS", "Quad9"), serverNames(main));
        assertEquals("Database reset successfully", snackbar(main));
        // Reset clears the app exclusions as well as the servers.
        assertTrue(new SharedPropertiesAppExclusionRepository(main).getExcludedApps().isEmpty());
    }

    @Test
    public void disclaimerShowsUntilUnderstood() {
        Activity main = phone.start().top();
        assertEquals(main.getString(R.string.trademark_disclaimer), dialogTitle());
        dialog().dismiss();
        main.recreate();
        phone.settle();
        // Dismissing the dialog without a button does not stop it, so it shows again when the
        // activity is recreated.
        assertNotNull(dialog());
        press(DialogInterface.BUTTON_NEGATIVE);
        new Phone().start();
        // The negative button is stored, so even a new Phone shows no disclaimer.
        assertNull(dialog());
    }
}
