/*
 * Settings screen for the device's download service, made of a switch, a summary line and links to
 * the agreement and privacy pages. On start it reads DMThunderInfo off the main thread, stores it
 * in the static BaseValue.thunderInfo (which ThunderDownloadWebActivity also reads) and mirrors
 * status 1 as switched on. Turning the switch on first asks for consent in a dialog. Confirming,
 * or switching off, sets the status and pushes the whole info object back through setThunderInfo,
 * which first fills in an empty download directory from the device's storage. The summary
 * "dir,NGB,NKbps" appears only while the status is 1.
 */
package com.zenribex.airdiskhdd.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.ui.widget.NoUnderLineClickableSpan;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStorageInfo;
import com.zenribex.dmsdk.model.DMThunderInfo;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportFragment;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThunderSettingFragment extends SupportFragment {

    /**
     * The argument bundle is empty; the fragment takes all of its state from the device query.
     */
    public static ThunderSettingFragment newInstance()
    {
        Bundle args = new Bundle();
        ThunderSettingFragment fragment = new ThunderSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.thunder_ib_toogle)
    SwitchButton mIbToogle;
    @BindView(R.id.tv_setting_info)
    TextView tvSettingInfo;
    @BindView(R.id.ll_thunder_setting_loading)
    LinearLayout llLoadingView;

    @Override
    public void initData(Bundle savedInstanceState)
    {
        // The loading view stays visible until the query ends. onNext, onCompleted and onError
        // each hide it, so it also disappears on failure.
        llLoadingView.setVisibility(View.VISIBLE);
        Observable.fromCallable(new Callable<DMThunderInfo>() {
            @Override
            public DMThunderInfo call() throws Exception {
                return DMSdk.getInstance().getThunderInfo();
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<DMThunderInfo>() {
            @Override
            public void onCompleted() {
                llLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                llLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNext(DMThunderInfo info) {
                llLoadingView.setVisibility(View.GONE);
                BaseValue.thunderInfo =  info;

                // setCheckedNoEvent updates the switch without firing the listener registered
                // below. A plain setChecked(true) here would open the consent dialog on every
                // load.
                if (BaseValue.thunderInfo.getStatus() == 1)
                {
                    mIbToogle.setCheckedNoEvent(true);
                }else {
                    mIbToogle.setCheckedNoEvent(false);
                }

                // Enabled but with no directory: the info is pushed at once so setThunderInfo can
                // pick a storage path. The summary is then written by its success handler.
                if (TextUtils.isEmpty(BaseValue.thunderInfo.getDownloadDir()) && (BaseValue.thunderInfo.getStatus() == 1)){
                    setThunderInfo();
                }else if (BaseValue.thunderInfo.getStatus() == 1)
                {
                    // For example, dir "/mnt/sda1" with 20 and 512 shows "/mnt/sda1,20GB,512Kbps".
                    tvSettingInfo.setText(BaseValue.thunderInfo.getDownloadDir() + "," + BaseValue.thunderInfo.getMaxDiskUsageGB() + "GB,"
                            + BaseValue.thunderInfo.getMaxUpSpeed() + "Kbps");
                }else {
                    tvSettingInfo.setText("");
                }
            }
        });

        mIbToogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on changes nothing until the dialog is confirmed. Switching off writes
                // status 0 and sends it to the device straight away.
                if (isChecked)
                {
                    showThunderWarnDialog2();
                }else {
                    BaseValue.thunderInfo.setStatus(0);
                    setThunderInfo();
                }
            }
        });
    }



    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again while the service is on, the info is reloaded and
        // the summary refreshed. Errors are ignored, so the old text stays.
        if(!hidden) {
            if (BaseValue.thunderInfo.getStatus() == 1) {
                Observable.fromCallable(new Callable<DMThunderInfo>() {
                    @Override
                    public DMThunderInfo call() throws Exception {
                        return DMSdk.getInstance().getThunderInfo();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DMThunderInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(DMThunderInfo info) {
                        BaseValue.thunderInfo = info;
                        // Unlike initData, this does not re-check the new status, so the summary
                        // is written even if the device now reports the service off.
                        tvSettingInfo.setText(BaseValue.thunderInfo.getDownloadDir() + "," + BaseValue.thunderInfo.getMaxDiskUsageGB() + "GB,"
                                + BaseValue.thunderInfo.getMaxUpSpeed() + "Kbps");
                    }
                });
            }
        }
    }



    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_thunder_setting;
    }

    @Override
    public Object newP()
    {
        return null;
    }

    @OnClick({R.id.tv_thunder_agreement,R.id.tv_thunder_privacy, R.id.rl_download_info_set})
    public  void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_download_info_set: {
                // Opens the directory and limit settings as a child fragment.
                startForResult(ThunderDownloadInfoSettingFragment.newInstance(),-1);
                break;
            }

            case R.id.tv_thunder_agreement:
                startActivity(new Intent(_mActivity, ThunderDownloadWebActivity.class).putExtra("TYPE", ThunderDownloadWebActivity.TAG_AGREEMENT_WEB));
                break;

            case R.id.tv_thunder_privacy:
                startActivity(new Intent(_mActivity, ThunderDownloadWebActivity.class).putExtra("TYPE", ThunderDownloadWebActivity.TAG_PRIVACY));
                break;

            default:
                break;
        }
    }
    private void showThunderWarnDialog2()
    {
        final MessageDialog builder = new MessageDialog(getActivity());
        builder.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
        builder.setMessage(getString(R.string.DM_Settings_Thunder_Download_Open_Tip1));

        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.DM_Settings_Thunder_Download_Open_Tip2));

        // The consent text must contain this character. The link layout assumes a 4-character
        // privacy link, one separator, then a 4-character agreement link. For example, index 10
        // links characters 10–13 to privacy and 15–18 to the agreement. Without the character,
        // index is -1 and setSpan is given a negative start.
        int index = getString(R.string.DM_Settings_Thunder_Download_Open_Tip2).indexOf("隐");
        ssb.setSpan(new NoUnderLineClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(_mActivity, ThunderDownloadWebActivity.class).putExtra("TYPE", ThunderDownloadWebActivity.TAG_PRIVACY));
            }
        }, index, index+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new NoUnderLineClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(_mActivity, ThunderDownloadWebActivity.class).putExtra("TYPE", ThunderDownloadWebActivity.TAG_AGREEMENT_WEB));
            }
        }, index+5, index+9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSubWebLinkContent(ssb);
        builder.setSubContentColor(R.color.black);
        builder.setLeftBtn(getString(R.string.DM_Thunderdownload_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The status was never changed, so cancelling only un-ticks the switch, quietly.
                mIbToogle.setCheckedNoEvent(false);
            }
        });

        builder.setRightBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming sets status 1 on the shared info and sends it to the device. The
                // summary updates when the device accepts it.
                BaseValue.thunderInfo.setStatus(1);
                setThunderInfo();
            }
        });
        builder.show();
    }
    /**
     * Runs on the io thread, called from setThunderInfo's callable, and makes a blocking device
     * query. It leaves the directory unchanged unless the storage info is present with no network
     * error, diskStatus is 4, diskRepair is 0 or 2 and the mount status is 1.
     */
    private void getFirstStorage(){
        /* 获取设备信息 */
       DMStorageInfo info = DMSdk.getInstance().getStorageInfo();
        if (info == null || (info != null && info.errorCode == DMRet.ERROR_NETWORK)
                || info.diskStatus != 4 || (info.diskRepair != 0 && info.diskRepair != 2) || info.getMountStatus() != 1) {
            return ;
        }

        /* 更新存储信息 */
        if (info != null && info.getStorages() != null && info.getStorages().size() > 0) {
            // Each writable storage overwrites the directory, and the loop stops at the first
            // storage whose rw is 0. Storages [A, B] both writable give B; [A writable, B rw 0, C
            // writable] give A.
            for (DMStorage storage : info.getStorages()) {
                if (storage.rw == 0) {
                    System.out.println("test DMStorage" + storage.rw);
                    return;
                }
                BaseValue.thunderInfo.setDownloadDir(storage.getPath());
            }
        }
    }
    /**
     * Sends the whole shared info object, with whatever status the caller set. A return of 0
     * counts as success; any other code, or a thrown exception, shows the failure toast and leaves
     * the summary unchanged.
     */
    private void setThunderInfo(){
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                /* 如果下载路径是空,访问遍历硬盘 */
                if (TextUtils.isEmpty(BaseValue.thunderInfo.getDownloadDir())) {
                    getFirstStorage();
                }
                return DMSdk.getInstance().setThunderInfo(BaseValue.thunderInfo);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(_mActivity, R.string.DM_Settings_Operation_Fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Integer code) {
                        if (code == 0) {
                            Toast.makeText(_mActivity, R.string.DM_Settings_Operation_Done, Toast.LENGTH_SHORT).show();
                            // After success, the summary follows the status just saved: the full
                            // text when on, empty when off.
                            if (BaseValue.thunderInfo.getStatus() == 1)
                            {
                                tvSettingInfo.setText(BaseValue.thunderInfo.getDownloadDir() + "," + BaseValue.thunderInfo.getMaxDiskUsageGB() + "GB,"
                                        + BaseValue.thunderInfo.getMaxUpSpeed() + "Kbps");
                            }
                            else {
                                tvSettingInfo.setText("");
                            }
                        } else {
                            Toast.makeText(_mActivity,  R.string.DM_Settings_Operation_Fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
