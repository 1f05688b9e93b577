/*
 * Creates a new ServiceImpl on each get() call, taking one value from each of six providers that
 * are stored once at construction.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ServiceFactory implements InstanceFactory {
    public final InstanceProvider<Context> contextProvider;
    public final InstanceProvider<Executor> executorProvider;
    public final InstanceProvider<ClockSource> clockProvider;
    public final InstanceProvider<KeyedStore<StoreKey, StoreEntry>> storeProvider;
    public final InstanceProvider<ServiceConfig> configProvider;
    public final InstanceProvider<ServiceOperation> opProvider;

    /**
     * Stores the providers without any checks, so a null provider fails with NullPointerException
     * only when get() reaches it.
     */
    public ServiceFactory(InstanceProvider<Context> contextProvider,
                          InstanceProvider<Executor> executorProvider,
                          InstanceProvider<ClockSource> clockProvider,
                          InstanceProvider<KeyedStore<StoreKey, StoreEntry>> storeProvider,
                          InstanceProvider<ServiceConfig> configProvider,
                          InstanceProvider<ServiceOperation> opProvider) {
         this.contextProvider = contextProvider;
         this.executorProvider = executorProvider;
         this.clockProvider = clockProvider;
         this.storeProvider = storeProvider;
         this.configProvider = configProvider;
         this.opProvider = opProvider;
    }

    @Override
    public final Object get() {
        // Arguments are evaluated left to right, so the providers are queried in order from
        // context through operation. If one throws, the later ones are not called and no
        // ServiceImpl is built.
        return new ServiceImpl(
                contextProvider.get(),
                executorProvider.get(),
                clockProvider.get(),
                storeProvider.get(),
                configProvider.get(),
                opProvider.get());
    }
}
