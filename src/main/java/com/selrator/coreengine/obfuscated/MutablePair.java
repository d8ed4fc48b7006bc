/*
 * Holds two values of independent types that callers read and reassign directly; the constructor
 * only assigns them.
 */
package com.selrator.coreengine.obfuscated;

/**
 * The fields are public and mutable. There is no equals or hashCode, so two pairs compare by
 * identity.
 */
public class MutablePair<T, V> {
    public MutablePair(T first, V second) {
        this.first = first;
        this.second = second;
    }

    public T first;
    public V second;
}
