/*
 * Declares the shared settings with their defaults. Code can change any of them at run time, per
 * app or for all apps, through that Flag's override map, and MeasurementConfig.isEnabled reads the
 * boolean ones.
 */
package measurement;

public final class Flags {
    public static final Flag<Boolean> CLIENT_UPLOAD = new Flag<>(false);
    public static final Flag<Boolean> TRIGGER_URIS = new Flag<>(true);
    public static final Flag<Boolean> IGNORE_ADMOB_APP_ID = new Flag<>(false);
    public static final Flag<Boolean> RECONNECT_ON_ERROR = new Flag<>(true);
    public static final Flag<Long> CLIENT_UPLOAD_DELAY = new Flag<>(5000L);
    public static final Flag<Long> RECONNECT_DELAY = new Flag<>(5000L);
    public static final Flag<Long> TRIGGER_URI_MAX_AGE = new Flag<>(1209600000L);
    public static final Flag<Integer> TRIGGER_BOOT_DELAY = new Flag<>(90);
}
