/*
 * Generic callback interface that passes one value of caller-chosen type T to its implementer.
 */
package com.bridatec.karate_tdk.volleynetwork;

public interface HttpListener<T> {
    public abstract void onHttpRespones(T t);
}
