package com.runner.org.friend.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped under the key KeySort gives each of them. A group is made by the first value of
 * its key; the groups keep the order that sortKeyComparator sets.
 */
public class HashList<K, V> {

    private KeySort<K, V> keySort;
    private List<K> keyArr = new ArrayList<K>();
    private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

    public HashList(KeySort<K, V> keySort) {
        this.keySort = keySort;
    }

    public void add(V v) {
        K key = keySort.getKey(v);
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
            keyArr.add(key);
        }
        list.add(v);
    }

    public void sortKeyComparator(Comparator<K> comparator) {
        Collections.sort(keyArr, comparator);
    }

    public V getValueIndex(int group, int child) {
        return getValueListIndex(group).get(child);
    }

    public List<V> getValueListIndex(int group) {
        return map.get(keyArr.get(group));
    }

    /** The number of groups. */
    public int size() {
        return keyArr.size();
    }
}
