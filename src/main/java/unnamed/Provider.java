/*
 * Adds nothing to InstanceProvider; it only gives that interface another name.
 */
package unnamed;

public interface Provider<T> extends InstanceProvider<T> {
}
