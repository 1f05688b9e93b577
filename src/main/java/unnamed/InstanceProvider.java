/*
 * Returns an instance of T each time get() is called.
 */
package unnamed;

public interface InstanceProvider<T> {
    T get();
}
