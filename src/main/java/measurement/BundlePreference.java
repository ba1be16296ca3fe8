/*
 * Reads a SharedPreferences string back as a Bundle of string values.
 */
package measurement;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

/** String values kept as a URL query: name=value&... */
public final class BundlePreference {
    private final SharedPreferences preferences;
    private final String key;

    BundlePreference(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public Bundle read() {
        Bundle bundle = new Bundle();
        // The leading ? makes the stored string parse as a query, and a missing key gives an empty
        // bundle. Example: "a=1&b=x%20y" reads as a="1" and b="x y"; a repeated name keeps its
        // first value.
        Uri query = Uri.parse("?" + preferences.getString(key, ""));
        for (String name : query.getQueryParameterNames()) {
            bundle.putString(name, query.getQueryParameter(name));
        }
        return bundle;
    }
}
