/*
 * Value type of the KeyedStore held by ServiceImpl; it has no fields.
 */
package unnamed;

public class StoreEntry {
}
