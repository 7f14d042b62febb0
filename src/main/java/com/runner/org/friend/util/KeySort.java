/*
 * Extracts a key of type K from a value of type V.
 */
package com.runner.org.friend.util;

public interface KeySort<K, V> {
    K getKey(V v);
}
