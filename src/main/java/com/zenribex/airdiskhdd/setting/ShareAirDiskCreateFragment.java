/*
 * Shows the connected device's model and MAC, and turns a button press into a shareable link in
 * asynchronous steps. requestShareLink shows a progress dialog and asks the presenter for the
 * remote device config. The public onGetRemoteDeviceConfig then either asks the presenter for a
 * share code or ends with a toast, and onRequestShareLink builds the link and starts
 * ShareAirDiskFragment with it. The progress dialog field is shared by these steps and is
 * dismissed wherever the flow ends.
 */
package com.zenribex.airdiskhdd.setting;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.present.ShareAirDiskFirstFragmentP;
import com.zenribex.airdiskhdd.server.model.SetTempDataResponse;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;

import me.yokeyword.fragmentation.SupportFragment;

public class ShareAirDiskCreateFragment extends SupportFragment<ShareAirDiskFirstFragmentP> {

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.layout_back)
    FrameLayout layout_back;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    @BindView(R.id.tv_device_name)
    TextView tv_device_name;

    @BindView(R.id.tv_device_model)
    TextView tv_device_model;

    /*新版分享地址*/
    public static final String SHARE_URL = "https://a.vendor.example/AirdiskHDD/guide.jsp?param=";
    public static final String QUREY_NAME = "name";
    public static final String QUREY_MAC = "mac";
    public static final String QUREY_MODEL = "model";
    CircleProgressDialog mCircleDialog;
    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Settings_Share_Airdisk);
        // Only the model is null-checked; when it is null, both labels keep their layout text.
        if (BaseValue.model != null) {
            tv_device_model.setText(String.format(getString(R.string.DM_AirDisk_prefix), BaseValue.model));
            tv_device_name.setText(String.format(getString(R.string.DM_mac_prefix),BaseValue.mac));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_share_airdisk;
    }

    @OnClick({R.id.layout_back, R.id.btn_create_link})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                // Back closes the whole host activity rather than popping this fragment.
                getActivity().finish();
                break;
            case R.id.btn_create_link:
                requestShareLink();
                break;
        }
    }

    private void requestShareLink() {
        showLoadingDialog();
        getP().getRemoteDeviceConfig();
    }

    /**
     * A null bean ends the flow here, so the dialog must be dismissed on this branch; a non-null
     * bean keeps it showing until onRequestShareLink.
     */
    public void onGetRemoteDeviceConfig(DMDeviceDBBean bean) {
        if (bean != null) {
            getP().requestShareLink(bean);
        } else {
            dissmissLoadingDialog();
            Toast.makeText(getContext(), getString(R.string.DM_Tools_Remote_Access_Unable_Note), Toast.LENGTH_SHORT).show();
        }
    }

    public void onRequestShareLink(SetTempDataResponse setTempDataResponse) {
        dissmissLoadingDialog();
        // A link is built only when the response exists, reports error code 0 and carries data;
        // every other case shows a failure toast.
        if (setTempDataResponse != null && setTempDataResponse.getErrorCode() == 0 && setTempDataResponse.getData() != null) {
            Bundle bundle = new Bundle();
            // Only the device name is URI-encoded. For a code AB12 and the name My Disk, the tail
            // reads --AB12--&name=My%20Disk&mac= followed by the MAC as stored.
            String url = SHARE_URL + "--" + setTempDataResponse.getData().getCode() + "--" +
                    "&" + QUREY_NAME + "=" + Uri.encode(BaseValue.DeviceName) +
                    "&" + QUREY_MAC + "=" + BaseValue.mac;
            bundle.putString("link", url);
            start(ShareAirDiskFragment.newInstance(bundle));
        } else {
            Toast.makeText(getContext(), "create link fail!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoadingDialog() {
        // Dismissal nulls the field, so each request builds a fresh dialog; outside touches do not
        // close it while a request is pending.
        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(getContext(), R.style.Progress_Dialog);
            mCircleDialog.setCanceledOnTouchOutside(false);
        }
        mCircleDialog.show();
    }

    /**
     * Does nothing when no dialog is showing, so it can be called from both callbacks and from
     * onDestroyView without checks.
     */
    private void dissmissLoadingDialog() {
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }

    @Override
    public ShareAirDiskFirstFragmentP newP() {
        return new ShareAirDiskFirstFragmentP();
    }

    @Override
    public void onDestroyView() {
        // Closes any open dialog and stops the presenter before the base class tears down the
        // view.
        dissmissLoadingDialog();
        getP().stop();
        super.onDestroyView();
    }
}
