/*
 * A name and a value, both fixed at construction, that setProperty stores as one row.
 */
package measurement;

public final class UserProperty {
    public final String name;
    private final Object value;

    public UserProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
