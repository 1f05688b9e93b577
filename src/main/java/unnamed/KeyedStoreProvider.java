/*
 * The store is made with the provider, so every get() returns that same map.
 */
package unnamed;

/**
 * Hands out one store for all its callers.
 */
public final class KeyedStoreProvider implements InstanceProvider<KeyedStore<StoreKey, StoreEntry>> {
    private final KeyedStore<StoreKey, StoreEntry> store = new KeyedStore<>();

    @Override
    public KeyedStore<StoreKey, StoreEntry> get() {
        return store;
    }
}
