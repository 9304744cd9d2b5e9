/*
 * Builds a map from KeyValuePairs, keeping their order. A later pair with the same key replaces
 * the earlier value.
 */
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import tuples.KeyValuePair;

public final class MapBuilderKt {
    public static Map mapOf(KeyValuePair[] pairs) {
        Map map = new LinkedHashMap(pairs.length);
        for (KeyValuePair pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
