/*
 * One node of a singly linked list; next is null at the end, and value may be null.
 */
package measurement;

/**
 * One entry of a strings.ToStringBuilder's list. Kind 1 is an unnamed value; the second
 * argument is unused.
 */
public final class ValueHolder {
    public final int kind;
    public Object value;
    public ValueHolder next;

    public ValueHolder(int kind, int unused) {
        this.kind = kind;
    }
}
