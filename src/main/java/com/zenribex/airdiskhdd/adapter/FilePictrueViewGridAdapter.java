/*
 * Shows photo albums as rows of a RecyclerView, each row being either one thumbnail or a grid of
 * up to four. A click either opens the album or toggles its selection. getAdapterItemViewType
 * picks the layout from the album's count, and onCreateViewHolder inflates the matching holder.
 * onBindViewHolder tags the clickable frame with the row position, then fills in the name, the
 * count, the selection button and the thumbnails. PicFolderClickListener reads that tag to find
 * the album, and mMode decides both how the button is drawn and what a click does.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.ui.DateImageActivity;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.utils.GlideUrlCacheKeyByMac;
import com.zenribex.airdiskhdd.view.ImageViewSameHW;
import com.zenribex.airdiskhdd.view.PicFolderFrameLayout;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMAlbumInfo;
import com.zenribex.dmsdk.model.DMDir;
import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

import me.yokeyword.fragmentation.kit.KnifeKit;

public class FilePictrueViewGridAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getAdapterItemViewType: ONE selects the single-image layout and
     * TWO selects the four-slot grid layout.
     */
    public static final int ITEM_CONTENT_TYPE_ONE = 1001;
    public static final int ITEM_CONTENT_TYPE_TWO = 1002;

    /**
     * Albums in display order. Adapter positions index straight into this list, and click handling
     * changes the selected flag of its entries.
     */
    private List<DMAlbumInfo> mMulPictrueGroupList;
    private OnSelectChangeListener mOnSelectChangeListener;
    /**
     * Public, and also set through setmMode. Setting it triggers no refresh, so rows already bound
     * keep their button state until they are bound again.
     */
    public Mode mMode = Mode.MODE_NORMAL;
    private Context context;
    private LayoutInflater inflater;
    private int gridItemWidth;
    /**
     * Glide requests are tied to this fragment. When it is null, loadImage does nothing and no
     * thumbnails are loaded.
     */
    private Fragment mCurFragment;

    /**
     * The list is kept by reference, so later changes to it are seen by the adapter and by clicks.
     */
    public FilePictrueViewGridAdapter(Context context, int gridItemWidth, List<DMAlbumInfo> mMulPictrueGroupList, OnSelectChangeListener mOnSelectChangeListener, Fragment curFragment) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.gridItemWidth = gridItemWidth;
        this.mMulPictrueGroupList = mMulPictrueGroupList;
        this.mOnSelectChangeListener = mOnSelectChangeListener;
        this.mCurFragment = curFragment;
    }

    public void setmMode(Mode mode) {
        this.mMode = mode;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.mOnSelectChangeListener = listener;
    }

    public enum Mode {
        MODE_EDIT, MODE_NORMAL;
    }

    public interface OnSelectChangeListener {
        /**
         * Called on each toggle in edit mode, with a DMDir built from the album rather than the
         * album itself.
         */
        void OnSelectChangeFolder(DMFile folder, boolean isSelelct);
    }

    /**
     * Holders from this method are built with isItem false, so none of their views are bound and
     * no click listener is attached.
     */
    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return new ViewHolderGrid(view, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View view;
        RecyclerView.ViewHolder holder = null;
        // Example: an album with mCount 5 gets ITEM_CONTENT_TYPE_TWO and the grid layout. Every
        // other code, including ONE, falls to the single layout.
        if (viewType == ITEM_CONTENT_TYPE_TWO) {
            view = inflater.inflate(R.layout.fileexplorer_type_grid_item, parent, false);
            holder = new ViewHolderGrid(view, isItem);
        } else {
            view = inflater.inflate(R.layout.fileexplorer_type_single_item, parent, false);
            holder = new ViewHolderSingle(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos, boolean isItem) {
        DMAlbumInfo mDMAlbumInfo;
        // The tag must be refreshed on every bind, because holders are reused across positions and
        // the click listener reads the position from it.
        if (viewHolder instanceof ViewHolderGrid) {
            ((ViewHolderGrid) viewHolder).flyt_grid_item.setTag(Integer.valueOf(pos));
            mDMAlbumInfo = mMulPictrueGroupList.get(pos);
            updateView((ViewHolderGrid) viewHolder, mDMAlbumInfo, gridItemWidth,pos);
        } else {
            ((ViewHolderSingle) viewHolder).flyt_grid_item.setTag(Integer.valueOf(pos));
            mDMAlbumInfo = mMulPictrueGroupList.get(pos);
            updateSingleView((ViewHolderSingle) viewHolder, mDMAlbumInfo, gridItemWidth);
        }
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Only a count of exactly one gives the single layout. Counts of 0 and 2 both give the
        // grid.
        return mMulPictrueGroupList.get(position).mCount==1?ITEM_CONTENT_TYPE_ONE:ITEM_CONTENT_TYPE_TWO;
    }

    @Override
    public int getAdapterItemCount() {
        return mMulPictrueGroupList.size();
    }

    /**
     * Holds no row state of its own and relies on the position tag set in onBindViewHolder.
     */
    private class PicFolderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds an Integer, so the cast unboxes it into the list index.
            int pos = (int) v.getTag();
            DMAlbumInfo albumInfo = mMulPictrueGroupList.get(pos);
            // In normal mode, the album path is passed to DateImageActivity under the extra key
            // "PATH".
            if (mMode == Mode.MODE_NORMAL) {
                Intent mIntent = new Intent(context, DateImageActivity.class);
                mIntent.putExtra("PATH", albumInfo.mPath);
                context.startActivity(mIntent);
            } else {
                // The search starts at the clicked frame, so it finds the button only when the
                // button sits inside that frame. The null check covers layouts where it does not.
                ImageView tmpImageView = v.findViewById(R.id.fileexplorer_grid_item_operatinobtn);
                boolean isSelect = !albumInfo.selected;
                // The new state is written back to the album, so the next bind of this row redraws
                // the button the same way.
                albumInfo.selected = isSelect;
                if (tmpImageView != null) {
                    tmpImageView.setVisibility(View.VISIBLE);
                    tmpImageView.setSelected(isSelect);
                }
                if (mOnSelectChangeListener != null) {
                    // The listener receives a new DMDir that copies the name, path, size and
                    // hidden flag. Its mLocation is fixed at 1 and its selected flag matches the
                    // new state.
                    DMDir dmDir = new DMDir();
                    dmDir.mName = albumInfo.mName;
                    dmDir.mPath = albumInfo.mPath;
                    dmDir.mSize = albumInfo.mSize;
                    dmDir.mHidden = albumInfo.mHidden;
                    dmDir.mLocation = 1;
                    dmDir.selected = isSelect;
                    mOnSelectChangeListener.OnSelectChangeFolder(dmDir, isSelect);
                }
            }
        }
    }

    public class ViewHolderSingle extends RecyclerView.ViewHolder {
        @BindView(R.id.fileexplorer_grid_item_icon_0)
        ImageViewSameHW grid_item_icon_0;
        @BindView(R.id.fileexplorer_grid_item_operatinobtn)
        ImageView grid_item_operatinobtn;
        @BindView(R.id.flyt_grid_item)
        PicFolderFrameLayout flyt_grid_item;
        @BindView(R.id.llyt_grid_item)
        LinearLayout grid_item_llyt;
        @BindView(R.id.tv_grid_item_folder_name)
        TextView grid_item_folder_name;
        @BindView(R.id.tv_grid_item_folder_count)
        TextView tv_grid_item_folder_count;

        public ViewHolderSingle(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
            flyt_grid_item.setOnClickListener(new PicFolderClickListener());
        }
    }

    public class ViewHolderGrid extends RecyclerView.ViewHolder {
        @BindView(R.id.fileexplorer_grid_item_icon_0)
        ImageViewSameHW grid_item_icon_0;
        @BindView(R.id.fileexplorer_grid_item_icon_1)
        ImageViewSameHW grid_item_icon_1;
        @BindView(R.id.fileexplorer_grid_item_icon_2)
        ImageViewSameHW grid_item_icon_2;
        @BindView(R.id.fileexplorer_grid_item_icon_3)
        ImageViewSameHW grid_item_icon_3;
        @BindView(R.id.fileexplorer_grid_item_operatinobtn)
        ImageView grid_item_operatinobtn;
        @BindView(R.id.flyt_grid_item)
        PicFolderFrameLayout flyt_grid_item;
        @BindView(R.id.llyt_grid_item)
        LinearLayout grid_item_llyt;
        @BindView(R.id.llyt_grid_sub_item)
        LinearLayout llyt_grid_sub_item;
        @BindView(R.id.tv_grid_item_folder_name)
        TextView grid_item_folder_name;
        @BindView(R.id.tv_grid_item_folder_count)
        TextView tv_grid_item_folder_count;

        /**
         * When istem is false, the fields stay null and the row is not clickable.
         */
        public ViewHolderGrid(View itemView, boolean istem) {
            super(itemView);
            if (istem) {
                KnifeKit.bind(this, itemView);
                flyt_grid_item.setOnClickListener(new PicFolderClickListener());
            }
        }
    }

    /**
     * Packs the four slots into an array so that the array overload of updateSeqView can show as
     * many of them as there are preview files.
     */
    private void updateView(ViewHolderGrid holder, DMAlbumInfo mMulPictrueGroup, int width,int position) {
        ImageView[] iv = new ImageView[]{holder.grid_item_icon_0, holder.grid_item_icon_1, holder.grid_item_icon_2, holder.grid_item_icon_3};
        updateSeqView(iv, holder.grid_item_operatinobtn, holder.grid_item_folder_name, holder.tv_grid_item_folder_count, mMulPictrueGroup, width);
        holder.grid_item_llyt.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the single-view overload, which loads its one slot only when the album has exactly one
     * preview file.
     */
    private void updateSingleView(ViewHolderSingle holderSingle, DMAlbumInfo mMulPictrueGroup, int width) {
        updateSeqView(holderSingle.grid_item_icon_0, holderSingle.grid_item_operatinobtn, holderSingle.grid_item_folder_name, holderSingle.tv_grid_item_folder_count, mMulPictrueGroup, width);
        holderSingle.grid_item_llyt.setVisibility(View.VISIBLE);
    }

    /**
     * Thumbnails follow the size of mShowFiles, not mCount. Slots past the preview count become
     * INVISIBLE, so they keep their space in the layout. Example: three preview files show slots 0
     * to 2 and hide slot 3, while five or more fill all four slots with the first four files.
     */
    private void updateSeqView(ImageView[] iv, ImageView operatinoBtn, TextView folderName, TextView folderCount, DMAlbumInfo mPictrueGroup, int width) {
        int imageListSize = 0;
        if (mPictrueGroup != null) {
            imageListSize = mPictrueGroup.mShowFiles.size();

            folderName.setText(mPictrueGroup.mName);
            // The count text is a format resource filled with mCount converted to a string.
            folderCount.setText(String.format(context.getString(R.string.DM_Disk_Backup_Media_Folder_Num), String.valueOf(mPictrueGroup.mCount)));
        }
        // Draws the button for the current mode from the album's selected flag.
        loadOperatorDate(operatinoBtn, mPictrueGroup.selected);
        // With zero preview files no branch runs, so the slots keep whatever visibility and images
        // the reused holder last had.
        if (imageListSize == 1) {
            iv[0].setVisibility(View.VISIBLE);
            iv[1].setVisibility(View.INVISIBLE);
            iv[2].setVisibility(View.INVISIBLE);
            iv[3].setVisibility(View.INVISIBLE);
            String uri_0 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(0));
            loadImage(iv[0], uri_0);
        } else if (imageListSize == 2) {
            iv[0].setVisibility(View.VISIBLE);
            iv[1].setVisibility(View.VISIBLE);
            iv[2].setVisibility(View.INVISIBLE);
            iv[3].setVisibility(View.INVISIBLE);
            String uri_0 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(0));
            loadImage(iv[0], uri_0);
            String uri_1 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(1));
            loadImage(iv[1], uri_1);
        } else if (imageListSize == 3) {
            iv[0].setVisibility(View.VISIBLE);
            iv[1].setVisibility(View.VISIBLE);
            iv[2].setVisibility(View.VISIBLE);
            iv[3].setVisibility(View.INVISIBLE);
            String uri_0 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(0));
            loadImage(iv[0], uri_0);
            String uri_1 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(1));
            loadImage(iv[1], uri_1);
            String uri_2 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(2));
            loadImage(iv[2], uri_2);
        } else if (imageListSize > 3) {
            iv[0].setVisibility(View.VISIBLE);
            iv[1].setVisibility(View.VISIBLE);
            iv[2].setVisibility(View.VISIBLE);
            iv[3].setVisibility(View.VISIBLE);
            String uri_0 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(0));
            loadImage(iv[0], uri_0);
            String uri_1 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(1));
            loadImage(iv[1], uri_1);
            String uri_2 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(2));
            loadImage(iv[2], uri_2);
            String uri_3 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(3));
            loadImage(iv[3], uri_3);
        }
    }

    private void updateSeqView(ImageView iv, ImageView operatinoBtn, TextView folderName, TextView folderCount, DMAlbumInfo mPictrueGroup, int width) {
        int imageListSize = 0;
        if (mPictrueGroup != null) {
            imageListSize = mPictrueGroup.mShowFiles.size();

            folderName.setText(mPictrueGroup.mName);
            folderCount.setText(String.format(context.getString(R.string.DM_Disk_Backup_Media_Folder_Num), String.valueOf(mPictrueGroup.mCount)));
        }
        loadOperatorDate(operatinoBtn, mPictrueGroup.selected);
        // An album with no preview file, or with more than one, leaves this slot untouched.
        if (imageListSize == 1) {
            String uri_0 = FileOperationHelper.getInstance().getFullPath(mPictrueGroup.mShowFiles.get(0));
            loadImage(iv, uri_0);
        }
    }

    /**
     * Normal mode hides the button with GONE and clears its state, so no selection shows. Edit
     * mode shows the button, selected or not according to the album flag.
     */
    private void loadOperatorDate(ImageView view, boolean isSelected) {
        if (mMode == Mode.MODE_NORMAL) {
            view.setVisibility(View.GONE);
            view.setSelected(false);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setSelected(isSelected);
        }
    }

    private void loadImage(ImageView imageView, String url) {
        // The SDK token is appended as a query parameter before the whole URL is encoded, so each
        // thumbnail request carries the current token.
        url = FileInfoUtils.encodeUri(url + "?token=" + DMSdk.getInstance().token);
        if (mCurFragment != null) {
            // Cancelling any earlier request on this view first stops a reused view from later
            // receiving the image meant for its previous row.
            GlideApp.with(mCurFragment).clear(imageView);
            // The cache key comes from GlideUrlCacheKeyByMac, and the disk cache strategy switches
            // between AUTOMATIC and RESOURCE according to a device check in AndroidConfig. Failed
            // loads show filemanager_photo_fail. Images are center-cropped, with corners rounded
            // by 5 pixels.
            GlideApp.with(mCurFragment)
                    .load(new GlideUrlCacheKeyByMac(url))
                    .transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))
                    .diskCacheStrategy(AndroidConfig.isMeizu() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.RESOURCE)
                    .set(Downsampler.IS_USE_THUMB, true)
                    .error(R.drawable.filemanager_photo_fail)
                    .placeholder(R.drawable.ready_to_loading_image)
                    .apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(5)))
                    .into(imageView);
        }
    }

}
