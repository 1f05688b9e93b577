/*
 * Bundles the six collaborators handed to the constructor into public final fields, so each is set
 * once and never reassigned. The constructor checks nothing, so any argument, null included, is
 * stored exactly as given.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * The service that ServiceFactory builds from its six parts.
 */
public class ServiceImpl {
    public final Context context;
    public final Executor executor;
    public final ClockSource clock;
    public final KeyedStore<StoreKey, StoreEntry> store;
    public final ServiceConfig config;
    public final ServiceOperation operation;

    public ServiceImpl(Context context, Executor executor, ClockSource clock,
            KeyedStore<StoreKey, StoreEntry> store, ServiceConfig config, ServiceOperation operation) {
        this.context = context;
        this.executor = executor;
        this.clock = clock;
        this.store = store;
        this.config = config;
        this.operation = operation;
    }
}
