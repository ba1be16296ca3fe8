/*
 * Holds consent statuses by type together with the source that set them. Converts them to and from
 * bundles and a digit string for storage. EventManager merges these settings, compares sources
 * with hasPrecedence and stores encode's output.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Locale;

/** Statuses by type (a missing type is UNINITIALIZED) and the source that set them. */
public class ConsentSettings {
    public final EnumMap<ConsentType, ConsentStatus> statuses;
    public final int source;

    public ConsentSettings(EnumMap<ConsentType, ConsentStatus> statuses, int source) {
        this.statuses = statuses;
        this.source = source;
    }

    public ConsentSettings(int source) {
        this(new EnumMap<>(ConsentType.class), source);
    }

    /** The smaller source number wins; equal ones replace each other. */
    public static boolean hasPrecedence(int source, int storedSource) {
        // Example: source 20 against stored 30 is true; 30 against stored 20 is false.
        return source <= storedSource;
    }

    public static ConsentSettings fromBundle(int source, Bundle bundle) {
        return new ConsentSettings(read(bundle, ConsentType.ANALYTICS_STORAGE, ConsentType.AD_STORAGE), source);
    }

    public boolean isGranted(ConsentType type) {
        // Only DENIED gives false; a missing or UNINITIALIZED type counts as granted.
        return statuses.get(type) != ConsentStatus.DENIED;
    }

    static EnumMap<ConsentType, ConsentStatus> read(Bundle bundle, ConsentType... types) {
        EnumMap<ConsentType, ConsentStatus> read = new EnumMap<>(ConsentType.class);
        for (ConsentType type : types) {
            // Keys are the lowercase type names, such as "ad_storage". Every listed type gets an
            // entry, UNINITIALIZED when its key is absent.
            read.put(type, ConsentStatus.of(bundle.getString(type.name().toLowerCase(Locale.ROOT))));
        }
        return read;
    }

    /** One digit per type: its status's ordinal. */
    String encode() {
        StringBuilder digits = new StringBuilder();
        for (ConsentType type : ConsentType.values()) {
            // Example: ANALYTICS_STORAGE GRANTED, AD_STORAGE DENIED and AD_USER_DATA missing give
            // "120".
            digits.append(statuses.getOrDefault(type, ConsentStatus.UNINITIALIZED).ordinal());
        }
        return digits.toString();
    }

    static EnumMap<ConsentType, ConsentStatus> decode(String digits) {
        EnumMap<ConsentType, ConsentStatus> statuses = new EnumMap<>(ConsentType.class);
        for (int type = 0; digits != null && type < digits.length(); type++) {
            // Character i sets the type with ordinal i. A null or empty string gives an empty map.
            // Only the digits 0 to 2, in up to three places, map to a status.
            statuses.put(ConsentType.values()[type], ConsentStatus.values()[digits.charAt(type) - '0']);
        }
        return statuses;
    }
}
