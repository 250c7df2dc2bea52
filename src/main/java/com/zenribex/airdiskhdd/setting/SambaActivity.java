/*
 * Lets the user view and switch the device's Samba file-sharing service on or off. On start it
 * reads the current Samba info on an IO thread, then sets the switch label, the user name and the
 * server-info panel on the main thread. A button press reads the button's own label to pick a
 * direction. Turning the service on first asks whether a device password is set, and shows a
 * prompt leading to the password screen if it is not. Otherwise it sends the enable flag and
 * re-reads the info, which onSambaEnable renders. Every background query is added to
 * mSubscriptions and cancelled in onDestroy, and a progress dialog covers each operation until its
 * callback dismisses it.
 */
package com.zenribex.airdiskhdd.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMSambaInfo;
import com.zenribex.dmsdk.model.DMSetSambaInfo;
import com.zenribex.dmsdk.model.DMSupportFunction;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SambaActivity extends SupportActivity {

    /**
     * Collects every RxJava subscription this screen starts, so that onDestroy can cancel all of
     * them with one call.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;
    @BindView(R.id.llyt_server_info)
    LinearLayout llyt_server_info;
    @BindView(R.id.samba_setting_switch_btn)
    Button switchBtn;
    @BindView(R.id.tv_samba_username)
    TextView tv_samba_username;

    /**
     * Set to null whenever a showing dialog is dismissed, so the next showLoadingDialog builds a
     * new one.
     */
    CircleProgressDialog mCircleDialog;
    Dialog promptDialog;
    Subscription checkSambaConfigS;
    Subscription enableSambaSubscription;
    /**
     * Also serves as a guard: getPasswordState starts a new query only while this is null or
     * already unsubscribed.
     */
    Subscription getPasswordStateS = null;


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_samba;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Settings_Samba_Title);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                // The label is the only record of direction. If it reads the "on" text, Samba is
                // currently off and this press means turn it on; any other label means turn it
                // off.
                if (switchBtn.getText().equals(getString(R.string.DM_Settings_Samba_Btn_On))) {
                    getPasswordState(new CheckDevicePasswordListenter() {
                        @Override
                        public void onCheckDevPw(Integer ret) {
                            // A result of 1 means a password is set. Both null and -1 lead to the
                            // password prompt; getPasswordState returns -1 when the device lacks
                            // password support.
                            if (ret == null || ret != 1) {
                                dissmissLoadingDialog();
                                showSetDevicePasswordDilog();
                            } else {
                                enableSamba(true);
                            }
                        }
                    });
                } else {
                    enableSamba(false);
                }

            }
        });

        // The initial state query is covered by the same progress dialog that the switch uses.
        showLoadingDialog();
        checkSambaConfig(new CheckSambaListenter() {
            @Override
            public void onCheckSamba(DMSambaInfo ret) {
                dissmissLoadingDialog();
                // A null result comes from onError, and a nonzero errorCode comes from the device.
                // Both are shown as "off" with the panel hidden.
                if (ret == null || ret.errorCode != 0) {
                    switchBtn.setText(R.string.DM_Settings_Samba_Btn_On);
                    tv_samba_username.setText("");
                    llyt_server_info.setVisibility(View.GONE);
                } else {
                    if (ret.status == 0) {
                        switchBtn.setText(R.string.DM_Settings_Samba_Btn_On);
                    } else {
                        switchBtn.setText(R.string.DM_Settings_Samba_Btn_Off);
                    }
                    tv_samba_username.setText(ret.user);
                    // Only status 1 shows the panel. For example, status 2 gives the "off" label,
                    // because it is nonzero, but the panel stays hidden.
                    llyt_server_info.setVisibility(ret.status == 1 ? View.VISIBLE : View.GONE);
                }

            }
        });
    }

    /**
     * Dismissing first drops a dialog that is still showing, so a fresh one is built. A dialog
     * that exists but is not showing is reused as it is.
     */
    private void showLoadingDialog() {
        dissmissLoadingDialog();
        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(this,
                    R.style.Progress_Dialog);
            mCircleDialog.setUnCancelable();
        }
        mCircleDialog.show();
    }

    private void dissmissLoadingDialog() {
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }

    protected void showSetDevicePasswordDilog() {
        // Dismisses any prompt still showing before promptDialog is overwritten, so the older one
        // is not left open with no reference to it.
        closePromptDialog();
        String continueStr = getString(R.string.DM_Settings_Samba_Server_On_Aceess_Password_Not_Set_Goto_Set);
        String cancelStr = getString(R.string.DM_Settings_Samba_Server_On_Aceess_Password_Not_Set_Cancel);
        final String[] array = {cancelStr, continueStr};
        String message = getString(R.string.DM_Settings_Samba_Server_On_Aceess_Password_Not_Set_Note);
        // The positive callback closes the prompt and opens PasswordModifyActivity. The negative
        // callback only closes the prompt, and the middle callback does nothing.
        promptDialog = AlertDmDialogDefault.prompt(SambaActivity.this, message, null, new AlertDmDialogDefault.OnPromptListener() {
            @Override
            public void onPromptPositive() {
                promptDialog.cancel();
                Intent intent = new Intent(SambaActivity.this, PasswordModifyActivity.class);
                startActivity(intent);

            }

            @Override
            public void onPromptNegative() {
                promptDialog.cancel();
            }

            @Override
            public void onPromptMid() {
            }
        }, array, 2);
    }

    public void closePromptDialog() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    public void enableSamba(final boolean enable) {
        // In RxJava 1, removing a subscription from a CompositeSubscription also unsubscribes it,
        // so a previous toggle still in flight never delivers its result.
        if (enableSambaSubscription != null) {
            mSubscriptions.remove(enableSambaSubscription);
        }

        enableSambaSubscription = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                int ret;
                DMSetSambaInfo mDMSetSambaInfo = new DMSetSambaInfo();
                // The device takes the flag as an int, 1 for on and 0 for off.
                mDMSetSambaInfo.enable = enable ? 1 : 0;
                ret = DMSdk.getInstance().setSambaInfo(mDMSetSambaInfo);
                // setSambaInfo reports success as 0. Any other code becomes false.
                return ret == 0;
            }
        }).map(new Func1<Boolean, DMSambaInfo>() {
            @Override
            public DMSambaInfo call(Boolean aBoolean) {
                if (!aBoolean) {
                    // Turns a rejected set into an error, so the chain skips the re-read and
                    // onError reports the failure through onSambaEnable(null).
                    throw new RuntimeException("op fail");
                }
                // Re-reads the info so the UI shows the state the device reports, not the state
                // that was requested.
                return DMSdk.getInstance().getSambaInfo();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DMSambaInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                //未知错误
                onSambaEnable(null);
            }

            @Override
            public void onNext(DMSambaInfo o) {
                onSambaEnable(o);
            }
        });
        mSubscriptions.add(enableSambaSubscription);


    }

    public void checkSambaConfig(CheckSambaListenter listenter) {
        // Emits exactly one value, whatever getSambaInfo returns, then completes. If the SDK call
        // throws, onError passes null to the listener, which initData handles as "off".
        checkSambaConfigS = Observable.create(new Action1<Emitter<DMSambaInfo>>() {
            @Override
            public void call(Emitter<DMSambaInfo> subscriber) {
                DMSambaInfo ret = DMSdk.getInstance().getSambaInfo();
                subscriber.onNext(ret);
                subscriber.onCompleted();

            }
        }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DMSambaInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (listenter != null) {
                    listenter.onCheckSamba(null);
                }
            }

            @Override
            public void onNext(DMSambaInfo ret) {
                if (listenter != null) {
                    listenter.onCheckSamba(ret);
                }
            }
        });
        mSubscriptions.add(checkSambaConfigS);
    }

    /**
     * If a password query is still running, this call does nothing and the listener passed to it
     * is never called.
     */
    private void getPasswordState(CheckDevicePasswordListenter listenter) {
        if ((getPasswordStateS == null) || (getPasswordStateS.isUnsubscribed())) {
            if (getPasswordStateS != null) {
                mSubscriptions.remove(getPasswordStateS);
            }
            getPasswordStateS = Observable.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() {
                    // Queries the device only when the supported-function flags in BaseValue allow
                    // setting a password. Otherwise it answers -1 without contacting the device.
                    if (DMSupportFunction.isSupportSetPassword(BaseValue.supportFucntion)) {
                        return DMSdk.getInstance().getPasswordState();
                    } else {
                        return -1;
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer ret) {
                    if (listenter != null) {
                        listenter.onCheckDevPw(ret);
                    }
                }
            });
            mSubscriptions.add(getPasswordStateS);
        }
    }

    /**
     * Final step of enableSamba on the main thread. A null argument means the operation failed.
     */
    public void onSambaEnable(DMSambaInfo mDMSambaInfo) {
        dissmissLoadingDialog();
        if (mDMSambaInfo == null || mDMSambaInfo.errorCode != 0) {
            onSambaOpFail();
        } else {
            tv_samba_username.setText(mDMSambaInfo.user);
            // Status 1 is treated as running. Any other value is shown as stopped, with the "on"
            // label and the panel hidden.
            boolean isOpened = (mDMSambaInfo.status == 1);
            llyt_server_info.setVisibility(isOpened ? View.VISIBLE : View.GONE);
            if (isOpened) {
                switchBtn.setText(R.string.DM_Settings_Samba_Btn_Off);
                Toast.makeText(SambaActivity.this, R.string.DM_Settings_Samba_Server_On, Toast.LENGTH_SHORT).show();
            } else {
                switchBtn.setText(R.string.DM_Settings_Samba_Btn_On);
                Toast.makeText(SambaActivity.this, R.string.DM_Settings_Samba_Server_Off, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onSambaOpFail() {
        // A failed toggle has not changed the label, so the label still holds the previous state.
        // The "off" text means the server was running, so the panel is shown again.
        llyt_server_info.setVisibility(switchBtn.getText().equals(getString(R.string.DM_Settings_Samba_Btn_Off)) ? View.VISIBLE : View.GONE);
        Toast.makeText(SambaActivity.this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
    }

    @OnClick({R.id.layout_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels the queries before the views go away, so no callback reaches a destroyed screen.
        // The dialogs are closed afterwards.
        mSubscriptions.unsubscribe();
        super.onDestroy();
        closePromptDialog();
        dissmissLoadingDialog();
    }

    /**
     * Callback for checkSambaConfig. It runs on the main thread and receives null when the query
     * failed.
     */
    interface CheckSambaListenter {
        public void onCheckSamba(DMSambaInfo ret);
    }

    /**
     * Callback for getPasswordState. It runs on the main thread with 1 when a password is set and
     * -1 when the device cannot set one.
     */
    interface CheckDevicePasswordListenter {
        public void onCheckDevPw(Integer ret);
    }


}
