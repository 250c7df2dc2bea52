// Stand-in for RxAppState's AppState: whether the app has a started activity.
package com.jenzz.appstate;

public enum AppState {
    FOREGROUND, BACKGROUND
}
