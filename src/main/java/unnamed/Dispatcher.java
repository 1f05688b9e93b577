/*
 * Hands out one dispatcher per owner. The map holds owners weakly, so an owner no longer used
 * elsewhere loses its entry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One dispatcher per owner, holding the callbacks registered with it.
 */
public final class Dispatcher {
    private static final Map<Object, Dispatcher> instances = new WeakHashMap<>();
    public final List<Callback> callbacks = new ArrayList<>();

    public static synchronized Dispatcher getInstance(Object owner) {
        return instances.computeIfAbsent(owner, key -> new Dispatcher());
    }

    public synchronized void registerCallback(Callback callback) {
        // A callback added twice is held twice.
        callbacks.add(callback);
    }
}
