package unnamed;

/**
 * A provider that makes its instance on each get().
 */
public interface InstanceFactory<T> extends InstanceProvider<T> {
}
