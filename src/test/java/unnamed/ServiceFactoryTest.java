/*
 * Checks that ServiceFactory builds a ServiceImpl holding the very store and operation objects its
 * supplier arguments return.
 */
package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceFactoryTest {

    @Test
    public void theServiceGetsTheStoreAndOperationItsProvidersHandIn() {
        KeyedStore<StoreKey, StoreEntry> store = new KeyedStore<>();
        ServiceOperation operation = new ServiceOperation();
        // Suppliers in order: the application, a Runnable::run that runs each task on the caller's
        // thread, null, the store, a new ServiceConfig, and the operation.
        ServiceFactory factory = new ServiceFactory(RuntimeEnvironment::getApplication, () -> Runnable::run,
                () -> null, () -> store, ServiceConfig::new, () -> operation);

        ServiceImpl service = (ServiceImpl) factory.get();

        assertSame(store, service.store);
        assertSame(operation, service.operation);
    }
}
