/*
 * Screen with one switch that turns the device's PC mount setting on or off through
 * setMountPcEnable. On each resume it reads the current setting on the io thread and sets the
 * switch and label to match. When the user flips the switch, it snaps back at once and only moves
 * once the device reports success, so it always shows a confirmed state. All subscriptions are
 * collected and unsubscribed in onDestroy, so late results do not reach views after the activity
 * is gone.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.R;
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

public class UdiskSettingActivity extends SupportActivity implements View.OnClickListener{

  @BindView(R.id.tv_remote_statu)     TextView tv_remote_statu;
  @BindView(R.id.layout_back)         FrameLayout layout_back;
  @BindView(R.id.titlebar_left)       ImageView titlebar_left;
  @BindView(R.id.titlebar_title)      TextView titlebar_title;
  @BindView(R.id.ib_toogle)           SwitchButton ib_toogle;

  /**
   * Holds every device call started here so that onDestroy can cancel them together.
   */
  public CompositeSubscription mSubscriptions = new CompositeSubscription();

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.layout_back:
        finish();
        break;

    }

  }

  @Override
  public void initData(Bundle savedInstanceState) {
    initView();
  }

  public void initView() {
    titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
    titlebar_title.setText(R.string.DM_Setting_PC_USB_Settings);
    ib_toogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch is reverted silently, and the device call decides the final state. For
        // example, turning it on shows off until setMountPcEnable returns 0, then on with the "On"
        // label. The analytics event name records which direction was requested.
        ib_toogle.setCheckedNoEvent(!isChecked);
        setMountPc(isChecked);

        MobclickAgent.onEvent(UdiskSettingActivity.this, isChecked ? "Settings_UDisk_On_Click" : "Settings_UDisk_Off_Click");
      }
    });
    layout_back.setOnClickListener(this);
    // Shows "Off" until getStatusInfo returns the real value.
    tv_remote_statu.setText(R.string.DM_Setting_PC_USB_Settings_Off);
  }

  private void setMountPc(final boolean isChecked) {
    Subscription s = Observable.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call()
      {
        return DMSdk.getInstance().setMountPcEnable(isChecked);
      }
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Integer>() {
              @Override
              public void call(Integer ret)
              {
                // Any non-zero result leaves the reverted switch and label as they were and shows
                // a long toast.
                if (ret == 0) {
                  ib_toogle.setCheckedNoEvent(isChecked);
                  tv_remote_statu.setText(isChecked?R.string.DM_Setting_PC_USB_Settings_On :R.string.DM_Setting_PC_USB_Settings_Off);
                } else {
                  Toast.makeText(getApplication() , R.string.DM_SetUI_Failed_Operation,Toast.LENGTH_LONG).show();
                }
              }
            });
    mSubscriptions.add(s);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Re-reading on every resume makes a change made elsewhere appear when the user comes back.
    getStatusInfo();
  }

  private void getStatusInfo()
  {
    Subscription s = Observable.fromCallable(new Callable<Boolean>()
                    {
                      @Override
                      public Boolean call()
                      {
                        return DMSdk.getInstance().getMountPcEnable();
                      }
                    }
    ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Boolean>()
            {
              @Override
              public void call(Boolean ret)
              {
                ib_toogle.setCheckedNoEvent(ret);
                tv_remote_statu.setText(ret? R.string.DM_Setting_PC_USB_Settings_On:R.string.DM_Setting_PC_USB_Settings_Off);
              }
            });

    mSubscriptions.add(s);
  }




  @Override
  public int getLayoutId(){
    return R.layout.activity_setting_udisk;
  }

  @Override
  public Object newP() {
    return null;
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // After this, the composite also cancels any subscription added later.
    mSubscriptions.unsubscribe();
  }



}
