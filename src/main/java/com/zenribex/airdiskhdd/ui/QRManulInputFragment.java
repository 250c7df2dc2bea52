/*
 * Lets the user type a 16-character code into a grid input and hands it to QRScanConnectActivity.
 * The change listener hides the error tip on any edit and enables the next button only at length
 * 16. On click, checkTextIsLegal checks each character. A legal code is wrapped in a QRBCSanBean,
 * turned to JSON with Gson and passed to the connect activity in a Bundle; an illegal one shows
 * the error tip. Page start and end are reported to the analytics agent in onResume and onPause.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.model.QRBCSanBean;
import com.zenribex.airdiskhdd.view.passwordview.GridPasswordView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportFragment;

public class QRManulInputFragment extends SupportFragment {
    @BindView(R.id.pswView)
    GridPasswordView pswView;
    @BindView(R.id.next_step)
    Button next_step;
    @BindView(R.id.llyt_error_tips)
    LinearLayout llyt_error_tips;
    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;
    /**
     * Accepted characters, digits and both letter cases, tested by indexOf in checkTextIsLegal.
     */
    String pwdLegalChar = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ";

    public static QRManulInputFragment newInstance(Bundle bundle) {
        QRManulInputFragment fragment = new QRManulInputFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Lanch_BC_Input_Portal_Title);
        // The tip starts hidden, and INVISIBLE keeps its space in the layout so showing it does
        // not shift other views.
        llyt_error_tips.setVisibility(View.INVISIBLE);
        pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Any edit clears an error shown by an earlier click.
                if (llyt_error_tips.getVisibility() == View.VISIBLE) {
                    llyt_error_tips.setVisibility(View.INVISIBLE);
                }
                // Only length is checked here; characters are checked on click. E.g. 15 characters
                // disables the button and 16 enables it.
                if (psw != null && psw.length() == 16) {
                    if (!next_step.isEnabled()) {
                        next_step.setEnabled(true);
                    }
                } else {
                    if (next_step.isEnabled()) {
                        next_step.setEnabled(false);
                    }
                }
            }

            @Override
            public void onInputFinish(String psw) {
            }
        });
        // Disabled at start because the input is empty.
        next_step.setEnabled(false);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_manul_input;
    }

    @Override
    public Object newP() {
        return null;
    }

    @OnClick({R.id.layout_back, R.id.next_step})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                pop();
                break;
            case R.id.next_step:
                // The button is enabled at 16 characters, but the characters themselves still need
                // checking, so the code is validated again here.
                String bcCode = pswView.getPassWord();

                boolean isLegal = checkTextIsLegal(bcCode);
                if (isLegal) {

                    QRBCSanBean mQRBCSanBean = new QRBCSanBean();
                    mQRBCSanBean.bcCode = bcCode;
                    // The code travels as the JSON form of a bean whose only field set here is
                    // bcCode.
                    String bcCodeStr = new Gson().toJson(mQRBCSanBean);

                    Bundle bundle = new Bundle();
                    bundle.putString("bcCode", bcCodeStr);
                    // The BackClass ordinal tells the connect activity which screen launched it.
                    bundle.putInt("BackClass", QRScanConnectActivity.BackClass.QRManulInputFragment.ordinal());
                    QRScanConnectActivity.startActivity(getActivity(), bundle);
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(pswView.getWindowToken(), 0); //强制隐藏键盘
                } else {
                    llyt_error_tips.setVisibility(View.VISIBLE);
                }

                break;
        }
    }

    /**
     * Returns true only for a non-empty string of exactly 16 characters, all found in
     * pwdLegalChar. It returns false at the first bad character: "abcd1234ABCD5678" passes, while
     * "abcd-234ABCD5678" fails at '-'.
     */
    private boolean checkTextIsLegal(String bcCode) {
        boolean isLegal = false;
        if (!TextUtils.isEmpty(bcCode) && bcCode.length() == 16) {
            for (int i = 0; i < bcCode.length(); i++) {
                if (pwdLegalChar.indexOf(bcCode.charAt(i)) < 0) {
                    isLegal = false;
                    return isLegal;
                }
            }
            isLegal = true;
        }
        return isLegal;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("QRManulInputScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QRManulInputScreen");
    }
}
