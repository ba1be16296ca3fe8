/*
 * Gives each part of the measurement runtime a fixed reference to the object that owns it.
 */
package component;

/**
 * Base of the measurement runtime's parts: each knows the object that owns it.
 */
public abstract class Component {
    public final Object owner;

    protected Component(Object owner) {
        this.owner = owner;
    }
}
