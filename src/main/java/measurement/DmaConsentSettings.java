/*
 * Extends consent settings with ad user data consent, an ad personalization flag and an origin.
 * The serialized form is fixed at construction; EventManager stores it and parse reads it back.
 */
package measurement;

import android.os.Bundle;

import java.util.EnumMap;

/** serialized is "source:status digits"; parse reads it back. */
public final class DmaConsentSettings extends ConsentSettings {
    public final Boolean adPersonalization;
    public final String origin;
    public final String serialized;

    public DmaConsentSettings(EnumMap<ConsentType, ConsentStatus> statuses, int source, Boolean adPersonalization, String origin) {
        super(statuses, source);
        this.adPersonalization = adPersonalization;
        this.origin = origin;
        // Example: source 10 with AD_USER_DATA GRANTED gives "10:001".
        serialized = source + ":" + encode();
    }

    public DmaConsentSettings(int source, Boolean adUserData, Boolean adPersonalization, String origin) {
        // null, true and false give "000", "001" and "002": all three types are set, with the
        // first two UNINITIALIZED.
        this(decode(adUserData == null ? "000" : adUserData ? "001" : "002"), source, adPersonalization, origin);
    }

    public static DmaConsentSettings parse(String serialized) {
        if (serialized == null) {
            // With no stored value the source reads as 100 and all types as UNINITIALIZED, so any
            // source up to 100 takes precedence.
            return new DmaConsentSettings(100, null, null, null);
        }
        int colon = serialized.indexOf(':');
        // The text before the first colon is the source, so the string must contain a colon.
        // adPersonalization and origin are not stored and come back null.
        return new DmaConsentSettings(decode(serialized.substring(colon + 1)), Integer.parseInt(serialized.substring(0, colon)), null, null);
    }

    public static DmaConsentSettings fromBundle(int source, Bundle bundle) {
        return new DmaConsentSettings(read(bundle, ConsentType.AD_USER_DATA), source, personalizationFromBundle(bundle), null);
    }

    public static Boolean personalizationFromBundle(Bundle bundle) {
        ConsentStatus status = ConsentStatus.of(bundle.getString("ad_personalization"));
        // "granted" gives true, "denied" gives false, and anything else gives null.
        return status == ConsentStatus.UNINITIALIZED ? null : status == ConsentStatus.GRANTED;
    }

    @Override
    public String toString() {
        return serialized + ", adPersonalization=" + adPersonalization + ", origin=" + origin;
    }
}
