/*
 * The date-tab picture adapter. Its constructor takes a required listener, and the view mode is
 * changed from outside through setMode.
 */
package com.zenribex.airdiskhdd.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zenribex.airdiskhdd.model.ImageFolder;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

/**
 * The date tab of the picture category (FilePictrueView).
 */
public class FilePictrueViewListAdapter extends DayImageListAdapter {
    /**
     * Called without a null check, so it must not be null.
     */
    private final OnSelectOrModeChangeListener mListener;

    public enum Mode {
        MODE_EDIT, MODE_NORMAL
    }

    public interface OnSelectOrModeChangeListener {
        void OnSelectChange(List<DMFile> files, boolean selected);

        void OnModeChange(Mode mode);
    }

    /**
     * The viewer is opened with IS_FROM_FileExplorerView as its origin.
     */
    public FilePictrueViewListAdapter(Activity activity, List<ImageFolder> list, OnSelectOrModeChangeListener listener, Fragment fragment) {
        super(activity, list, fragment, ImagePagerDialogFragment.IS_FROM_FileExplorerView);
        mListener = listener;
    }

    public void setMode(Mode mode) {
        // Does not redraw; call notifyDataSetChanged afterwards.
        mEdit = mode == Mode.MODE_EDIT;
    }

    @Override
    protected void onEnterEdit() {
        // Reports only the switch into edit mode; leaving edit mode goes through setMode.
        mListener.OnModeChange(Mode.MODE_EDIT);
    }

    @Override
    protected void onSelectChange(List<DMFile> files, boolean selected) {
        mListener.OnSelectChange(files, selected);
    }
}
