/*
 * Shows a mandatory firmware update for a device and starts the upgrade when the user confirms.
 * The IDMOTA object arrives as a Parcelable extra under OTA, put there by startActivity. Its name,
 * version, size and a description chosen by the UI language fill the title and body. The next-step
 * button builds an OTAFwUpgradeHepler, choosing V2 when the object is a DMOTAV2 and V1 otherwise,
 * and starts it. The back key is blocked, and the upgrade task is stopped when the screen is
 * destroyed. Page views are reported to analytics in onResume and onPause.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.utils.ConvertUtil;
import com.zenribex.airdiskhdd.utils.OTAFwUpgradeHepler;
import com.zenribex.dmsdk.model.DMOTAV2;
import com.zenribex.dmsdk.model.IDMOTA;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import me.yokeyword.fragmentation.SupportActivity;

public class FWOTAFocusUpdateActivity extends SupportActivity {

    public static final String OTA = "parcel_ota";


    /**
     * NEW_TASK lets callers start this screen from a non-activity context. A null bundle adds no
     * extra, but initViews reads mOTA directly, so a non-null OTA extra is required.
     */
    public static void startActivity(Context context, Parcelable bundle) {
        Intent mIntent = new Intent(context, FWOTAFocusUpdateActivity.class);
        if (bundle != null) {
            mIntent.putExtra(OTA, bundle);
        }
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        parseArg();
        initViews();
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.file_view_bkg_color).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    @Override
    public boolean useDefaultImmersion() {
        return false;
    }

    @BindView(R.id.tv_titler)
    TextView tv_titler;

    @BindView(R.id.tv_content)
    TextView tv_content;

    OTAFwUpgradeHepler updateTask;

    private long mExitTime = 0;
    IDMOTA mOTA;

    private void parseArg() {
        mOTA = getIntent().getParcelableExtra(OTA);
    }

    private void initViews() {
        // mOTA must be non-null here; parseArg runs first in initData for that reason.
        tv_titler.setText(String.format(getString(R.string.DM_setting_mandatory_update_found_newFW2), mOTA.name));

        String content1 = String.format(getString(R.string.DM_setting_update_content1), mOTA.version);
        String content2 = String.format(getString(R.string.DM_setting_update_content2), ConvertUtil.convertFileSize(mOTA.size, 2));

        String content3 = "";
        String lan = Locale.getDefault().getLanguage();
        // Description index 0 is used when the UI language is Chinese, and index 1 for every other
        // language.
        if ("zh".equals(lan)) {
            content3 = String.format(getString(R.string.DM_setting_update_content3), mOTA.getDescription(0));
        } else {
            content3 = String.format(getString(R.string.DM_setting_update_content3), mOTA.getDescription(1));
        }

        // The leading newline puts the first content line one line below the top of the text view.
        String content = "\n" + content1 + "\n" + content2 + "\n" + content3;
        tv_content.setText(content);
    }

    @OnClick({R.id.next_step})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step:
                gotoUpdating();
                break;
        }
    }

    private void gotoUpdating() {
        // Any earlier task is stopped before a new one is created, so repeated taps on next step
        // never leave two upgrades running.
        if (updateTask != null) {
            updateTask.stopTask();
        }
        boolean isSupportOtaV2 = mOTA instanceof DMOTAV2;
        updateTask = new OTAFwUpgradeHepler(this, 4, mOTA, isSupportOtaV2 ? OTAFwUpgradeHepler.OTAVersion.V2 : OTAFwUpgradeHepler.OTAVersion.V1);
        if (updateTask != null) {
            updateTask.startUpgrade();
        }
    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_ota_focus_update;
    }

    @Override
    public Object newP() {
        return null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user on this screen until the update proceeds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls must stay paired across onResume and onPause for the
        // analytics to count this screen.
        MobclickAgent.onPageStart("FWOTAFocusUpdateScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FWOTAFocusUpdateScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops an upgrade that is still running so it does not outlive the screen.
        if (updateTask != null)
            updateTask.stopTask();
        super.onDestroy();
    }
}
