package com.zenribex.airdiskhdd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.airdiskhdd.ui.WelcomeActivity;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * AppRun for the remote-access and update jobs: opens every screen the app starts (MainActivity
 * is singleTask: it gets the new intent), types the device password where it is asked, keeps the
 * intents meant for other apps, and closes the screens after a test.
 */
public final class RemoteRun {
    public static final List<Intent> OUTSIDE = new ArrayList<>();
    public static Activity screen;
    public static MainActivity main;
    public static String password = "";

    private RemoteRun() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Before a test: ButterKnife's click guard may still be down from the last one. */
    public static void start() {
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    /** After a test: closes its screens, last first. */
    public static void close() {
        AppRun.closeAll();
        OUTSIDE.clear();
        main = null;
        screen = null;
        System.clearProperty("qrcode.frame");
    }

    /** Starts the app from the launcher and waits for its main screen. */
    public static MainActivity launch() {
        main = null;
        open(new Intent(app(), WelcomeActivity.class));
        assertTrue(await(() -> main != null, 10000));
        return main;
    }

    /** Starts the app on the device's Wi-Fi and waits until it shows the device's files. */
    public static MainActivity connectOnWifi() {
        AppRun.phoneOnWifi(standin.device.AirDisk.get().name());
        MainActivity m = launch();
        assertTrue(await(() -> !m.checkViewIsShow() && BaseValue.Host.length() > 0, 40000));
        return m;
    }

    /** Runs the app until cond holds or ms pass, opening the screens it starts. */
    public static boolean await(BooleanSupplier cond, long ms) {
        return AppRun.until(() -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app().getPackageName())) {
                    OUTSIDE.add(i);
                } else {
                    open(i);
                }
            }
            return cond.getAsBoolean();
        }, ms);
    }

    /** The screen of class cls opened last, or null. */
    public static <T extends Activity> T last(Class<T> cls) {
        for (int i = AppRun.OPENED.size() - 1; i >= 0; i--) {
            if (cls.isInstance(AppRun.OPENED.get(i).get())) {
                return cls.cast(AppRun.OPENED.get(i).get());
            }
        }
        return null;
    }

    private static void open(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (main != null && name.equals(MainActivity.class.getName())) {
            for (ActivityController<? extends Activity> c : AppRun.OPENED) {
                if (c.get() == main) {
                    c.newIntent(intent);
                }
            }
            screen = main;
            return;
        }
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), intent).setup();
            AppRun.OPENED.add(c);
            screen = c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (screen instanceof MainActivity) {
            main = (MainActivity) screen;
        } else if (screen instanceof GlobalPasswordDialog) {
            ((EditText) screen.findViewById(R.id.gpd_password)).setText(password);
            screen.findViewById(R.id.gpd_ok).performClick();
        }
    }

    /** The phone leaves Wi-Fi for mobile data, and Android broadcasts it. */
    public static void phoneOnMobileData() {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(mobile);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(app().getSystemService(WifiManager.class).getConnectionInfo()).setSSID("<unknown ssid>");
        app().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        AppRun.run(100);
    }

    /** A PNG file showing text as a QR code, as a camera or a photo would. */
    public static String qrImage(String text) throws Exception {
        int size = 360;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = m.get(i % size, i / size) ? Color.BLACK : Color.WHITE;
        }
        File f = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** The texts a view shows. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.isShown() && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** A view of the side menu. */
    public static View menu(int id) {
        return main.getSupportFragmentManager().findFragmentByTag("menu").getView().findViewById(id);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
