/*
 * Immutable pair of an app id and a UserProperty; nothing here checks either for null.
 */
package measurement;

/**
 * A user property to set (or, with a null value, clear) for an app.
 */
public final class PropertyRequest {
    public final String appId;
    public final UserProperty property;

    public PropertyRequest(String appId, UserProperty property) {
        this.appId = appId;
        this.property = property;
    }
}
