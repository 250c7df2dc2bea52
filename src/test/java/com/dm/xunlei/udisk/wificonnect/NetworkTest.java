/*
 * Robolectric tests that drive the app's Wi-Fi screens against a simulated AirDisk device:
 * renaming its Wi-Fi, rejecting bad input, the phone rejoining the renamed network, client
 * (repeater) mode with visible and hidden upstream networks, the wired uplink screen, and
 * de-duplication of the repeater's network list. Device state lives in the DMSdk singleton and in
 * system properties, so it carries from one test to the next; restoreDevice puts it back after
 * each test. Screens are opened through SettingsTest's static helpers, and each wait polls with
 * AppRun.until, which runs the main looper in 100 ms steps until the condition holds or the time
 * runs out.
 */
package com.dm.xunlei.udisk.wificonnect;

import static com.zenribex.airdiskhdd.setting.SettingsTest.button;
import static com.zenribex.airdiskhdd.setting.SettingsTest.connected;
import static com.zenribex.airdiskhdd.setting.SettingsTest.open;
import static com.zenribex.airdiskhdd.setting.SettingsTest.settings;
import static com.zenribex.airdiskhdd.setting.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.airdevice.util.APListUtil;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMAP;
import com.zenribex.dmsdk.model.DMRemoteAP;
import com.zenribex.dmsdk.model.DMWifiSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.device.AirDisk;

