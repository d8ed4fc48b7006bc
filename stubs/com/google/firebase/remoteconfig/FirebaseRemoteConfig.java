// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served
// here. Keeps defaults, fetched and active values as the app's calls need: setConfigSettingsAsync,
// setDefaultsAsync, fetch, activate, getAll and getString. There is no Remote Config back end to
// reach, so fetch completes with a failure and leaves nothing new to activate; active values then
// fall back to the defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Kept but never read here, where the library's fetch() uses its minimum fetch interval.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                defaults.put(entry.getKey(), entry.getValue().toString());
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * The interval is ignored here; in the library it stands in for the settings' minimum fetch
     * interval for this one fetch.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forException(new IllegalStateException("No Remote Config back end is reachable"));
    }

    // Nothing is ever fetched (see fetch), so there is never a newer set to activate.
    public synchronized Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new TreeMap<>();
        for (String key : defaults.keySet()) {
            all.put(key, valueOf(key));
        }
        for (String key : active.keySet()) {
            all.put(key, valueOf(key));
        }
        return all;
    }

    public synchronized String getString(String key) {
        return valueOf(key).asString();
    }

    private FirebaseRemoteConfigValue valueOf(String key) {
        final String value = active.containsKey(key) ? active.get(key) : defaults.containsKey(key) ? defaults.get(key) : "";
        return new FirebaseRemoteConfigValue() {
            @Override
            public String asString() {
                return value;
            }
        };
    }
}
