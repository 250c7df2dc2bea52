/*
 * The album-by-date picture adapter. With no fragment, Glide requests and the viewer's fragment
 * manager both come from the activity, and the listener is optional, set after construction.
 */
package com.zenribex.airdiskhdd.adapter;

import com.zenribex.airdiskhdd.model.ImageFolder;
import com.zenribex.airdiskhdd.ui.DateImageActivity;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.dmsdk.model.DMFile;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one album by date (DateImageActivity).
 */
public class FolderImageAdapter extends DayImageListAdapter {
    /**
     * May stay null; both callbacks check for it and then do nothing.
     */
    private OnSelectOrModeChangeListener mListener;

    public enum Mode {
        MODE_EDIT, MODE_NORMAL
    }

    public interface OnSelectOrModeChangeListener {
        void OnSelectChange(List<DMFile> files, boolean selected);

        void OnModeChange(Mode mode);
    }

    public FolderImageAdapter(DateImageActivity activity, ArrayList<ImageFolder> list) {
        // The viewer is opened with IS_FROM_FolderImageActivity as its origin.
        super(activity, list, null, ImagePagerDialogFragment.IS_FROM_FolderImageActivity);
    }

    public void setOnSelectChangeListener(OnSelectOrModeChangeListener listener) {
        mListener = listener;
    }

    public void setmMode(Mode mode) {
        // Does not redraw; the caller must notify the adapter.
        mEdit = mode == Mode.MODE_EDIT;
    }

    @Override
    protected void onEnterEdit() {
        if (mListener != null) {
            mListener.OnModeChange(Mode.MODE_EDIT);
        }
    }

    @Override
    protected void onSelectChange(List<DMFile> files, boolean selected) {
        if (mListener != null) {
            mListener.OnSelectChange(files, selected);
        }
    }
}
