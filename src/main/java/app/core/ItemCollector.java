/*
 * Contract for code that adds its items into a caller-supplied HashSet.
 */
package app.core;

import java.util.HashSet;

public interface ItemCollector {
    void collect(HashSet<Item> store);
}
