// Stand-in for HelloDaemon's AbsWorkService: a started service that sets up its work once, then takes
// each start's request unless told to stop; the daemon restarts it every DaemonEnv interval.
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

/**
 * A stop request stops the work, cancels the wake-up timer and returns START_NOT_STICKY. Any other
 * start launches the work if it is not running, runs prepareStage, and once DaemonEnv is
 * initialised creates one shared interval timer that restarts the configured service. This differs
 * from HelloDaemon, which keeps the service alive through separate watchdog scheduling.
 */
public abstract class AbsWorkService extends Service {
    static Subscription sWakeUpSubscription;

    public abstract Boolean shouldStopService(Intent intent, int flags, int startId);

    public abstract void prepareStage(Intent intent, int flags, int startId);

    public abstract void startWork(Intent intent, int flags, int startId);

    public abstract void stopWork(Intent intent, int flags, int startId);

    public abstract Boolean isWorkRunning(Intent intent, int flags, int startId);

    public abstract IBinder onBind(Intent intent, Void alwaysNull);

    public abstract void onServiceKilled(Intent rootIntent);

    public static void cancelJobAlarmSub() {
        if (sWakeUpSubscription != null) {
            sWakeUpSubscription.unsubscribe();
            sWakeUpSubscription = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Boolean shouldStop = shouldStopService(intent, flags, startId);
        if (shouldStop != null && shouldStop) {
            stopWork(intent, flags, startId);
            cancelJobAlarmSub();
            return START_NOT_STICKY;
        }
        Boolean running = isWorkRunning(intent, flags, startId);
        if (running == null || !running) {
            startWork(intent, flags, startId);
        }
        prepareStage(intent, flags, startId);
        if (DaemonEnv.sInitialized && sWakeUpSubscription == null) {
            final Class<? extends AbsWorkService> cls = DaemonEnv.sServiceClass;
            sWakeUpSubscription = Observable.interval(DaemonEnv.sWakeUpInterval, TimeUnit.MILLISECONDS)
                    .subscribe(tick -> DaemonEnv.sApp.startService(new Intent(DaemonEnv.sApp, cls)));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return onBind(intent, null);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        onServiceKilled(rootIntent);
    }

    @Override
    public void onDestroy() {
        onServiceKilled(null);
        super.onDestroy();
    }
}
