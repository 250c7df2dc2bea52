/*
 * Shows pictures grouped by day in a sticky-header list, where each row is an ImageFolder filling
 * up to four cells. getView binds the cells and getHeaderView binds the day headers. Both read
 * mEdit, which subclasses set, and both report selection changes through onSelectChange. Selection
 * is kept on each file's own selected flag. The header's day state is worked out again from those
 * flags every time a header is bound. Taps outside edit mode open ImagePagerDialogFragment,
 * passing the pictures through static fields of FileOperationHelper.
 */
package com.zenribex.airdiskhdd.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.model.ImageFolder;
import com.zenribex.airdiskhdd.model.MediaInfo;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.utils.GlideRequests;
import com.zenribex.airdiskhdd.utils.GlideUrlCacheKeyByMac;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMFile;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Date-grouped picture list: one row per ImageFolder (up to four pictures), a sticky header per
 * day. Normal mode: a tap opens the picture viewer on all listed pictures, a long press starts
 * editing with that picture selected. Edit mode: a tap toggles a picture, a tap on a header's
 * check mark toggles the whole day.
 */
public abstract class DayImageListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Bundle key under which mFrom is passed to the viewer.
     */
    private static final String IMAGE_FROM = "cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_FROM";
    /**
     * One id per cell; pictures past the fourth in an ImageFolder are not drawn.
     */
    private static final int[] CELLS = {R.id.media_cell_0, R.id.media_cell_1, R.id.media_cell_2, R.id.media_cell_3};

    public ImagePagerDialogFragment imagePagerDialogFragment;
    /**
     * Edit mode flag, set by subclasses and read each time a row, cell or header is bound or
     * tapped.
     */
    protected boolean mEdit;
    private final Activity mActivity;
    private final List<ImageFolder> mList;
    private final Fragment mFragment;
    private final int mFrom;

    DayImageListAdapter(Activity activity, List<ImageFolder> list, Fragment fragment, int from) {
        mActivity = activity;
        mList = list;
        mFragment = fragment;
        mFrom = from;
    }

    /** The user started editing (long press); the host switches to edit mode. */
    protected abstract void onEnterEdit();

    protected abstract void onSelectChange(List<DMFile> files, boolean selected);

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ImageFolder getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same dateParentId share one sticky header.
        return mList.get(position).dateParentId;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(R.layout.media_image_header, parent, false);
        // Captured by the click handler, so the handler acts on this header's day even after the
        // view is reused.
        long day = getHeaderId(position);
        ((TextView) v.findViewById(R.id.media_header_date)).setText(mList.get(position).date);
        ImageView check = v.findViewById(R.id.media_header_check);
        check.setVisibility(mEdit ? View.VISIBLE : View.GONE);
        // A day counts as selected only when every one of its pictures is; a day with no pictures
        // counts as selected.
        check.setSelected(isDaySelected(day));
        // on the check mark: the sticky list sets its own click listener on the header view
        check.setOnClickListener(view -> {
            if (mEdit) {
                List<DMFile> files = dayFiles(day);
                // All selected turns the whole day off, otherwise the whole day is turned on. With
                // 2 of 3 selected, all 3 are set and all 3 are reported.
                boolean select = !isDaySelected(day);
                for (DMFile f : files) {
                    f.selected = select;
                }
                onSelectChange(files, select);
                // The redraw refreshes both the cell check marks and the header state.
                notifyDataSetChanged();
            }
        });
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(R.layout.media_image_row, parent, false);
        List<MediaInfo> pictures = mList.get(position).list;
        for (int i = 0; i < CELLS.length; i++) {
            View cell = row.findViewById(CELLS[i]);
            ImageView image = cell.findViewById(R.id.media_cell_image);
            ImageView check = cell.findViewById(R.id.media_cell_check);
            if (i >= pictures.size()) {
                // Clearing cancels a load still pending for a recycled view. Without it, an old
                // picture could appear in the empty slot.
                glide().clear(image);
                // INVISIBLE rather than GONE keeps the four-cell grid spacing in short rows.
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                // Drops listeners that still hold a picture of the row this view showed before.
                cell.setOnLongClickListener(null);
                continue;
            }
            MediaInfo file = pictures.get(i);
            cell.setVisibility(View.VISIBLE);
            check.setVisibility(mEdit ? View.VISIBLE : View.GONE);
            check.setSelected(file.selected);
            loadImage(image, file);
            cell.setOnClickListener(v -> {
                if (mEdit) {
                    file.selected = !file.selected;
                    List<DMFile> changed = new ArrayList<>();
                    changed.add(file);
                    onSelectChange(changed, file.selected);
                    notifyDataSetChanged();
                } else {
                    openImagePager(file);
                }
            });
            cell.setOnLongClickListener(v -> {
                if (mEdit) {
                    // In edit mode the long press is not consumed, so it falls through to the
                    // normal handling.
                    return false;
                }
                // Tells the host to enter edit mode, and the pressed picture becomes the first
                // selection.
                onEnterEdit();
                file.selected = true;
                List<DMFile> changed = new ArrayList<>();
                changed.add(file);
                onSelectChange(changed, true);
                notifyDataSetChanged();
                return true;
            });
        }
        return row;
    }

    private List<DMFile> dayFiles(long day) {
        List<DMFile> files = new ArrayList<>();
        for (ImageFolder folder : mList) {
            if (folder.dateParentId == day) {
                // Scans every row, so each header bind and each header tap costs a pass over the
                // whole list.
                files.addAll(folder.list);
            }
        }
        return files;
    }

    private boolean isDaySelected(long day) {
        for (DMFile f : dayFiles(day)) {
            if (!f.selected) {
                return false;
            }
        }
        return true;
    }

    private GlideRequests glide() {
        // Ties Glide requests to the fragment's lifecycle when there is one, otherwise to the
        // activity's.
        return mFragment != null ? GlideApp.with(mFragment) : GlideApp.with(mActivity);
    }

    private void loadImage(ImageView image, DMFile file) {
        // The session token goes into the query of every picture URL.
        String url = FileInfoUtils.encodeUri(FileOperationHelper.getInstance().getFullPath(file) + "?token=" + DMSdk.getInstance().token);
        // Cancels the request left on a recycled ImageView before starting the new one.
        glide().clear(image);
        glide().load(new GlideUrlCacheKeyByMac(url))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .set(Downsampler.IS_USE_THUMB, true)
                .centerCrop()
                .placeholder(R.drawable.ready_to_loading_image)
                .error(R.drawable.filemanager_photo_fail)
                .into(image);
    }

    /** The viewer pages through every picture of the list, starting at the one tapped. */
    private void openImagePager(DMFile file) {
        ArrayList<DMFile> pictures = new ArrayList<>();
        for (ImageFolder folder : mList) {
            pictures.addAll(folder.list);
        }
        // The viewer reads these static fields, so they must be set before show(). The index is
        // the tapped picture's place in the flattened list, counted across all days.
        FileOperationHelper.mGroupDatas = pictures;
        FileOperationHelper.imgPostionInAll = pictures.indexOf(file);
        Bundle b = new Bundle();
        b.putInt(IMAGE_FROM, mFrom);
        imagePagerDialogFragment = ImagePagerDialogFragment.newInstance(b);
        // Without a fragment, the activity must be a FragmentActivity for this cast.
        imagePagerDialogFragment.show(mFragment != null ? mFragment.getFragmentManager()
                : ((FragmentActivity) mActivity).getSupportFragmentManager(), "image_pager");
    }
}
