/*
 * Supplies one shared instance that stands for an empty work context.
 */
package contexts;

/**
 * The context of work that runs with no context elements.
 */
public enum EmptyContext {
    INSTANCE
}
