package com.zenribex.dmsdk;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App-wide event bus: every send reaches the subscribers present at that moment, each of which
 * buffers what it has not taken yet (a busy main thread must not lose or fail on events).
 */
public class RxBus {
    private static final RxBus sDefault = new RxBus();
    private final Subject<Object, Object> mBus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getDefault() {
        return sDefault;
    }

    public void send(Object event) {
        mBus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return mBus.onBackpressureBuffer();
    }
}
