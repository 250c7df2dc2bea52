/*
 * Presenter base that holds its view from start until stop; getV throws IllegalStateException
 * outside that span.
 */
package com.zenribex.airdiskhdd;

public abstract class BasePresenter<T extends BaseView> {

    T view;

    public void start(T v) {
        this.view = v;
    }

    public void stop() {
        view = null;
    }

    protected T getV() {
        if (view == null) {
            throw new IllegalStateException("v can not be null");
        }
        return view;
    }
}
