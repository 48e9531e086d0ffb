/*
 * Stores the list of DNS servers as a JSON array under one key, in the same preferences file as
 * the exclusion data. On first use, or when the schema version marker is absent, the list is
 * seeded from a bundled raw resource. Every lookup or change parses the whole array again, and
 * each change writes the edited list back. Servers are therefore identified across calls by id,
 * not by position.
 */
package com.welvetix.dns.port.adapter.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welvetix.dns.domain.model.Server;
import com.welvetix.dns.domain.model.ServerNotFoundException;
import com.welvetix.dns.domain.model.ServerRepository;
import com.welvetix.dns.free.R;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class SharedPropertiesServerRepository implements ServerRepository {

    private final Context context;

    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private final SharedPreferences preferences;

    public SharedPropertiesServerRepository(final Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences("com.welvetix.dns", Context.MODE_PRIVATE);
        if(!hasDatabase()) {
            resetDatabase();
        }
    }

    /**
     * indexOf returns -1 for an unknown id, which becomes ServerNotFoundException here. Any other
     * index goes straight to List.get.
     */
    private Server getServerAt(final int index) {
        if(index < 0) {
            throw new ServerNotFoundException();
        }
        final List<Server> servers = getServers();
        return servers.get(index);
    }

    private void saveJson(final String newValue) {
        preferences.edit().putString("dns_server_db", newValue).apply();
    }

    private int indexOf(final UUID id) {
        final List<Server> servers = getServers();
        for(int i = 0; i < servers.size(); i++) {
            if(servers.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void markSchemaVersion() {
        preferences.edit().putInt("schema_version", 1).apply();
    }

    /**
     * Both a version marker of at least 1 and the stored array must exist. If either is missing,
     * the constructor reseeds the data.
     */
    private boolean hasDatabase() {
        final int version = preferences.getInt("schema_version", 0);
        if(version < 1) {
            return false;
        }
        return preferences.getString("dns_server_db", null) != null;
    }

    private void resetDatabase() {
        // The version marker is written first. The raw resource is then copied verbatim as the
        // stored JSON, so it must be an array of Server objects in the format Gson reads with this
        // naming policy.
        markSchemaVersion();
        final InputStream inputStream = context.getResources().openRawResource(R.raw.default_servers);
        try {
            saveJson(IOUtils.toString(inputStream));
        } catch(final IOException e) {
            e.printStackTrace();
        }
        IOUtils.closeQuietly(inputStream);
    }

    @Override
    public Server findServer(final String dns1, final String dns2) {
        Log.d("ServerRepository", "findByDns(" + dns1 + ", " + dns2 + ")");
        for(final Server server : getServers()) {
            // Both addresses must match, ignoring case and in the same order. The first matching
            // server is returned.
            if(server.getDns1().equalsIgnoreCase(dns1) && server.getDns2().equalsIgnoreCase(dns2)) {
                return server;
            }
        }
        throw new ServerNotFoundException();
    }

    @Override
    public Server getServer(final UUID id) {
        return getServerAt(indexOf(id));
    }

    @Override
    public List<Server> getServers() {
        // The "[]" default gives an empty list when nothing is stored. The result is a fresh
        // mutable ArrayList, so callers and addServer/removeServer can edit it.
        final String json = preferences.getString("dns_server_db", "[]");
        Server[] servers = gson.fromJson(json, Server[].class);
        return new ArrayList<>(Arrays.asList(servers));
    }

    @Override
    public void addServer(Server server) {
        final List<Server> servers = getServers();
        // Works as an upsert: a server whose id is already stored replaces that entry in place and
        // keeps its position; otherwise it is appended to the end.
        final int index = indexOf(server.getId());
        if(index < 0) {
            servers.add(server);
        } else {
            servers.set(index, server);
        }
        final String json = gson.toJson(servers);
        saveJson(json);
    }

    @Override
    public void clearServers() {
        resetDatabase();
    }

    @Override
    public void removeServer(UUID id) {
        // Removing an unknown id changes nothing and writes nothing.
        final int index = indexOf(id);
        if(index < 0) {
            return;
        }
        final List<Server> servers = getServers();
        servers.remove(index);
        final String json = gson.toJson(servers);
        saveJson(json);
    }

}
