/*
 * Robolectric UI tests of the app's remote-access flows, run against a simulated disk device and
 * its cloud: connecting a saved device over mobile data, restarting and deleting it from the
 * device list, reading the device's code from a gallery picture, the camera or typed input,
 * refusing bad codes, and approving a PC login by scanning. Each test gets a fresh RemoteRun
 * environment from setUp and closes it in tearDown. RemoteRun.screen follows the foreground
 * activity, and await polls a condition until a timeout in milliseconds. The camera is fed by
 * setting the qrcode.frame system property to a value from RemoteRun.qrImage.
 */
package com.zenribex.airdiskhdd.ui;

import static com.zenribex.airdiskhdd.RemoteRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.RemoteRun;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.view.passwordview.GridPasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.Cloud;
import standin.device.AirDisk;

/** Connecting over the internet, by the device's code, and PC login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteTest {
    /**
     * One password shared by the device (through a system property) and RemoteRun, so the restart
     * test can tell a right password from a wrong one.
     */
    private static final String PASSWORD = "pass1234";

    @BeforeClass
    public static void device() {
        // Set once for the class, before any test calls RemoteRun.start.
        System.setProperty("airdisk.device.password", PASSWORD);
        System.setProperty("airdisk.device.reboot.seconds", "2");
    }

    @Before
    public void setUp() {
        RemoteRun.start();
        // Assigned after start, and matches the password the device was given in device().
        RemoteRun.password = PASSWORD;
        // Granted up front so the scanner and the gallery picker do not stop at a permission
        // check.
        shadowOf(RemoteRun.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        RemoteRun.close();
    }

    private static String mac() {
        return AirDisk.get().mac;
    }

    private static String bc() {
        return Cloud.bcOf(AirDisk.get());
    }

    /**
     * True only once the device table holds an entry under the device's MAC and that entry's
     * bcCode equals the code Cloud gives this device. The null check guards the second lookup.
     */
    private static boolean savedWithCode() {
        return DMDeviceDB.getInstance().getDeviceBeanByMac(mac()) != null
                && bc().equals(DMDeviceDB.getInstance().getDeviceBeanByMac(mac()).bcCode);
    }

    /** A phone that never saw the device. */
    private static void forgetDevice() {
        // Removes both the device record and its saved password, so the device can only be found
        // again through its code.
        DMDeviceDB.getInstance().deleteDeviceBean(mac());
        DMDevicePasswordDB.getInstance().deleteDeviceBean(mac());
    }

    private static View connectView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("connect").getView();
    }

    /**
     * Counts as remote when the host is the loopback address and the device search screen is no
     * longer shown.
     */
    private static boolean remotelyConnected(MainActivity main) {
        return "127.0.0.1".equals(BaseValue.Host) && !main.checkViewIsShow();
    }

    /** Opens the scanner from the device search screen. */
    private static QRScanFragment openScanner(MainActivity main) {
        // The scan icon in the search screen's title bar opens QRScanActivity, whose fl_container
        // holds the scanner fragment.
        connectView(main).findViewById(R.id.iv_titlebar_scan).performClick();
        assertTrue(await(() -> RemoteRun.screen instanceof QRScanActivity, 5000));
        return (QRScanFragment) ((QRScanActivity) RemoteRun.screen).getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static QRScanConnectActivity deviceShown() {
        // Waits up to 15 s for the connect screen with its device info panel visible, which shows
        // the code was resolved to a device.
        assertTrue(await(() -> RemoteRun.screen instanceof QRScanConnectActivity
                && RemoteRun.screen.findViewById(R.id.rtly_device_info).getVisibility() == View.VISIBLE, 15000));
        return (QRScanConnectActivity) RemoteRun.screen;
    }

    @Test
    public void savedDeviceConnectsOverTheInternet() {
        // Connecting on Wi-Fi first saves the device with its code. After the switch to mobile
        // data, the app must reconnect remotely within 40 s and show the disk's name.
        MainActivity main = RemoteRun.connectOnWifi();
        assertTrue(await(RemoteTest::savedWithCode, 10000));
        RemoteRun.phoneOnMobileData();
        assertTrue(await(() -> remotelyConnected(main), 40000));
        assertTrue(await(() -> RemoteRun.texts(main.getWindow().getDecorView()).contains(AirDisk.get().disk.name), 10000));
    }

    @Test
    public void savedDeviceRestartedRemotelyWithItsPasswordAndDeleted() {
        MainActivity main = RemoteRun.connectOnWifi();
        assertTrue(await(RemoteTest::savedWithCode, 10000));
        // The menu icon plus the dialog's right button starts a rescan, which brings back the
        // device list.
        RemoteRun.menu(R.id.iv_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.udlg_btn_right).performClick();
        ConnectFragment c = (ConnectFragment) main.getSupportFragmentManager().findFragmentByTag("connect");
        RecyclerView list = c.recyclerView;
        // A one-element array lets the lambda record the row. With no break, the last online
        // type-1 row wins.
        int[] row = {-1};
        assertTrue(await(() -> {
            for (int i = 0; i < c.mAdapter.data.size(); i++) {
                DMAllDevice d = c.mAdapter.data.get(i);
                if (d.type == 1 && d.onLine == DMAllDevice.OnLineStatu.ONLINE) {
                    row[0] = i;
                }
            }
            // The row must also have a view holder, because the test clicks buttons inside it.
            return row[0] >= 0 && list.findViewHolderForAdapterPosition(row[0]) != null;
        }, 30000));
        View item = list.findViewHolderForAdapterPosition(row[0]).itemView;
        // A wrong password must bring the wrong-password toast and leave the device online. The
        // right one must take the device offline.
        restart(item, "wrongpass");
        assertTrue(await(() -> main.getString(R.string.DM_Access_Password_Wrong).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(AirDisk.get().isOnline());
        restart(item, PASSWORD);
        assertTrue(await(() -> !AirDisk.get().isOnline(), 10000));
        // Deleting and confirming must clear both the device and password records, and must drop
        // every type-1 entry from the list.
        item.findViewById(R.id.btnDelete).performClick();
        item.findViewById(R.id.btn_confirm).performClick();
        assertTrue(await(() -> DMDeviceDB.getInstance().getDeviceBeanByMac(mac()) == null
                && DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(mac()) == null, 10000));
        assertTrue(c.mAdapter.data.stream().noneMatch(d -> d.type == 1));
    }

    /**
     * Opens the restart dialog, types into the inner EditText of the password field, then lets the
     * app run 100 ms before confirming.
     */
    private static void restart(View item, String password) {
        item.findViewById(R.id.btn_restart).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.etbv_dialog_password).findViewById(R.id.et_input)).setText(password);
        AppRun.run(100);
        dialog.findViewById(R.id.udlg_btn_right).performClick();
    }

    @Test
    public void deviceCodeReadFromGalleryPictureAndByCamera() throws Exception {
        // The phone forgets the device and is on mobile data, so only the code can find the
        // device.
        forgetDevice();
        RemoteRun.phoneOnMobileData();
        MainActivity main = RemoteRun.launch();
        QRScanFragment scanner = openScanner(main);
        Activity host = scanner.getActivity();
        // The picture is a QR image of a JSON object carrying the device's bcCode.
        Gallery.picture = RemoteRun.qrImage("{\"bcCode\":\"" + bc() + "\"}");
        // Registers Gallery under the authority "media", so the content URI returned below
        // resolves to it.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        scanner.getView().findViewById(R.id.text_selectall).performClick();
        // OUTSIDE collects intents sent out of the app. The first one is the picker request,
        // answered here with a media URI.
        assertTrue(await(() -> !RemoteRun.OUTSIDE.isEmpty(), 5000));
        shadowOf(host).receiveResult(RemoteRun.OUTSIDE.get(0), Activity.RESULT_OK,
                new android.content.Intent().setData(Uri.parse("content://media/external/images/media/7")));
        QRScanConnectActivity picked = deviceShown();
        // The device screen shows the model followed by the name in parentheses.
        assertEquals(AirDisk.get().model + " (" + AirDisk.get().name() + ")", RemoteRun.text(picked, R.id.device_model));
        picked.findViewById(R.id.layout_back).performClick();

        // Resetting the screen to the scanner makes deviceShown wait for a new connect screen
        // instead of matching the one just closed.
        RemoteRun.screen = host;
        // The same picture is now fed as a camera frame.
        System.setProperty("qrcode.frame", Gallery.picture);
        QRScanConnectActivity scanned = deviceShown();
        scanned.findViewById(R.id.btn_device_connect).performClick();
        assertTrue(await(() -> remotelyConnected(main), 40000));
        assertTrue(savedWithCode());
    }

    /** The phone's gallery: one picture, the file at picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric's provider instance is queried.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores uri, projection, selection and order: every query returns one row whose DATA
            // column is picture.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picture});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void deviceCodeTypedByHandAndWhereToFindIt() {
        // The phone forgets the device and uses mobile data before opening the help screen that
        // shows where the code is printed, and then the manual code entry.
        forgetDevice();
        RemoteRun.phoneOnMobileData();
        QRScanFragment scanner = openScanner(RemoteRun.launch());
        QRScanActivity host = (QRScanActivity) scanner.getActivity();
        scanner.getView().findViewById(R.id.tv_where_my_bccode).performClick();
        AppRun.run(200);
        // The help fragment is tagged with its class name.
        View where = host.getSupportFragmentManager().findFragmentByTag(QRBcCodePositionShow.class.getName()).getView();
        where.findViewById(R.id.llyt_label_t2).performClick();
        // Tapping the T2 label moves the pager to page T2.id.
        assertEquals(QRBcCodePositionShow.CurSelectModel.T2.id, ((ViewPager) where.findViewById(R.id.pager)).getCurrentItem());
        AppRun.run(200);
        where.findViewById(R.id.layout_back).performClick();
        AppRun.run(200);

        scanner.getView().findViewById(R.id.btn_manual_input_bc).performClick();
        AppRun.run(200);
        View input = host.getSupportFragmentManager().findFragmentByTag(QRManulInputFragment.class.getName()).getView();
        GridPasswordView code = input.findViewById(R.id.pswView);
        // A 15-character prefix of the code leaves the next step disabled, and the full code
        // enables it.
        code.setPassword(bc().substring(0, 15));
        assertFalse(input.findViewById(R.id.next_step).isEnabled());
        code.setPassword(bc());
        assertTrue(input.findViewById(R.id.next_step).isEnabled());
        input.findViewById(R.id.next_step).performClick();
        QRScanConnectActivity c = deviceShown();
        assertEquals(AirDisk.get().model + " (" + AirDisk.get().name() + ")", RemoteRun.text(c, R.id.device_model));
    }

    @Test
    public void wrongCodesAreRefusedWithTheirMessages() throws Exception {
        // Each bad input must be refused with its own message.
        forgetDevice();
        RemoteRun.phoneOnMobileData();
        QRScanFragment scanner = openScanner(RemoteRun.launch());
        QRScanActivity host = (QRScanActivity) scanner.getActivity();
        // not a device's code
        System.setProperty("qrcode.frame", RemoteRun.qrImage("hello"));
        assertTrue(await(() -> RemoteRun.screen instanceof QRScanConnectActivity
                && RemoteRun.screen.findViewById(R.id.nodevice).getVisibility() == View.VISIBLE, 15000));
        assertEquals(host.getString(R.string.DM_Lanch_QR_Scan_Illegal), RemoteRun.text(RemoteRun.screen, R.id.message));
        // Cleared so the camera stops feeding that frame before manual entry.
        System.clearProperty("qrcode.frame");

        scanner.getView().findViewById(R.id.btn_manual_input_bc).performClick();
        AppRun.run(200);
        View input = host.getSupportFragmentManager().findFragmentByTag(QRManulInputFragment.class.getName()).getView();
        GridPasswordView code = input.findViewById(R.id.pswView);
        // a character a code never has
        code.setPassword(bc().substring(0, 15) + "-");
        input.findViewById(R.id.next_step).performClick();
        assertEquals(View.VISIBLE, input.findViewById(R.id.llyt_error_tips).getVisibility());
        // a code the cloud does not know
        RemoteRun.screen = host;
        // Replacing the first two characters keeps the length but gives a code the cloud does not
        // know, which must show the not-authorized message.
        code.setPassword("ZZ" + bc().substring(2));
        AppRun.run(200);
        input.findViewById(R.id.next_step).performClick();
        assertTrue(await(() -> RemoteRun.screen instanceof QRScanConnectActivity
                && RemoteRun.screen.findViewById(R.id.nodevice).getVisibility() == View.VISIBLE, 15000));
        assertEquals(host.getString(R.string.DM_Lanch_BC_Device_Not_Authorized_Subtitle), RemoteRun.text(RemoteRun.screen, R.id.message));
    }

    @Test
    public void pcLoginApprovedByScanningThePcsCode() throws Exception {
        MainActivity main = RemoteRun.connectOnWifi();
        // The returned session value serves both as the QR content and as the address to poll for
        // the session's state.
        String pc = RemoteRun.get("http://a.vendor.example/AirdiskHDD/pcLogin/new?platform=0&os=3");
        System.setProperty("qrcode.frame", RemoteRun.qrImage(pc));
        RemoteRun.menu(R.id.llyt_qr_scan).performClick();
        String confirm = main.getString(R.string.DM_Operate_Options_Scan_Login_Confirm_Button);
        assertTrue(await(() -> RemoteRun.screen instanceof QRScanPcLoginActivity
                && confirm.equals(RemoteRun.text(RemoteRun.screen, R.id.btn_device_connect)), 20000));
        // Before approval the session must not carry this device's code.
        assertFalse(RemoteRun.get(pc).contains(bc()));
        RemoteRun.screen.findViewById(R.id.btn_device_connect).performClick();
        assertTrue(await(() -> {
            // A failed request counts as "not yet", so await keeps polling until its 15 s run out.
            try {
                return RemoteRun.get(pc).contains("\"authorized_bc\":\"" + bc() + "\"");
            } catch (Exception e) {
                return false;
            }
        }, 15000));
    }
}
