/*
 * Persists the set of excluded app package names as one JSON document in private shared
 * preferences. Each public operation loads the whole document, changes its exclusions map in
 * memory and writes it back, so every call is a full read-modify-write. The constructor seeds an
 * empty document when the key is missing, so later loads find a stored value.
 */
package com.welvetix.dns.port.adapter.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.welvetix.dns.domain.model.ExcludedAppsRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedPropertiesAppExclusionRepository implements ExcludedAppsRepository {

    /**
     * The SerializedName annotations on Database fix its JSON keys, so this naming policy does not
     * change them.
     */
    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private final SharedPreferences preferences;

    public SharedPropertiesAppExclusionRepository(Context context) {
        preferences = context.getSharedPreferences("com.welvetix.dns", Context.MODE_PRIVATE);
        if(!hasDatabase()) {
            resetDatabase();
        }
    }

    @Override
    public List<String> getExcludedApps() {
        final Database database = loadDatabase();
        return new ArrayList<>(database.exclusions.keySet());
    }

    @Override
    public void setExcludedApps(final List<String> excludedApps) {
        final Database database = loadDatabase();
        // Adds to the existing exclusions rather than replacing them. A package that is already
        // present stays mapped to true.
        for(final String packageName : excludedApps) {
            database.exclusions.put(packageName, true);
        }
        saveDatabase(database);
    }

    @Override
    public void clear() {
        resetDatabase();
    }

    @Override
    public void removeExcludedApps(final List<String> excludedApps) {
        final Database database = loadDatabase();
        for(final String packageName : excludedApps) {
            database.exclusions.remove(packageName);
        }
        saveDatabase(database);
    }

    private void saveDatabase(final Database newValue) {
        saveJson(gson.toJson(newValue));
    }

    private void saveJson(final String newValue) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following load sees the new value.
        preferences.edit().putString("app_exclusion_db", newValue).apply();
    }

    private Database loadDatabase() {
        final String value = preferences.getString("app_exclusion_db", null);
        return gson.fromJson(value, Database.class);
    }

    private boolean hasDatabase() {
        return preferences.contains("app_exclusion_db");
    }

    private void resetDatabase() {
        saveDatabase(new Database());
    }

    /**
     * The exclusions map is used as a set: only its keys are read, and every stored value is true.
     */
    private class Database {
        @Keep
        @SerializedName(value = "version")
        public int version = 1;

        @Keep
        @SerializedName(value = "exclusions")
        final Map<String, Boolean> exclusions = new HashMap<>();

    }

}
