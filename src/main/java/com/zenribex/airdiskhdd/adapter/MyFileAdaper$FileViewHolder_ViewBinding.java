/*
 * Looks up each view of a file row inside a source view and stores it in the matching public field
 * of a FileViewHolder, then nulls those fields again on unbind. The constructor fills every field,
 * and unbind may run only once per binding.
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

public final class MyFileAdaper$FileViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept only so unbind can reach the holder's fields; it becomes null after the first unbind.
   */
  private MyFileAdaper.FileViewHolder target;

  @UiThread
  public MyFileAdaper$FileViewHolder_ViewBinding(MyFileAdaper.FileViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing from the layout or the view has a different
    // type; the quoted text names the field in that error.
    target.mPlaying = Utils.findRequiredViewAsType(source, R.id.iv_playing, "field 'mPlaying'", ImageView.class);
    target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileIcon'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.mFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'mFileSize'", TextView.class);
    target.mFileDate = Utils.findRequiredViewAsType(source, R.id.tv_file_date, "field 'mFileDate'", TextView.class);
    target.mUpperText = Utils.findRequiredViewAsType(source, R.id.tv_upper_name, "field 'mUpperText'", TextView.class);
    target.mSelectedButton = Utils.findRequiredViewAsType(source, R.id.cb_file, "field 'mSelectedButton'", ImageView.class);
    target.mGoImage = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'mGoImage'", ImageView.class);
    target.storageProgress = Utils.findRequiredViewAsType(source, R.id.storage_progress, "field 'storageProgress'", ProgressBar.class);
    target.ivDiskOperation = Utils.findRequiredViewAsType(source, R.id.iv_disk_operation, "field 'ivDiskOperation'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyFileAdaper.FileViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaying = null;
    target.mFileIcon = null;
    target.mFileName = null;
    target.mFileSize = null;
    target.mFileDate = null;
    target.mUpperText = null;
    target.mSelectedButton = null;
    target.mGoImage = null;
    target.storageProgress = null;
    target.ivDiskOperation = null;
  }
}
