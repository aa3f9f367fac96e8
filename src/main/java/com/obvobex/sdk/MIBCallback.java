/*
 * Generic one-method callback, used below to deliver request responses and errors.
 */
package com.obvobex.sdk;

public abstract class MIBCallback<T> {
    public abstract void onResult(T result);
}
