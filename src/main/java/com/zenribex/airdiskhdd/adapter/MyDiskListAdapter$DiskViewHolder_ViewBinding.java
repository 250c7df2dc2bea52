/*
 * Finds the five views of a disk list row by resource id and stores them in a DiskViewHolder's
 * fields, failing at once if any view is absent or of the wrong type; unbind later clears those
 * fields.
 */
package com.zenribex.airdiskhdd.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public final class MyDiskListAdapter$DiskViewHolder_ViewBinding implements Unbinder {
  private MyDiskListAdapter.DiskViewHolder target;

  @UiThread
  public MyDiskListAdapter$DiskViewHolder_ViewBinding(MyDiskListAdapter.DiskViewHolder target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvDiskName = Utils.findRequiredViewAsType(source, R.id.tv_disk_name, "field 'tvDiskName'", TextView.class);
    target.storageProgress = Utils.findRequiredViewAsType(source, R.id.storage_progress, "field 'storageProgress'", ProgressBar.class);
    target.tvDiskSize = Utils.findRequiredViewAsType(source, R.id.tv_disk_size, "field 'tvDiskSize'", TextView.class);
    target.ivDiskOperation = Utils.findRequiredViewAsType(source, R.id.iv_disk_operation, "field 'ivDiskOperation'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyDiskListAdapter.DiskViewHolder target = this.target;
    // A second unbind call throws, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are cleared, so this binding no longer
    // keeps the holder alive.
    this.target = null;

    target.ivIcon = null;
    target.tvDiskName = null;
    target.storageProgress = null;
    target.tvDiskSize = null;
    target.ivDiskOperation = null;
  }
}
