/*
 * Binds SettingsActivity's setting rows, layouts and status texts to their views by resource id,
 * and clears the same fields in unbind. No click listeners are attached here, so unbinding only
 * sets each field to null. The constructor must run on the UI thread and expects every listed id
 * to exist in the layout. A missing id or a wrong view type fails the bind with an exception that
 * names the field.
 */
package com.zenribex.airdiskhdd.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It is null after unbind, which makes a second unbind
   * throw.
   */
  private SettingsActivity target;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Searches the whole window by starting the lookups at the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    // Each line gives the id, the error text and the expected class. The class must match the view
    // type declared in the layout, RelativeLayout or LinearLayout for rows and ImageView or
    // TextView for indicators.
    target.sett_fw_update = Utils.findRequiredViewAsType(source, R.id.sett_fw_update, "field 'sett_fw_update'", RelativeLayout.class);
    target.iv_setting_fw_new_version_notify = Utils.findRequiredViewAsType(source, R.id.iv_setting_fw_new_version_notify, "field 'iv_setting_fw_new_version_notify'", ImageView.class);
    target.layout_device = Utils.findRequiredViewAsType(source, R.id.layout_device, "field 'layout_device'", LinearLayout.class);
    target.layout_vault = Utils.findRequiredViewAsType(source, R.id.layout_vault, "field 'layout_vault'", RelativeLayout.class);
    target.layout_remote = Utils.findRequiredViewAsType(source, R.id.layout_remote, "field 'layout_remote'", RelativeLayout.class);
    target.tv_vault_statu = Utils.findRequiredViewAsType(source, R.id.tv_vault_statu, "field 'tv_vault_statu'", TextView.class);
    target.sett_udisk_layout = Utils.findRequiredViewAsType(source, R.id.sett_udisk_layout, "field 'sett_udisk_layout'", RelativeLayout.class);
    // The field name differs from its id here: layout_more is bound to sett_more_layout.
    target.layout_more = Utils.findRequiredViewAsType(source, R.id.sett_more_layout, "field 'layout_more'", RelativeLayout.class);
    target.rlty_sett_password = Utils.findRequiredViewAsType(source, R.id.rlty_sett_password, "field 'rlty_sett_password'", RelativeLayout.class);
    target.tv_device_statu = Utils.findRequiredViewAsType(source, R.id.tv_device_statu, "field 'tv_device_statu'", TextView.class);
    // layout_about_airdisk is bound to the id bt_sett_about_airdisk_layout, not to an id of the
    // same name.
    target.layout_about_airdisk = Utils.findRequiredViewAsType(source, R.id.bt_sett_about_airdisk_layout, "field 'layout_about_airdisk'", RelativeLayout.class);
    target.layout_wifi = Utils.findRequiredViewAsType(source, R.id.layout_wifi, "field 'layout_wifi'", LinearLayout.class);
    target.bt_sett_about_check_update_layout = Utils.findRequiredViewAsType(source, R.id.bt_sett_about_check_update_layout, "field 'bt_sett_about_check_update_layout'", LinearLayout.class);
    target.bt_sett_faq_layout = Utils.findRequiredViewAsType(source, R.id.bt_sett_faq_layout, "field 'bt_sett_faq_layout'", RelativeLayout.class);
    target.sett_cacheclear_layout = Utils.findRequiredViewAsType(source, R.id.sett_cacheclear_layout, "field 'sett_cacheclear_layout'", RelativeLayout.class);
    target.bt_sett_feedback_layout = Utils.findRequiredViewAsType(source, R.id.bt_sett_feedback_layout, "field 'bt_sett_feedback_layout'", RelativeLayout.class);
    target.bt_sett_info_layout = Utils.findRequiredViewAsType(source, R.id.bt_sett_info_layout, "field 'bt_sett_info_layout'", RelativeLayout.class);
    target.bt_sett_share_layout = Utils.findRequiredViewAsType(source, R.id.bt_sett_share_layout, "field 'bt_sett_share_layout'", RelativeLayout.class);
    target.layout_samba = Utils.findRequiredViewAsType(source, R.id.layout_samba, "field 'layout_samba'", RelativeLayout.class);
    // layout_bt and tvBTStatus are bound to sett_bt_layout and tv_bt_status, so searching by field
    // name will not find these ids.
    target.layout_bt = Utils.findRequiredViewAsType(source, R.id.sett_bt_layout, "field 'layout_bt'", RelativeLayout.class);
    target.tvBTStatus = Utils.findRequiredViewAsType(source, R.id.tv_bt_status, "field 'tvBTStatus'", TextView.class);
    // From here on the field names use camel case, while the ids keep underscores. For example,
    // layoutIntelligentSett is bound to bt_intelligent_sett_layout.
    target.layoutIntelligentSett = Utils.findRequiredViewAsType(source, R.id.bt_intelligent_sett_layout, "field 'layoutIntelligentSett'", RelativeLayout.class);
    target.tvIntelligentStatus = Utils.findRequiredViewAsType(source, R.id.tv_intelligent_status, "field 'tvIntelligentStatus'", TextView.class);
    target.tvSambaStatus = Utils.findRequiredViewAsType(source, R.id.tv_samba_status, "field 'tvSambaStatus'", TextView.class);
    target.tvRemoteStatus = Utils.findRequiredViewAsType(source, R.id.tv_remote_status, "field 'tvRemoteStatus'", TextView.class);
    // layoutBaiduNetDiskSett and tvBaiduNetDiskStatus are bound to baidunetdisk_sett_layout and
    // tv_baidunetdisk_status.
    target.layoutBaiduNetDiskSett = Utils.findRequiredViewAsType(source, R.id.baidunetdisk_sett_layout, "field 'layoutBaiduNetDiskSett'", RelativeLayout.class);
    target.tvBaiduNetDiskStatus = Utils.findRequiredViewAsType(source, R.id.tv_baidunetdisk_status, "field 'tvBaiduNetDiskStatus'", TextView.class);
    target.layoutVerysynctSett = Utils.findRequiredViewAsType(source, R.id.verysync_sett_layout, "field 'layoutVerysynctSett'", RelativeLayout.class);
    target.tvVerysyncStatus = Utils.findRequiredViewAsType(source, R.id.tv_verysync_status, "field 'tvVerysyncStatus'", TextView.class);
    target.layoutThunderSett = Utils.findRequiredViewAsType(source, R.id.thunder_sett_layout, "field 'layoutThunderSett'", RelativeLayout.class);
    target.tvThunderStatus = Utils.findRequiredViewAsType(source, R.id.tv_thunder_status, "field 'tvThunderStatus'", TextView.class);
    // rlConnectDeviceInfo is bound to rl_sett_connected_device_info.
    target.rlConnectDeviceInfo = Utils.findRequiredViewAsType(source, R.id.rl_sett_connected_device_info, "field 'rlConnectDeviceInfo'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    // Guards against a double unbind. Only the first call clears the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears each field bound in the constructor so the activity holds no views after unbinding. A
    // field added above must also be added here.
    target.sett_fw_update = null;
    target.iv_setting_fw_new_version_notify = null;
    target.layout_device = null;
    target.layout_vault = null;
    target.layout_remote = null;
    target.tv_vault_statu = null;
    target.sett_udisk_layout = null;
    target.layout_more = null;
    target.rlty_sett_password = null;
    target.tv_device_statu = null;
    target.layout_about_airdisk = null;
    target.layout_wifi = null;
    target.bt_sett_about_check_update_layout = null;
    target.bt_sett_faq_layout = null;
    target.sett_cacheclear_layout = null;
    target.bt_sett_feedback_layout = null;
    target.bt_sett_info_layout = null;
    target.bt_sett_share_layout = null;
    target.layout_samba = null;
    target.layout_bt = null;
    target.tvBTStatus = null;
    target.layoutIntelligentSett = null;
    target.tvIntelligentStatus = null;
    target.tvSambaStatus = null;
    target.tvRemoteStatus = null;
    target.layoutBaiduNetDiskSett = null;
    target.tvBaiduNetDiskStatus = null;
    target.layoutVerysynctSett = null;
    target.tvVerysyncStatus = null;
    target.layoutThunderSett = null;
    target.tvThunderStatus = null;
    target.rlConnectDeviceInfo = null;
  }
}
