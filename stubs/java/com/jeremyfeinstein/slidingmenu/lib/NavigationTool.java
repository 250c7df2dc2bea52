// Stand-in for the NavigationTool helper shipped with the SlidingMenu module: real screen size and
// whether a navigation bar takes part of it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

public class NavigationTool {
    public static Point getRealScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static boolean NavigationBarIsExits(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        return real.y > usable.y || real.x > usable.x;
    }
}
