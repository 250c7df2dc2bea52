/*
 * Checks the support screens reached from Settings: log sharing, feedback by mail or through a
 * page, the help topics and the About links. Its settings helper starts from AddonsTest.ready and
 * reuses SettingsTest's open and button to move between screens. The static block puts
 * AddonsTest.PASSWORD in a system property when the class loads. Results are read from Cloud's
 * records, Robolectric's shadows and the clipboard. grant, dialogMessage and zipEntry are public
 * so other tests can call them.
 */
package com.zenribex.airdiskhdd.setting;

import static com.zenribex.airdiskhdd.setting.SettingsTest.button;
import static com.zenribex.airdiskhdd.setting.SettingsTest.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;
import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.R;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.Cloud;

/** Share log, feedback, help centre and its pages, About. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    static {
        // Runs once when the class loads, so the property is set before any test method.
        System.setProperty("airdisk.device.password", AddonsTest.PASSWORD);
    }

    @Test
    public void shareLogUploadsTheZippedAppLog() throws Exception {
        grant();
        Activity more = open(settings(), R.id.sett_more_layout);
        // Uploads are counted before the tap, so the new upload is the one at index before,
        // whatever earlier tests sent.
        int before = Cloud.uploads().size();
        more.findViewById(R.id.more_shared_log_layout).performClick();
        assertTrue(AppRun.until(() -> Cloud.uploads().size() > before, 20000));
        Cloud.Upload up = Cloud.uploads().get(before);
        assertEquals("HDD-Android(C.01)", up.fields.get("productId"));
        // The upload is a zip file; zipEntry then requires it to hold exactly one entry, named
        // logcat.log.
        assertTrue(up.fileName, up.fileName.endsWith(".zip"));
        assertEquals("logcat.log", zipEntry(up.file));
        String sent = more.getString(R.string.DM_Settings_More_Send_Log_Done_Txt);
        // The done message arrives in a dialog after the upload, so it is polled.
        assertTrue(AppRun.until(() -> dialogMessage().equals(sent), 5000));
    }

    @Test
    public void feedbackOutsideChinaOffersMailToSupport() {
        SettingsActivity s = settings();
        s.findViewById(R.id.bt_sett_feedback_layout).performClick();
        String address = s.getString(R.string.DM_Settings_Feedback_Email);
        // With the default locale, the feedback row opens a dialog whose sub-content view shows
        // the support address as its text.
        View mail = button(R.id.udlg_sub_content);
        assertEquals(address, ((TextView) mail).getText().toString());
        mail.performClick();
        // Tapping the address starts a chooser that wraps an ACTION_SEND intent to that one
        // address.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{address}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void feedbackInChinaIsSentFromTheFeedbackPage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        grant();
        Activity page = open(settings(), R.id.bt_sett_feedback_layout);
        assertTrue(page instanceof FeedBackActivity);
        FrameLayout zh = page.findViewById(R.id.flyt_feed_back_zh);
        // The form's views appear inside flyt_feed_back_zh after the page opens, so the first
        // EditText is awaited; the English block stays gone.
        assertTrue(AppRun.until(() -> AppRun.first(zh, EditText.class) != null, 5000));
        assertEquals(View.GONE, page.findViewById(R.id.llyt_feed_back_en).getVisibility());
        AppRun.first(zh, EditText.class).setText("磁盘很好用");
        AppRun.first(zh, Button.class).performClick();
        // The typed text must reach Cloud's feedback with its Chinese characters intact.
        assertTrue(AppRun.until(() -> Cloud.feedback().contains("磁盘很好用"), 5000));
    }

    @Test
    public void helpCentreTopicsOpenTheirPages() {
        Activity help = open(settings(), R.id.bt_sett_faq_layout);
        ListView topics = help.findViewById(R.id.addons_help_list);
        // Expected page number for each list position, in order; values can repeat, as 33 and 57
        // do.
        int[] pages = {57, 18, 33, 56, 33, 54, 53, 55, 57, 58};
        // The topic count must equal the table length, so an added or removed topic fails here.
        assertEquals(pages.length, topics.getCount());
        for (int i = 0; i < pages.length; i++) {
            // Each tap passes a null view and the position as id; the screen it starts is taken
            // with AppRun.next and its WebView URL is compared.
            topics.performItemClick(null, i, i);
            Activity page = AppRun.next();
            assertEquals("https://www.product-docs.example/document/" + pages[i] + ".html?contentOnly",
                    ((WebView) page.findViewById(R.id.webView)).getUrl());
        }
    }

    @Test
    public void aboutOpensItsLinksAndCopiesTheQqNumber() {
        Activity about = open(settings(), R.id.bt_sett_about_airdisk_layout);
        // Link ids and expected URLs are paired by index.
        int[] links = {R.id.rtly_about_airdisk_twitter, R.id.rtly_about_airdisk_faceBook, R.id.btn_about_airdisk_website};
        String[] urls = {"https://twitter.com/example_account", "https://business.facebook.com/example_page", "http://www.site.example"};
        for (int i = 0; i < links.length; i++) {
            about.findViewById(links[i]).performClick();
            AppRun.run(100);
            Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(urls[i], view.getDataString());
        }
        about.findViewById(R.id.btn_copy).performClick();
        AppRun.run(100); // the tap is over: its button takes taps again
        ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals("123456789", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(about.getString(R.string.DM_Settings_About_AirDisk_OfficialQQ_Copy_Done), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts from AddonsTest.ready rather than SettingsTest.connected.
     */
    private static SettingsActivity settings() {
        return (SettingsActivity) open(AddonsTest.ready(), R.id.rlyt_layout_menu_setting);
    }

    /** The user allows storage access when asked. */
    public static void grant() {
        // Both storage permissions are granted on the shadow application, so the app finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    public static String dialogMessage() {
        // Returns an empty string when there is no dialog or no dialog_msg view, so callers can
        // poll it with equals.
        TextView msg = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg);
        return msg == null ? "" : msg.getText().toString();
    }

    /** The name of the only file in the zip. */
    public static String zipEntry(byte[] zip) throws Exception {
        // Reads the first entry, then asserts there is no second one, so a zip with more entries
        // fails; an empty zip gives a null entry and getName throws.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry e = in.getNextEntry();
            assertEquals(null, in.getNextEntry());
            return e.getName();
        }
    }
}
