/*
 * Settings screen that shows information about the app. It shows a localized banner, opens the
 * social and website links in a browser through ACTION_VIEW intents, and copies a fixed contact
 * number to the clipboard with a confirmation toast.
 */
package com.zenribex.airdiskhdd.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.R;

import java.util.Locale;

import me.yokeyword.fragmentation.SupportActivity;

public class AboutAirDiskActivity extends SupportActivity {

    /**
     * These three addresses are opened as-is by the click handler, so any change must stay a valid
     * URI.
     */
    public final String twitterUrl = "https://twitter.com/example_account";
    public final String facebookUrl = "https://business.facebook.com/example_page";
    public final String airdiskUrl = "http://www.site.example";


    @BindView(R.id.layout_back)
    FrameLayout layout_back;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.iv_banner)
    ImageView iv_banner;

    @BindView(R.id.btn_about_airdisk_website)
    Button websiteBtn;

    /**
     * 系统语言
     */
    boolean isEnglishSystem = false;
    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_about_airdisk;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }

    public void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Settings_About_AirDisk);
        // Only a language of "zh" swaps in the Chinese banner. Every other language keeps the
        // layout's default banner and is recorded as English.
        String languageCode = Locale.getDefault().getLanguage();
        if (languageCode.trim().toLowerCase().equals("zh")) {
            iv_banner.setImageResource(R.drawable.welcome8);
            isEnglishSystem = false;
        } else {
            isEnglishSystem = true;
        }
    }

    /**
     * The website row and the website button both open airdiskUrl, so changing that one field
     * updates both.
     */
    @OnClick({R.id.layout_back, R.id.rtly_about_airdisk_twitter, R.id.rtly_about_airdisk_website, R.id.rtly_about_airdisk_faceBook, R.id.btn_about_airdisk_website, R.id.btn_copy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.rtly_about_airdisk_twitter:
                Uri uri = Uri.parse(twitterUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.rtly_about_airdisk_website:
                Uri uri2 = Uri.parse(airdiskUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri2));
                break;
            case R.id.rtly_about_airdisk_faceBook:
                Uri uri1 = Uri.parse(facebookUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri1));
                break;
            case R.id.btn_about_airdisk_website:
                Uri uri3 = Uri.parse(airdiskUrl);
                startActivity(new Intent(Intent.ACTION_VIEW, uri3));
                break;
            case R.id.btn_copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Puts a fixed number on the clipboard as plain text labelled OfficialQQ, then
                // shows a toast so the user knows the copy worked.
                ClipData clip = ClipData.newPlainText("OfficialQQ", "123456789");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(this, getString(R.string.DM_Settings_About_AirDisk_OfficialQQ_Copy_Done), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
