/*
 * Looks up each view the search-result row holder needs in an inflated row by resource id, stores
 * it in the holder's matching field, and later drops those references. The constructor fills all
 * seven fields and keeps the holder. unbind clears the fields and forgets the holder, so a second
 * call throws.
 */
package com.zenribex.airdiskhdd.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;

public final class FileSearchAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FileSearchAdapter.ViewHolder target;

  @UiThread
  public FileSearchAdapter$ViewHolder_ViewBinding(FileSearchAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the field if the id is missing from the row or the
    // view is not of the given class, so the row layout must contain every id listed here.
    target.mPlaying = Utils.findRequiredViewAsType(source, R.id.iv_playing, "field 'mPlaying'", ImageView.class);
    target.mFileIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mFileIcon'", ImageView.class);
    target.mFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mFileName'", TextView.class);
    target.mFilePath = Utils.findRequiredViewAsType(source, R.id.tv_file_path, "field 'mFilePath'", TextView.class);
    target.mFileDate = Utils.findRequiredViewAsType(source, R.id.tv_file_date, "field 'mFileDate'", TextView.class);
    target.mGoImage = Utils.findRequiredViewAsType(source, R.id.img_arrow, "field 'mGoImage'", ImageView.class);
    target.mFileCBImage = Utils.findRequiredViewAsType(source, R.id.cb_file, "field 'mFileCBImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    FileSearchAdapter.ViewHolder target = this.target;
    // The holder reference is nulled before the fields, so any later unbind reaches this check and
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlaying = null;
    target.mFileIcon = null;
    target.mFileName = null;
    target.mFilePath = null;
    target.mFileDate = null;
    target.mGoImage = null;
    target.mFileCBImage = null;
  }
}
