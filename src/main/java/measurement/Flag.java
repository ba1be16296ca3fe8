/*
 * Holds one typed setting whose value can be set per app id or for every app through a shared map,
 * falling back to a fixed default.
 */
package measurement;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The app's override, else the global one (key null), else the default. */
public final class Flag<V> {
    public final Map<String, V> overrides = Collections.synchronizedMap(new HashMap<>());
    private final V defaultValue;

    Flag(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    public V get(String appId) {
        // containsKey decides, not a null check, so an app entry mapped to null returns null
        // instead of falling through to the global entry.
        return overrides.containsKey(appId) ? overrides.get(appId) : overrides.getOrDefault(null, defaultValue);
    }
}
