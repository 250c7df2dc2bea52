/*
 * Starts the app while the device answers the search but runs its session service on a port the
 * app does not call, so the connect fails. failedConnect() brings each test to that failed state.
 * From there, one test follows the warning tip to the help page, and the other fills in and sends
 * the error report. The dialog, button and typing helpers come from the settings and support
 * tests.
 */
package com.zenribex.airdiskhdd.ui;

import static com.zenribex.airdiskhdd.setting.SettingsTest.button;
import static com.zenribex.airdiskhdd.setting.SettingsTest.open;
import static com.zenribex.airdiskhdd.setting.SettingsTest.type;
import static com.zenribex.airdiskhdd.setting.SupportTest.dialogMessage;
import static com.zenribex.airdiskhdd.setting.SupportTest.grant;
import static com.zenribex.airdiskhdd.setting.SupportTest.zipEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.Cloud;
import standin.device.AirDisk;

/** A connect that fails offers its help page and the error report. */
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {

    /** The device answers the search, but its session service is not on the port the app calls. */
    @BeforeClass
    public static void sessionElsewhere() {
        // Set in @BeforeClass so the port is in place before failedConnect() first reaches
        // AirDisk.get().
        System.setProperty("airdisk.device.port", "13112");
    }

    /** From the launcher to the failed connect: the warning tip and the report offer. */
    private static Activity failedConnect() {
        AppRun.phoneOnWifi(AirDisk.get().name());
        Activity main = AppRun.launch(1000);
        String offer = main.getString(R.string.DM_Send_Error_Reminds);
        // The failed connect ends with the report offer as the latest dialog's message; 30 s
        // allows for the search and the failed session attempt.
        assertTrue(AppRun.until(() -> dialogMessage().equals(offer), 30000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_error_send).getVisibility());
        return main;
    }

    @Test
    public void warningTipOpensTheConnectHelpPage() {
        Activity main = failedConnect();
        // The warning tip opens a help screen whose WebView must load the connect help document in
        // its content-only form.
        Activity help = open(main, R.id.tv_warning_text);
        assertEquals("https://www.product-docs.example/document/57.html?contentOnly",
                ((WebView) help.findViewById(R.id.webView)).getUrl());
    }

    @Test
    public void reportNeedsASceneAndSendsTheZippedLog() throws Exception {
        failedConnect();
        grant();
        // The offer dialog's right button opens the report screen.
        Activity report = open(button(R.id.udlg_btn_right));
        assertTrue(report instanceof ErrorSendActivity);
        View send = report.findViewById(R.id.btn_error_send);
        assertFalse(send.isEnabled());
        RecyclerView scenes = report.findViewById(R.id.recyclerview_error_type);
        // Without a measure and layout pass the RecyclerView has no child views, so getChildAt(2)
        // would be null.
        scenes.measure(1080, 1920);
        scenes.layout(0, 0, 1080, 1920);
        scenes.getChildAt(2).findViewById(R.id.rl_item_error_container).performClick();
        assertTrue(send.isEnabled());
        // no description: only the scene and the contact go with the log
        type(report, R.id.et_concat_info, "me@example.org");
        // Uploads are only appended, so the first new one sits at index before.
        int before = Cloud.uploads().size();
        send.performClick();
        assertTrue(AppRun.until(() -> Cloud.uploads().size() > before, 20000));
        Cloud.Upload up = Cloud.uploads().get(before);
        String scene = report.getString(R.string.DM_Send_Error_Scene_List_2);
        // Scene and contact each follow a fixed label and are joined by a newline.
        assertEquals("\u95ee\u9898\u573a\u666f:" + scene + "\n\u8054\u7cfb\u65b9\u5f0f:me@example.org", up.fields.get("descrypt"));
        assertEquals("logcat.log", zipEntry(up.file));
        String sent = report.getString(R.string.DM_Settings_More_Send_Log_Done_Txt);
        assertTrue(AppRun.until(() -> dialogMessage().equals(sent), 5000));
        // The third row's text ties list index 2 to the DM_Send_Error_Scene_List_2 label used
        // above.
        assertEquals(scene, ((TextView) scenes.getChildAt(2).findViewById(R.id.tv_item_error_content)).getText().toString());
    }
}
