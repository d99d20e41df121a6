/*
 * Adds a HashMap index from each key to its linked entry on top of SafeIterableMap, so get,
 * contains and ceil answer from the hash index.
 */
package com.dorvenor.plugin.simo.custom.framework.arch;

import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class FastSafeIterableMap<K, V> extends SafeIterableMap<K, V> {

    private HashMap<K, Entry<K, V>> mHashMap = new HashMap<>();

    @Override
    protected Entry<K, V> get(K k) {
        return this.mHashMap.get(k);
    }

    @Override
    public V putIfAbsent(@NonNull K key, @NonNull V v) {
        Entry<K, V> current = get(key);
        if (current != null) {
            return current.mValue;
        }
        // The entry created by the base put is stored in the index, so both structures refer to
        // the same entry.
        mHashMap.put(key, put(key, v));
        return null;
    }

    @Override
    public V remove(@NonNull K key) {
        // The base list is updated first, and then the index entry is dropped so that contains
        // stops reporting the key.
        V removed = super.remove(key);
        mHashMap.remove(key);
        return removed;
    }

    public boolean contains(K k) {
        return mHashMap.containsKey(k);
    }

    public Map.Entry<K, V> ceil(K k) {
        if (contains(k)) {
            // Returns the entry held in the mPrevious link of k's entry, and null when k is
            // absent.
            return mHashMap.get(k).mPrevious;
        }
        return null;
    }

}
