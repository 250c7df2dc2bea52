/*
 * Connects the six views of a single-image row to FilePictrueViewGridAdapter.ViewHolderSingle, and
 * releases them again. Unlike the grid binding, it looks up only the first thumbnail slot. The
 * single-item layout therefore needs just that one image, plus the button, the frame, the row
 * layout and the two texts.
 */
package com.zenribex.airdiskhdd.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.ImageViewSameHW;
import com.zenribex.airdiskhdd.view.PicFolderFrameLayout;

public class FilePictrueViewGridAdapter$ViewHolderSingle_ViewBinding implements Unbinder {
  private FilePictrueViewGridAdapter.ViewHolderSingle target;

  /**
   * The string passed with each id names the field in the exception that is thrown when that view
   * is missing or has another type.
   */
  @UiThread
  public FilePictrueViewGridAdapter$ViewHolderSingle_ViewBinding(
      FilePictrueViewGridAdapter.ViewHolderSingle target, View source) {
    this.target = target;

    target.grid_item_icon_0 = Utils.findRequiredViewAsType(source, R.id.fileexplorer_grid_item_icon_0, "field 'grid_item_icon_0'", ImageViewSameHW.class);
    target.grid_item_operatinobtn = Utils.findRequiredViewAsType(source, R.id.fileexplorer_grid_item_operatinobtn, "field 'grid_item_operatinobtn'", ImageView.class);
    target.flyt_grid_item = Utils.findRequiredViewAsType(source, R.id.flyt_grid_item, "field 'flyt_grid_item'", PicFolderFrameLayout.class);
    target.grid_item_llyt = Utils.findRequiredViewAsType(source, R.id.llyt_grid_item, "field 'grid_item_llyt'", LinearLayout.class);
    target.grid_item_folder_name = Utils.findRequiredViewAsType(source, R.id.tv_grid_item_folder_name, "field 'grid_item_folder_name'", TextView.class);
    target.tv_grid_item_folder_count = Utils.findRequiredViewAsType(source, R.id.tv_grid_item_folder_count, "field 'tv_grid_item_folder_count'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilePictrueViewGridAdapter.ViewHolderSingle target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first means any later unbind throws, rather than clearing a holder that was
    // already released.
    this.target = null;

    // Dropping these references means the holder no longer holds the row's views once it is
    // unbound.
    target.grid_item_icon_0 = null;
    target.grid_item_operatinobtn = null;
    target.flyt_grid_item = null;
    target.grid_item_llyt = null;
    target.grid_item_folder_name = null;
    target.tv_grid_item_folder_count = null;
  }
}
