/*
 * Mutable holder whose public first and second fields are set freely.
 */
package app.util;

public final class Pair<K, V>
{
    public K first;
    public V second;

    public Pair()
    {
    }

    public Pair(K key, V value)
    {
        this.first = key;
        this.second = value;
    }
}
