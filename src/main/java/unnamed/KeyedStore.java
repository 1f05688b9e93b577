package unnamed;

import java.util.HashMap;

/**
 * Values kept under their keys.
 */
public class KeyedStore<K, V> extends HashMap<K, V> {
}
