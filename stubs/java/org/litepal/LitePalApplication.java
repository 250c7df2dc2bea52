// Stand-in for LitePal's LitePalApplication: keeps the application context LitePal works with.
package org.litepal;

import android.content.Context;

public class LitePalApplication {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
