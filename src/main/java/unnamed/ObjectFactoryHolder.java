/*
 * Supplies one shared ObjectFactory, created when this class is initialized.
 */
package unnamed;

public final class ObjectFactoryHolder {
    private static final ObjectFactory INSTANCE = new ObjectFactory();

    public static ObjectFactory getInstance() {
        return INSTANCE;
    }
}
