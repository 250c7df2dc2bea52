/*
 * Views implement newP, returning an instance of their type parameter.
 */
package com.zenribex.airdiskhdd;

public interface BaseView<T> {
    T newP();
}
