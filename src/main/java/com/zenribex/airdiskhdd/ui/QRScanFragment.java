/*
 * Runs a camera QR/barcode scanner screen and turns each decoded or picked code into navigation.
 * The "flag" argument sets type: 0 keeps the album pick, manual entry and a blinking hint link,
 * and any other value hides them and switches the scan box to QR-only with a PC tip. Live decodes
 * arrive through onScanQRCodeSuccess, and image codes go to the presenter through requeBcCode with
 * onRequeBcCode as the result entry. Both end in startToConnect, which routes by prefix. The
 * camera starts in onSupportVisible and is stopped in onSupportInvisible and onStop, while
 * onDestroyView releases the blink ticker and the presenter.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.present.QRScanFragmentP;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class QRScanFragment extends SupportFragment<QRScanFragmentP> implements QRCodeView.Delegate{
    /**
     * The picker is started from the host activity, so its result goes to the activity's
     * onActivityResult, not to this fragment's.
     */
    public static final int IMAGE_REQUEST_CODE = 0x7B;
    @BindView(R.id.zxingview)
    public QRCodeView mQRCodeView;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;
    @BindView(R.id.layout_back)
    FrameLayout layout_back;
    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;
    @BindView(R.id.text_selectall)
    TextView text_selectall;
    @BindView(R.id.btn_manual_input_bc)
    TextView btn_manual_input_bc;
    @BindView(R.id.tv_where_my_bccode)
    TextView tv_where_my_bccode;
    @BindView(R.id.llyt_manual_imput_bc)
    LinearLayout llyt_manual_imput_bc;


    private RxPermissions rxPermissions;
    /**
     * Only 0 is tested; any non-zero value takes the PC-scan branch in initView.
     */
    private int type = 0;//0正常，1无tab 设置出 从pc端扫二维码
    /**
     * Ticker for the blinking hint; replaced on each blingWhereMyBcCode call and released in
     * onDestroyView.
     */
    Subscription intervalS;

    public static QRScanFragment newInstance(Bundle bundle) {
        QRScanFragment instance = new QRScanFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Registers this fragment for decode results and camera callbacks from the scanner view.
        mQRCodeView.setDelegate(this);
        rxPermissions = new RxPermissions(getActivity());

        // No arguments, as with newInstance(null), leave type at 0, the normal layout.
        Bundle curBundle = getArguments();
        if (curBundle != null){
            type = curBundle.getInt("flag",0);
        }
        initView();
    }

    private void initView(){
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        tv_where_my_bccode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //0正常，1无tab 设置出 从pc端扫二维码
        if(type == 0){
            text_selectall.setVisibility(View.VISIBLE);
            text_selectall.setText(getString(R.string.DM_Lanch_QR_Scan_Ablum));
            titlebar_title.setText(R.string.DM_Lanch_QR_Scan_Title);
            // Blinking only starts in the normal layout, where the hint link is visible.
            blingWhereMyBcCode();
        }else {
            titlebar_title.setText(R.string.DM_Operate_Options_Scan_QR_Code);
            tv_where_my_bccode.setVisibility(View.GONE);
            llyt_manual_imput_bc.setVisibility(View.GONE);
            text_selectall.setVisibility(View.GONE);
            mQRCodeView.getScanBoxView().setQRCodeTipText(getString(R.string.DM_Operate_Options_Scan_QR_Tip));
            // Takes the scan box out of barcode mode so it frames QR codes.
            mQRCodeView.getScanBoxView().setIsBarcode(false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_scan;
    }

    @Override
    public QRScanFragmentP newP() {
        return new QRScanFragmentP();
    }

    @Override
    public void onSupportVisible() {
        // 显示时开始识别二维码并展示扫描动画
        mQRCodeView.startCamera();
        // Runs each time the fragment becomes visible, so coming back to this screen restarts
        // scanning after onSupportInvisible or onStop stopped the camera.
        mQRCodeView.startSpotAndShowRect();
    }

    @Override
    public void onSupportInvisible() {
        // 隐藏时关闭二维码扫描并关闭相机预览
        mQRCodeView.stopCamera();
    }

    /**
     * Hands the image at mUri to the presenter's reqestBcCode.
     */
    public void requeBcCode (Uri mUri){
        getP().reqestBcCode(mUri);
    }

    /**
     * A null result and a result with ret false both show the illegal-code toast; only a
     * successful result sends bcCode into the same routing as a live scan.
     */
    public void onRequeBcCode (QRScanFragmentP.BcCodeResult bcCodeResult){
        if (bcCodeResult != null && bcCodeResult.ret) {
            startToConnect(bcCodeResult.bcCode);
        } else {
            Toast.makeText(getActivity(), getString(R.string.DM_Lanch_BC_Input_Illegal), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the scanner view before the fragment is torn down.
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        // A 200 ms vibration gives feedback for a successful scan.
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Called by the scanner view with the decoded text; vibrates, then routes it.
        vibrate();
        startToConnect(result);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    private void startToConnect (String result){
        System.out.println("result : "+result);
        Bundle bundle = new Bundle();
        bundle.putString("bcCode", result);
        if (!result.startsWith("http")){//connect device
            // BackClass travels as its ordinal int, so the receiver has to map it back by
            // position, and reordering that enum changes the meaning.
            bundle.putInt("BackClass", QRScanConnectActivity.BackClass.QRScanFragment.ordinal());
            QRScanConnectActivity.startActivity(getActivity(), bundle);
        } else {//pc login
            QRScanPcLoginActivity.startActivity(getActivity(), bundle);
            getActivity().finish();
        }
    }
    @Override
    public void onScanQRCodeOpenCameraError() {
    }

    @OnClick({R.id.layout_back, R.id.text_selectall, R.id.btn_manual_input_bc, R.id.tv_where_my_bccode})
    public void onClick (View v){
        switch (v.getId()){
            case R.id.layout_back:
                getActivity().finish();
                break;
            case R.id.text_selectall:
                // RxPermissions emits one boolean that is true only when both storage permissions
                // are granted, so the picker opens only in that case.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    Intent intent = new Intent(Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    getActivity().startActivityForResult(intent, IMAGE_REQUEST_CODE);
                                } else {
                                    Toast.makeText(getContext(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                }
                            }
                        });


                break;
            case R.id.btn_manual_input_bc:
                // Pushing another fragment with start hides this one, which fires
                // onSupportInvisible and stops the camera.
                start(QRManulInputFragment.newInstance(null));
                break;
            case R.id.tv_where_my_bccode:
                start(QRBcCodePositionShow.newInstance(null));
                break;
            default:
                break;
        }
    }

    /**
     * Any previous ticker is cancelled first, so repeated calls never run two blink loops. Ticks
     * start after 500 ms and repeat every 500 ms. Even counts (0, 2, …) select the view and odd
     * ones deselect it, so each state lasts 500 ms.
     */
    private void blingWhereMyBcCode (){
        if (intervalS != null){
            intervalS.unsubscribe();
        }
        // Observing on the main thread is needed because setSelected changes a view.
        intervalS =Observable.interval(500, 500,TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                tv_where_my_bccode.setSelected(aLong % 2 == 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is started here and ended in onPause.
        MobclickAgent.onPageStart("QRScanScreen");

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QRScanScreen");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the camera when the host leaves the foreground, as well as on onSupportInvisible.
        mQRCodeView.stopCamera();
    }

    @Override
    public void onDestroyView() {
        // The ticker writes to tv_where_my_bccode, so it is stopped before the view is torn down.
        if (intervalS != null){
            intervalS.unsubscribe();
        }
        getP().stop();
        super.onDestroyView();
    }
}
