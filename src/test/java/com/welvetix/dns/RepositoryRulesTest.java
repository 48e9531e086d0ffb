/*
 * Checks the stores directly, without screens: server lookup by DNS pair and by id, storage by id
 * that persists across instances, merging and clearing of app exclusions, and the list of
 * installed apps. Both stores are built on the same Phone's app, so what one instance writes
 * another instance reads. A fresh store already holds the four default servers, which is why the
 * counts start at 4.
 */
package com.welvetix.dns;

import static org.junit.Assert.*;

import com.welvetix.dns.domain.model.App;
import com.welvetix.dns.domain.model.Server;
import com.welvetix.dns.domain.model.ServerNotFoundException;
import com.welvetix.dns.port.adapter.persistence.PackageManagerAppRepository;
import com.welvetix.dns.port.adapter.persistence.SharedPropertiesAppExclusionRepository;
import com.welvetix.dns.port.adapter.persistence.SharedPropertiesServerRepository;
import com.welvetix.dns.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The rules of the stores that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoryRulesTest {

    private final Phone phone = new Phone();
    private final SharedPropertiesServerRepository servers = new SharedPropertiesServerRepository(phone.app);

    @Test
    public void findServerMatchesThePairInOrderIgnoringCase() {
        servers.addServer(new Server("Home", "FE80::1", "fe80::2"));
        // The stored casing is not fixed by the test, so dns1 is lowercased before the comparison.
        assertEquals("fe80::1", servers.findServer("fe80::1", "FE80::2").getDns1().toLowerCase());
        try {
            // The pair has to match in order, so the swapped pair is not found.
            servers.findServer("fe80::2", "fe80::1");
            fail();
        } catch (ServerNotFoundException expected) {
        }
        try {
            // An unknown id throws ServerNotFoundException.
            servers.getServer(UUID.randomUUID());
            fail();
        } catch (ServerNotFoundException expected) {
        }
    }

    @Test
    public void serversAreStoredByIdAndKeptAcrossInstances() {
        Server home = new Server("Home", "192.0.2.1", "192.0.2.2");
        servers.addServer(home);
        // Adding the same server twice keeps one entry, because entries are stored by id; removing
        // an unknown id just passes.
        servers.addServer(home);
        servers.removeServer(UUID.randomUUID());
        SharedPropertiesServerRepository again = new SharedPropertiesServerRepository(phone.app);
        assertEquals(5, again.getServers().size());
        // 4 defaults + Home = 5, and the new server comes last, at index 4.
        assertEquals(home.getId(), again.getServers().get(4).getId());
        again.removeServer(home.getId());
        // The removal made through another instance shows in the first one, so each store reads
        // what is stored.
        assertEquals(4, servers.getServers().size());
    }

    @Test
    public void exclusionsMergeAndClearWithoutTouchingServers() {
        SharedPropertiesAppExclusionRepository exclusions = new SharedPropertiesAppExclusionRepository(phone.app);
        exclusions.setExcludedApps(Arrays.asList("a", "b"));
        exclusions.setExcludedApps(Arrays.asList("b", "c"));
        List<String> excluded = new ArrayList<>(new SharedPropertiesAppExclusionRepository(phone.app).getExcludedApps());
        excluded.sort(null);
        // Saving a second list adds to the first instead of replacing it: a, b then b, c gives a,
        // b, c.
        assertEquals(Arrays.asList("a", "b", "c"), excluded);
        exclusions.clear();
        assertTrue(exclusions.getExcludedApps().isEmpty());
        // Clearing the exclusions leaves the four default servers alone.
        assertEquals(4, servers.getServers().size());
    }

    @Test
    public void installedAppsAreLaunchableInternetAppsOnce() {
        phone.install("org.example.maps", "maps", true);
        // Installing the same package twice lists it once.
        phone.install("org.example.maps", "maps", true);
        phone.install("org.example.clock", "Clock", false);
        phone.install("org.example.atlas", "Atlas", true);
        List<String> names = new ArrayList<>();
        for (App app : new PackageManagerAppRepository(phone.app).getApps()) {
            names.add(app.getLabel());
        }
        // Clock, installed with false, is left out, and the rest are ordered without regard to
        // case, so Atlas comes before maps.
        assertEquals(Arrays.asList("Atlas", "maps"), names);
    }
}
