/*
 * Holds one owner object, fixed at construction and exposed as a public final field.
 */
package unnamed;

/**
 * The owner that a TaskRunnable registers its callback with.
 */
public final class Target {
    public final Object owner;

    public Target(Object owner) {
        this.owner = owner;
    }
}
