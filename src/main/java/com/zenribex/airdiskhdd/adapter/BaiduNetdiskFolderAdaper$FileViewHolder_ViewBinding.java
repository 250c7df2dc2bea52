/*
 * Binds a BaiduNetdiskFolderAdaper.FileViewHolder to nine views of its row, using the same ids as
 * the file adapter's holder. The constructor finds each view by id, casts it to the field's type
 * and stores it in the holder. unbind then nulls every field and forgets the holder. The quoted
 * field text appears only in the error raised for a missing or mistyped view.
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

public final class BaiduNetdiskFolderAdaper$FileViewHolder_ViewBinding implements Unbinder {
  private BaiduNetdiskFolderAdaper.FileViewHolder target;

  @UiThread
  public BaiduNetdiskFolderAdaper$FileViewHolder_ViewBinding(
      BaiduNetdiskFolderAdaper.FileViewHolder target, View source) {
    this.target = target;

    // Every lookup is required, so a row layout lacking any of these ids makes construction throw
    // instead of leaving a field null.
    target.mPlaying = Utils.findRequiredViewAsType(source, R.id.iv_playing, "field 'mPlaying'", ImageView.class);
    target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileIcon'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.mFileSize = Utils.findRequiredViewAsType(source, R.id.tv_file_size, "field 'mFileSize'", TextView.class);
    target.mFileDate = Utils.findRequiredViewAsType(source, R.id.tv_file_date, "field 'mFileDate'", TextView.class);
    target.mUpperText = Utils.findRequiredViewAsType(source, R.id.tv_upper_name, "field 'mUpperText'", TextView.class);
    target.mSelectedButton = Utils.findRequiredViewAsType(source, R.id.cb_file, "field 'mSelectedButton'", ImageView.class);
    target.mGoImage = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'mGoImage'", ImageView.class);
    target.storageProgress = Utils.findRequiredViewAsType(source, R.id.storage_progress, "field 'storageProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BaiduNetdiskFolderAdaper.FileViewHolder target = this.target;
    // Once target has been cleared, any further unbind call throws, so each binding is released
    // only once.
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
  }
}
