/*
 * Defines consent statuses whose ordinals are the stored digits; of matches only the exact
 * lowercase strings.
 */
package measurement;

public enum ConsentStatus {
    UNINITIALIZED,
    GRANTED,
    DENIED;

    static ConsentStatus of(String value) {
        return "granted".equals(value) ? GRANTED : "denied".equals(value) ? DENIED : UNINITIALIZED;
    }
}
