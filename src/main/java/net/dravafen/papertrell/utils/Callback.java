/*
 * One-method callback that carries a single result, such as the store's acknowledgement.
 */
package net.dravafen.papertrell.utils;

public interface Callback<T> {
    void invoke(T result);
}
