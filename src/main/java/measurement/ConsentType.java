/*
 * Lists consent types; their order sets each type's digit position in stored consent strings.
 */
package measurement;

public enum ConsentType {
    ANALYTICS_STORAGE,
    AD_STORAGE,
    AD_USER_DATA
}