/** The device's own Wi-Fi, the phone's reconnection, repeater and wired uplink. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * The device's Wi-Fi name at the start of each test; wifiSettings waits for it and
     * restoreDevice writes it back.
     */
    private static final String NAME = "AirDisk-5A01";

    @BeforeClass
    public static void networksInRange() {
        System.setProperty("airdisk.device.aps", "HomeNet|WPA2|secret123|192.168.1.50;Cafe|NONE||10.0.0.7");
    }

    @After
    public void restoreDevice() {
        // Restores through the SDK rather than the UI, so it still runs after a test fails
        // partway; only the SSID and the encryption of the current setting object are changed.
        DMWifiSetting w = DMSdk.getInstance().getDeviceWifiSettingInfo();
        w.setSsid(NAME);
        w.setEncrypt("NONE");
        DMSdk.getInstance().setDeviceWifiSetting(w);
        // clientMode toggles instead of setting a state, so client mode left on would flip the
        // meaning of every later toggle.
        DMSdk.getInstance().setClientStatus(false);
        // Only the wired test sets this property; the other tests cast uplink() to the Wi-Fi
        // internet screen.
        System.clearProperty("airdisk.device.wired");
    }

    /** Settings -> Wi-Fi, once the fields show the device's current name. */
    private static UDiskWiFiSSIDSettingsActivity wifiSettings() {
        UDiskWiFiSSIDSettingsActivity w = (UDiskWiFiSSIDSettingsActivity) open(settings(), R.id.layout_wifi);
        // The SSID field showing NAME means the screen has loaded the device's settings, so the
        // edits that follow start from loaded values.
        assertTrue(AppRun.until(() -> NAME.equals(field(w, R.id.etbv_edittext).getContentText()), 5000));
        return w;
    }

    private static EditTextButtonView field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void save(UDiskWiFiSSIDSettingsActivity w, String ssid, String password) {
        field(w, R.id.etbv_edittext).setContentText(ssid);
        field(w, R.id.etbv_password).setContentText(password);
        w.findViewById(R.id.setting_title_save_button).performClick();
    }

    @Test
    public void deviceWifiNameAndPasswordChange() {
        UDiskWiFiSSIDSettingsActivity w = wifiSettings();
        save(w, "MyDisk", "abcdefgh");
        // The wait dialog appearing shows the save was accepted; the device checks that follow
        // rely on that.
        assertTrue(AppRun.until(() -> w.getWaitDialog() != null && w.getWaitDialog().isShowing(), 5000));
        assertEquals("MyDisk", AirDisk.get().name());
        DMWifiSetting now = DMSdk.getInstance().getDeviceWifiSettingInfo();
        assertEquals("abcdefgh", now.getWifiPassword());
        // A non-empty password turns on WPA/WPA2; restoreDevice sets the encryption back to NONE.
        assertEquals("WPA/WPA2", now.getEncrypt());
    }

    @Test
    public void wifiSettingsRefuseBadInput() {
        UDiskWiFiSSIDSettingsActivity w = wifiSettings();
        // Same name and no password is refused as no change.
        save(w, NAME, "");
        assertEquals(w.getString(R.string.DM_Error_No_Change), text(w, R.id.tv_errornote));
        // A 5-character password is too short; the 8-character one in the rename test is accepted.
        save(w, "MyDisk", "short");
        assertEquals(w.getString(R.string.DM_Error_PWD_Short), text(w, R.id.tv_errornote));
        assertEquals(View.VISIBLE, w.findViewById(R.id.rl_errornote).getVisibility());
        // A double quote in the SSID is refused.
        save(w, "My\"Disk", "");
        assertEquals(w.getString(R.string.DM_SetUI_Ssid_Illegal), text(w, R.id.tv_errornote));
        // A non-ASCII character in the password is refused.
        save(w, "MyDisk", "abcdefgh\u00e9");
        assertEquals(w.getString(R.string.DM_SetUI_Char_Illegal), text(w, R.id.tv_errornote));
        AppRun.run(300);
        // After 300 ms the device still has NAME, so none of the four refused saves reached it.
        assertEquals(NAME, AirDisk.get().name());
    }

    @Test
    public void phoneRejoinsTheRenamedWifi() {
        UDiskWiFiSSIDSettingsActivity w = wifiSettings();
        // An empty password changes only the name.
        save(w, "MyDisk", "");
        // the device restarts its Wi-Fi under the new name; the phone sees it with its neighbours
        WifiManager wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        shadowOf(wm).setScanResults(Arrays.asList(scan("HomeNet", "02:00:00:00:00:09", "[WPA2-PSK-CCMP][ESS]", -70),
                scan("MyDisk", AirDisk.get().mac.toLowerCase(), "[ESS]", -40)));
        // A one-element array, because the lambda can't assign a local; AppRun.next opens the
        // screen the app starts by itself and records it for closeAll.
        Activity[] next = {null};
        assertTrue(AppRun.until(() -> (next[0] = AppRun.next()) != null, 60000));
        WiFiConnectActivity c = (WiFiConnectActivity) next[0];
        ListView list = c.findViewById(R.id.lvWiFiList);
        assertTrue(AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000));
        assertEquals("MyDisk", ((WifiAPData) list.getAdapter().getItem(0)).getSSID());
        // Position 0 is MyDisk, checked above.
        list.performItemClick(null, 0, 0);
        assertTrue(AppRun.until(() -> "MyDisk".equals(NetWorkUtils.getGatewaySSID(c)), 20000));
        assertTrue(AppRun.until(() -> ((WifiAPData) list.getAdapter().getItem(0)).getConnected(), 10000));
        // The toast joins the SSID and the success string with a single space.
        assertEquals("MyDisk " + c.getString(R.string.DM_SetUI_Connect_Successed), ShadowToast.getTextOfLatestToast());
    }

    private static ScanResult scan(String ssid, String bssid, String caps, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = caps;
        r.level = level;
        return r;
    }

    /** Side menu -> network row (location permission granted) -> the device's uplink screen. */
    private static Activity uplink() {
        MainActivity main = connected();
        // Permissions are granted before the menu row is waited on and opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        View row = main.getSupportFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.rlyt_layout_menu_network);
        assertTrue(AppRun.until(() -> row.getVisibility() == View.VISIBLE, 5000));
        return open(row);
    }

    /** Turns client mode on or off: the prompt, then the device's restart wait. */
    private static void clientMode(UDiskWiFiInternetSettingsActivity a) {
        a.findViewById(R.id.ib_toogle).performClick();
        // Confirms the two-button prompt; the wait below then needs the wait dialog to exist and
        // be hidden again.
        button(R.id.dialog_ok_two).performClick();
        assertTrue(AppRun.until(() -> a.getWaitDialog() != null && !a.getWaitDialog().isShowing(), 20000));
    }

    private static int row(ListView list, String ssid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The instanceof check skips adapter rows that aren't networks, such as the footer;
            // the first matching row wins, and -1 means no row matched.
            if (list.getAdapter().getItem(i) instanceof DMAP && ssid.equals(((DMAP) list.getAdapter().getItem(i)).getSsid())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void repeaterJoinsAnUpstreamNetwork() {
        UDiskWiFiInternetSettingsActivity a = (UDiskWiFiInternetSettingsActivity) uplink();
        clientMode(a);
        ListView list = a.findViewById(R.id.lvWiFiList);
        assertTrue(AppRun.until(() -> list.getAdapter() != null && row(list, "HomeNet") >= 0 && row(list, "Cafe") >= 0, 20000));
        list.performItemClick(null, row(list, "HomeNet"), 0);
        View ok = button(R.id.dialog_ok_two);
        EditTextButtonView pw = ok.getRootView().findViewById(R.id.etbv_dialog_password);
        pw.setContentText("secret");
        // With 6 characters OK stays disabled; the full 9-character password is then submitted.
        assertFalse(ok.isEnabled());
        pw.setContentText("secret123");
        ok.performClick();
        assertTrue(AppRun.until(() -> a.getWaitDialog() != null && a.getWaitDialog().isShowing(), 5000));
        DMRemoteAP ap = DMSdk.getInstance().getDeviceRemoteAPInfo();
        assertEquals("HomeNet", ap.getSsid());
        assertTrue(ap.getIsConnect());
        assertEquals("192.168.1.50", ap.getIp());
    }

    @Test
    public void uplinkShowsClientModeAlreadyOn() {
        clientMode((UDiskWiFiInternetSettingsActivity) uplink());
        // A second screen, opened without toggling, must list networks because client mode is
        // already on.
        UDiskWiFiInternetSettingsActivity a = (UDiskWiFiInternetSettingsActivity) uplink();
        ListView list = a.findViewById(R.id.lvWiFiList);
        assertTrue(AppRun.until(() -> list.getAdapter() != null && row(list, "HomeNet") >= 0, 20000));
    }

    @Test
    public void repeaterForgetsTheNetworkAndTurnsOff() {
        DMRemoteAP home = new DMRemoteAP();
        home.setSsid("HomeNet");
        home.setPassword("secret123");
        UDiskWiFiInternetSettingsActivity a = (UDiskWiFiInternetSettingsActivity) uplink();
        // The upstream network is set through the SDK, which returns 0, before client mode is
        // turned on, so the screen shows it as connected.
        assertEquals(0, DMSdk.getInstance().setDeviceRemoteAP(home));
        clientMode(a);
        assertTrue(AppRun.until(() -> a.findViewById(R.id.rlyt_wifi_connected_name).getVisibility() == View.VISIBLE, 20000));
        assertEquals("HomeNet", text(a, R.id.wifi_switch_listadapter_name));
        a.findViewById(R.id.rlyt_wifi_connected_name).performClick();
        // Confirming on the connected row forgets it: not connected, SSID empty.
        button(R.id.dialog_ok_two).performClick();
        assertTrue(AppRun.until(() -> !DMSdk.getInstance().getDeviceRemoteAPInfo().getIsConnect(), 5000));
        assertEquals("", DMSdk.getInstance().getDeviceRemoteAPInfo().getSsid());
        clientMode(a);
        // The second toggle turns client mode off; the test expects status 1 afterwards.
        assertEquals(1, DMSdk.getInstance().getClientStatus());
    }

    @Test
    public void hiddenNetworkMustBeInRange() {
        UDiskWiFiInternetSettingsActivity a = (UDiskWiFiInternetSettingsActivity) uplink();
        clientMode(a);
        ListView list = a.findViewById(R.id.lvWiFiList);
        // The one footer is the add-network entry; getView at the last adapter position returns
        // it.
        assertTrue(AppRun.until(() -> list.getAdapter() != null && list.getFooterViewsCount() == 1, 10000));
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        View ok = button(R.id.dialog_ok_two);
        ((EditTextButtonView) ok.getRootView().findViewById(R.id.etbv_dialog_ssid)).setContentText("Attic");
        ok.performClick();
        String missing = String.format(a.getString(R.string.DM_Add_Network_Not_Find), "Attic");
        assertTrue(AppRun.until(() -> missing.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        footer.performClick();
        View ok2 = button(R.id.dialog_ok_two);
        // Reopening the dialog keeps the last SSID typed.
        assertEquals("Attic", ((EditTextButtonView) ok2.getRootView().findViewById(R.id.etbv_dialog_ssid)).getContentText());
        ((EditTextButtonView) ok2.getRootView().findViewById(R.id.etbv_dialog_ssid)).setContentText("Cafe");
        // Cafe is open, so no password is entered.
        ok2.performClick();
        assertTrue(AppRun.until(() -> a.getWaitDialog() != null && a.getWaitDialog().isShowing(), 5000));
        assertEquals("Cafe", DMSdk.getInstance().getDeviceRemoteAPInfo().getSsid());
        assertTrue(DMSdk.getInstance().getDeviceRemoteAPInfo().getIsConnect());
    }

    @Test
    public void wiredSettingsShowTheCableUplink() {
        // Fields in order: address, netmask, gateway, first DNS, second DNS, as checked below.
        System.setProperty("airdisk.device.wired", "192.168.1.20|255.255.255.0|192.168.1.1|8.8.8.8|8.8.4.4");
        Activity wired = uplink();
        assertTrue(wired instanceof WiredSettingActivity);
        // Waits only for the address; the other fields are expected to be filled by then.
        assertTrue(AppRun.until(() -> "192.168.1.20".equals(text(wired, R.id.tv_ip_value)), 5000));
        assertEquals("255.255.255.0", text(wired, R.id.tv_subnet_mask_value));
        assertEquals("192.168.1.1", text(wired, R.id.tv_gateway_value));
        assertEquals("8.8.8.8", text(wired, R.id.tv_first_dns_value));
        assertEquals("8.8.4.4", text(wired, R.id.tv_second_dns_value));
    }

    /** The repeater's list keeps, of networks sharing a name, the strongest, and keeps every other network. */
    @Test
    public void repeaterListKeepsTheStrongestOfEachName() {
        connected();
        List<DMAP> aps = new ArrayList<>();
        // HomeNet occurs at indexes 0, 2 and 3 with signals 10, 20 and 30, and Cafe at index 1
        // with 50; the BSSIDs 02:00:00:00:00:00 to 03 all differ, so any merging is by name.
        int[] signals = {10, 50, 20, 30};
        String[] names = {"HomeNet", "Cafe", "HomeNet", "HomeNet"};
        for (int i = 0; i < names.length; i++) {
            aps.add(new DMAP(names[i], "02:00:00:00:00:0" + i, 1, "WPA2", "AES", signals[i], 0, ""));
        }
        List<DMAP> kept = APListUtil.checkAPListData(aps);
        // Two names give two entries: HomeNet keeps signal 30 and, first seen at index 0, comes
        // before Cafe.
        assertEquals(2, kept.size());
        assertEquals("HomeNet", kept.get(0).getSsid());
        assertEquals(30, kept.get(0).getWifiSignal());
        assertEquals("Cafe", kept.get(1).getSsid());
    }
}
