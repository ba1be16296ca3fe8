/*
 * Reports whether Play services can be used by probing the package manager and checking against a
 * minimum version code.
 */
package gms

import android.content.Context
import android.content.pm.PackageManager

/** Checks whether Google Play services can be used on this device. */
class Checker {
    /** 0 if usable; 18 being installed, 1 missing, 2 older than [minimum], 3 disabled. */
    fun checkAvailability(context: Context?, minimum: Int): Int {
        val packageManager = context!!.packageManager
        // A running install session is checked first, so an update in progress reports 18 even
        // when a version is already installed.
        if (packageManager.packageInstaller.allSessions.any { it.appPackageName == "com.google.android.gms" }) return 18
        val info = try {
            packageManager.getPackageInfo("com.google.android.gms", 0)
        } catch (e: PackageManager.NameNotFoundException) {
            return 1
        }
        return when {
            // Example: version code 11900000 with minimum 12000000 gives 2; a null context throws
            // at the !! above.
            info.longVersionCode < minimum -> 2
            !info.applicationInfo!!.enabled -> 3
            else -> 0
        }
    }
}

object Versions {
    /** The oldest Play services version code the app works with. */
    const val minimum = 12000000
}
