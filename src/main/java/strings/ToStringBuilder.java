/*
 * Renders a class name followed by the values of a linked list of holders, in braces.
 */
package strings;

import measurement.ValueHolder;

/**
 * Builds "className{v1, v2}" from a linked list of value holders; tail is the last holder.
 */
public final class ToStringBuilder {
    public final String className;
    /**
     * A sentinel whose value is never printed. toString starts at head.next, so with nothing after
     * the sentinel the text is just className{}.
     */
    public final ValueHolder head = new ValueHolder(1, 0);
    public ValueHolder tail = head;

    public ToStringBuilder(String className, int options) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(className).append('{');
        String separator = "";
        // For example, the values a and then null give Name{a, null}. The separator is empty only
        // before the first value.
        for (ValueHolder holder = head.next; holder != null; holder = holder.next) {
            text.append(separator).append(holder.value);
            separator = ", ";
        }
        return text.append('}').toString();
    }
}
