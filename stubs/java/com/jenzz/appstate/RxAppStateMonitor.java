// Stand-in for RxAppState (RxJava 1): emits FOREGROUND when the first activity starts and
// BACKGROUND when the last one stops.
package com.jenzz.appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import rx.Emitter;
import rx.Observable;

/**
 * Counts started activities per subscription, emitting FOREGROUND when the count leaves zero and
 * BACKGROUND when it returns to zero; the lifecycle callbacks are registered on subscribe,
 * unregistered when the subscription is cancelled, and events are buffered.
 */
public class RxAppStateMonitor {
    public static Observable<AppState> monitor(Application app) {
        return Observable.create(emitter -> {
            Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
                private int started;

                @Override
                public void onActivityStarted(Activity activity) {
                    if (started++ == 0) {
                        emitter.onNext(AppState.FOREGROUND);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    if (started > 0 && --started == 0) {
                        emitter.onNext(AppState.BACKGROUND);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
            app.registerActivityLifecycleCallbacks(callbacks);
            emitter.setCancellation(() -> app.unregisterActivityLifecycleCallbacks(callbacks));
        }, Emitter.BackpressureMode.BUFFER);
    }
}
