/*
 * Provider that builds a new ObjectImpl on each get call; getInstance comes from
 * ObjectFactoryHolder.
 */
package unnamed;

public final class ObjectFactory implements Provider {
  @Override
  public final Object get() {
    return new ObjectImpl();
  }
  
  public static ObjectFactory getInstance() {
    return ObjectFactoryHolder.getInstance();
  }
}
