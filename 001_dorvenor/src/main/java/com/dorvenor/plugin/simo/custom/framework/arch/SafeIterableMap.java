/*
 * Keeps key-value pairs in a doubly linked chain in insertion order, and finds a key by walking
 * from the head and comparing with equals. putIfAbsent and remove both locate entries through get,
 * while put appends at the tail without looking for the key, so a key stays unique only when
 * callers insert through putIfAbsent. iterator walks a list built before the walk starts, so an
 * entry removed during the walk is still visited and one added during it is not.
 */
package com.dorvenor.plugin.simo.custom.framework.arch;

import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A linked map kept in insertion order whose iteration works on a copy of the entries, so
 * entries can be added or removed while it is being walked.
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {

    /**
     * Head of the chain; both it and mEnd are null exactly when the map is empty.
     */
    private Entry<K, V> mStart;

    /**
     * Tail of the chain, where put links each new entry.
     */
    private Entry<K, V> mEnd;

    protected Entry<K, V> get(K k) {
        Entry<K, V> current = mStart;
        // Linear scan, so each lookup costs up to one equals call per entry; a missing key gives
        // null.
        while (current != null && !current.mKey.equals(k)) {
            current = current.mNext;
        }
        return current;
    }

    /**
     * Does not check for an existing key, so calling it directly can leave two entries with the
     * same key, and get will then find the older one.
     */
    protected Entry<K, V> put(@NonNull K key, @NonNull V v) {
        Entry<K, V> newEntry = new Entry<>(key, v);
        if (mEnd == null) {
            mStart = newEntry;
        } else {
            mEnd.mNext = newEntry;
            newEntry.mPrevious = mEnd;
        }
        mEnd = newEntry;
        return newEntry;
    }

    /**
     * Returns the value already stored and leaves it as it is; a null result means the pair was
     * just appended.
     */
    public V putIfAbsent(@NonNull K key, @NonNull V v) {
        Entry<K, V> entry = get(key);
        if (entry != null) {
            return entry.mValue;
        }
        put(key, v);
        return null;
    }

    /**
     * Unlinks the entry by joining its neighbours, moving mStart or mEnd when it was the first or
     * last; an unknown key gives null and changes nothing.
     */
    public V remove(@NonNull K key) {
        Entry<K, V> toRemove = get(key);
        if (toRemove == null) {
            return null;
        }
        if (toRemove.mPrevious != null) {
            toRemove.mPrevious.mNext = toRemove.mNext;
        } else {
            mStart = toRemove.mNext;
        }
        if (toRemove.mNext != null) {
            toRemove.mNext.mPrevious = toRemove.mPrevious;
        } else {
            mEnd = toRemove.mPrevious;
        }
        return toRemove.mValue;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        List<Map.Entry<K, V>> entries = new ArrayList<>();
        for (Entry<K, V> current = mStart; current != null; current = current.mNext) {
            entries.add(current);
        }
        return entries.iterator();
    }

    /**
     * Links are package-visible so the map can splice them; key and value are final, so setValue
     * below always throws.
     */
    static class Entry<K, V> implements Map.Entry<K, V> {
        final K mKey;
        final V mValue;
        Entry<K, V> mNext;
        Entry<K, V> mPrevious;

        Entry(K key, V value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public K getKey() {
            return mKey;
        }

        @Override
        public V getValue() {
            return mValue;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException();
        }
    }
}
