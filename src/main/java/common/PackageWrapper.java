/*
 * Wraps a Context to query the package manager about this app; isRestrictedApp is true only when
 * the app runs as an instant app.
 */
package common;

import android.content.Context;

public final class PackageWrapper {
    private final Context context;

    private PackageWrapper(Context context) {
        this.context = context;
    }

    public static PackageWrapper of(Context context) {
        return new PackageWrapper(context);
    }

    public boolean isRestrictedApp() {
        return context.getPackageManager().isInstantApp();
    }
}
