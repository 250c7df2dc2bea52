/*
 * Lets the user reset the vault with a PIN whose trimmed length is at least six. Typing toggles
 * the reset button, and a tap opens a bottom dialog. Choosing its option runs
 * DMSdk.vaultResetBySafeCode on an io thread and handles the result on the main thread. Success
 * opens VaultSettingActivity with TYPE 1 and finishes, while false or an error shows the error
 * note. Reset calls are collected in mCompositeSubscription, which is unsubscribed in onDestroy.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.present.SettingActivityP;
import com.zenribex.airdiskhdd.setting.VaultSettingActivity;
import com.zenribex.airdiskhdd.view.IosBottomDialog;
import com.zenribex.dmsdk.DMSdk;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ReSetValutActivity extends SupportActivity {

    @BindView(R.id.etbv_reset_password)
    EditTextButtonView etbv_reset_password;
    @BindView(R.id.btn_reset_valut)
    Button btn_reset_valut;
    @BindView(R.id.rl_errornote)
    LinearLayout rl_errornote;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;
    @BindView(R.id.layout_back)
    FrameLayout layout_back;
    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    /**
     * Only one dialog is tracked; createDialog closes a showing one before building the next.
     */
    IosBottomDialog mIosBottomDialog;
    /**
     * Holds reset calls so onDestroy can drop pending results before they reach destroyed views.
     */
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }

    private void initView (){
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_vault_reset);

        etbv_reset_password.setStyle(EditTextButtonView.ExpresslyPasswordStyle);
        etbv_reset_password.setEditTextHint(getString(R.string.DM_Tools_Reset_Security_PIN_Input_Box_Initial_Text));
        etbv_reset_password.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {
            @Override
            public void onChange(String curContent) {
                // Any edit hides the previous error note. Length is measured after trimming: "
                // 12345 " trims to 5 and keeps the button off, while "123456" turns it on.
                rl_errornote.setVisibility(View.INVISIBLE);
                if (curContent != null && curContent.trim().length() >= 6){
                    btn_reset_valut.setEnabled(true);
                } else {
                    btn_reset_valut.setEnabled(false);
                }
            }
        });
        etbv_reset_password.pullUpKeyboard();

        // Posted so it runs after the current main-thread message, which makes the button start
        // disabled even if the setup above enabled it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                btn_reset_valut.setEnabled(false);
            }
        });
    }

    @OnClick({R.id.layout_back, R.id.btn_reset_valut})
    public void onclick (View v){
        switch (v.getId()){
            case R.id.layout_back:
                // Hides the keyboard opened by pullUpKeyboard before leaving.
                etbv_reset_password.hideKeyboard();
                finish();
                break;
            case R.id.btn_reset_valut:
                createDialog();
                break;
            default:break;
        }
    }

    private void createDialog (){
        closeDialog();
        IosBottomDialog.Builder builder = new IosBottomDialog.Builder(this);
        mIosBottomDialog = builder.setTitle(getString(R.string.DM_Tools_Reset_Oprate_tip), getResources().getColor(R.color.black_444444))
                .addOption(getString(R.string.DM_vault_reset),getResources().getColorStateList(R.color.sel_reset_vault_dialog_item_text),new IosBottomDialog.OnOptionClickListener() {
                    @Override
                    public void onOptionClick() {
                        // The PIN is read when the option is tapped, not when the dialog is built,
                        // and it is passed untrimmed.
                        final String pin = etbv_reset_password.getContentText();
                        resetVault(pin);
                    }
                })
                .create();
        mIosBottomDialog.show();
    }

    private void closeDialog (){
        // Only a showing dialog is dismissed and cleared; one that is already dismissed keeps its
        // reference until the next createDialog.
        if (mIosBottomDialog != null && mIosBottomDialog.isShowing()){
            mIosBottomDialog.dismiss();
            mIosBottomDialog = null;
        }
    }

    private void resetVault (final String pin){
        // fromCallable runs the SDK call on an io thread. An exception thrown there reaches the
        // error action and shows the same note as a false result.
        Subscription s = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DMSdk.getInstance().vaultResetBySafeCode(pin);
            }
        }).onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                if (success) {
                    etbv_reset_password.hideKeyboard();
                    // On success the keyboard is hidden, then the vault settings screen opens with
                    // TYPE 1, this screen finishes and a toast confirms.
                    Intent intent = new Intent(ReSetValutActivity.this, VaultSettingActivity.class);
                    intent.putExtra("TYPE",1);
                    startActivity(intent);
                    finish();
                    Toast.makeText(ReSetValutActivity.this,"success!",Toast.LENGTH_SHORT).show();
                } else {
                    rl_errornote.setVisibility(View.VISIBLE);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                rl_errornote.setVisibility(View.VISIBLE);
            }
        });
        mCompositeSubscription.add(s);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_valut;
    }

    /**
     * There is no presenter, so getP() must not be used in this activity.
     */
    @Override
    public SettingActivityP newP() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ReSetValutScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReSetValutScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDialog();
        // Unsubscribing keeps a late reset result from touching the destroyed activity; the SDK
        // call itself may still run to completion.
        mCompositeSubscription.unsubscribe();
    }
}
