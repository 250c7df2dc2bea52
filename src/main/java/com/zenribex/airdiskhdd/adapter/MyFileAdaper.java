package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.ui.MainFragment;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.utils.CollectionUtil;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.utils.GlideUrlCacheKeyByMac;
import com.zenribex.airdiskhdd.utils.VideoBitmapTransformation;
import com.zenribex.airdiskhdd.view.FileManagerDirView;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMDir;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.tutk.IOTC.P2PInitTask;

import java.io.File;
import java.util.List;

import me.yokeyword.fragmentation.base.RecyclerItemCallback;
import me.yokeyword.fragmentation.kit.KnifeKit;

public class MyFileAdaper extends BaseRecyclerAdapter<MyFileAdaper.FileViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private LayoutInflater inflater;
    /**
     * The caller's list object is stored without copying, so the changes made by setData and
     * addData are visible to the caller too.
     */
    private List<DMFile> list;
    private Context context;
    /**
     * Read on every bind to decide whether selection markers show; it is null after the
     * two-argument constructor, and then every marker stays hidden.
     */
    private OnEditStatuListenter onEditStatuListenter;
    private OnDiskOperationClick diskOperationClick;
    /**
     * Without it, taps do nothing and onLongClick returns false.
     */
    private RecyclerItemCallback<DMFile, RecyclerView.ViewHolder> recItemClick;
    /**
     * When non-null, Glide requests are tied to this fragment; otherwise they are tied to context.
     */
    private Fragment fragment;
    /**
     * Compared with MainFragment.FILE_TYPE_ZIP so pictures get a fixed icon instead of a loaded
     * thumbnail.
     */
    private int curFileType;//当前文件类型:压缩包 相册...
    public void setRecItemClick(RecyclerItemCallback<DMFile, RecyclerView.ViewHolder> l) {
        this.recItemClick = l;
    }

    /**
     * Leaves onEditStatuListenter and fragment null and curFileType 0, so rows show no selection
     * markers and Glide is tied to context.
     */
    public MyFileAdaper(Context context, List<DMFile> list) {
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.list=list;
    }

    public MyFileAdaper(Context context, OnEditStatuListenter onEditStatuListenter, List<DMFile> list,Fragment fragment,int curFileType) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.onEditStatuListenter = onEditStatuListenter;
        this.fragment=fragment;
        this.curFileType=curFileType;
    }

    public void setDiskOperationClick(OnDiskOperationClick listener) {
        this.diskOperationClick = listener;
    }

    /**
     * Empties the list even when data is null or empty, then redraws everything.
     */
    public void setData(List<DMFile> data) {
        list.clear();
        if (null != data && data.size() > 0) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * The inserted count is taken from the list's growth after appending, so it matches whatever
     * CollectionUtil.removeAll left in data; for example, 10 rows plus 3 appended entries notifies
     * positions 10 to 12. Null or empty data notifies nothing.
     */
    public void addData(List<DMFile> data) {
        int preSize = list.size();
        if (null != data && data.size() > 0) {
            CollectionUtil.removeAll(data, list);
            list.addAll(data);
            notifyItemRangeInserted(preSize, list.size() - preSize);
        }
    }

    public List getData() {
        return list;
    }

    /**
     * Leaves list unchanged; it reports position as removed and changed, then asks for a full
     * redraw.
     */
    public void removeElement(int position) {
        if (list!=null) {
            notifyItemRemoved(position);
            notifyItemChanged(position);
            notifyDataSetChanged();
        }
    }

    /**
     * onBindViewHolder treats 3 as showing a selection marker on every row, 2 as showing it only
     * on non-directory rows, and any other value as hiding it.
     */
    public interface OnEditStatuListenter {
        public int getStatu();
    }

    /**
     * Receives the DMStorage of the storage row whose operation icon was tapped.
     */
    public interface OnDiskOperationClick {
        void onDiskOperationClick(DMStorage storage);
    }

    @Override
    public void onClick(View v) {
        if (recItemClick != null) {
            // The position tag comes from the last bind; the size check skips taps on rows whose
            // index is no longer inside list.
            int position = (int) v.getTag(R.id.item_position);
            if(position < list.size())
            {
                recItemClick.onItemClick(position, list.get(position), -1, (FileViewHolder) v.getTag(R.id.item_viewhodler));
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (recItemClick != null) {
            int position = (int) v.getTag(R.id.item_position);
            if (position < list.size()) {
                recItemClick.onItemLongClick(position, list.get(position), -1, (RecyclerView.ViewHolder) v.getTag(R.id.item_viewhodler));
            }
            // The long press is reported as handled whenever a callback is set, even if the
            // position is out of range, so Android does not also deliver a normal click.
            return true;
        }
        return false;
    }

    /**
     * Its view fields are filled only when it is built with bind set to true.
     */
    public final class FileViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_playing)
        public ImageView mPlaying;
        @BindView(R.id.iv_icon)
        public ImageView mFileIcon;
        @BindView(R.id.tv_file_name)
        public TextView mFileName;
        @BindView(R.id.tv_file_size)
        public TextView mFileSize;
        @BindView(R.id.tv_file_date)
        public TextView mFileDate;
        @BindView(R.id.tv_upper_name)
        public TextView mUpperText;
        @BindView(R.id.cb_file)
        public ImageView mSelectedButton;
        @BindView(R.id.img_arrow)
        public ImageView mGoImage;
        @BindView(R.id.storage_progress)
        public ProgressBar storageProgress;
        @BindView(R.id.iv_disk_operation)
        public ImageView ivDiskOperation;

        /**
         * With bind false, every view field stays null.
         */
        public FileViewHolder(View itemView, boolean bind) {
            super(itemView);
            if (bind) {
                KnifeKit.bind(this, itemView);
            }
        }
    }

    /**
     * The returned holder is not bound, so all of its view fields are null.
     */
    public FileViewHolder getViewHolder(View view) {
        return new FileViewHolder(view, false);
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // One listener, this adapter, serves every row; each row's entry is found later through
        // the tags set in onBindViewHolder.
        View v= inflater.inflate(R.layout.file_item, parent, false);
        FileViewHolder holder=new FileViewHolder(v,true);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        return holder;
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // All rows use one view type.
        return 0;
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position, boolean isItem) {
        DMFile file=list.get(position);
        // These two tags are read back by onClick and onLongClick.
        holder.itemView.setTag(R.id.item_position, position);
        holder.itemView.setTag(R.id.item_viewhodler, holder);
        // Holders are reused, so the icon is hidden first; only storage rows whose device supports
        // repair and eject show it again.
        holder.ivDiskOperation.setVisibility(View.GONE);
        DMFileCategoryType type=file.mType;
        // The parent-directory row shows its path in mUpperText and hides the name, date, size,
        // arrow, selection marker and progress bar.
        if (type==DMFileCategoryType.E_XLFILE_UPPER) {
            holder.mUpperText.setVisibility(View.VISIBLE);
            holder.mFileName.setVisibility(View.GONE);
            holder.mFileDate.setVisibility(View.GONE);
            holder.mUpperText.setText(file.mPath);
            (fragment != null ? GlideApp.with(fragment) : GlideApp.with(context)).clear(holder.mFileIcon);
            holder.mFileIcon.setImageResource(R.drawable.file_manage_up);
            // Restores full opacity, since a hidden-file row may have dimmed this reused view.
            holder.mFileIcon.setAlpha(255);
            holder.mGoImage.setVisibility(View.GONE);
            holder.mPlaying.setVisibility(View.INVISIBLE);
            holder.mFileName.setText(file.mPath);
            holder.mSelectedButton.setVisibility(View.GONE);
            holder.mFileDate.setVisibility(View.GONE);
            holder.mFileSize.setVisibility(View.GONE);
            holder.storageProgress.setVisibility(View.GONE);
        } else {
            holder.mUpperText.setVisibility(View.GONE);
            holder.mFileName.setVisibility(View.VISIBLE);
            holder.mSelectedButton.setVisibility(View.VISIBLE);
            holder.mFileDate.setVisibility(View.VISIBLE);
            holder.mFileSize.setVisibility(View.VISIBLE);
            if (fragment != null) {
                GlideApp.with(fragment).clear(holder.mFileIcon);
            } else {
                GlideApp.with(context).clear(holder.mFileIcon);
            }
            // Only picture, video, music and unsupported-video entries get loaded thumbnails;
            // every other type gets a fixed icon from FileUtil.getFileLogo.
            if (type != DMFileCategoryType.E_PICTURE_CATEGORY && type != DMFileCategoryType.E_VIDEO_CATEGORY && type != DMFileCategoryType.E_MUSIC_CATEGORY && type != DMFileCategoryType.E_UNSUPPORT_VIDEO_CATEGORY) {
                int icon = FileUtil.getFileLogo(file);
                holder.mFileIcon.setImageResource(icon);
            } else {
                //图片显示
                if (curFileType == MainFragment.FILE_TYPE_ZIP && type == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    // Inside the ZIP file type, pictures show a fixed icon instead of being
                    // loaded.
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_image);
                } else
                    updatePicIcons(holder.mFileIcon, file);
            }

            boolean isplaying = AodPlayer.getInstance().getIsPlaying();
            String playpath = AodPlayer.getInstance().getCurPlayPath();
            if (isplaying && playpath != null) {
                int lastindex = playpath.indexOf("?token=");
                if (lastindex < 0)
                    lastindex = playpath.length();

                String playstrip = playpath.substring(0, lastindex);
                if (playstrip.equals(getFullPath(file))) {
                    holder.mPlaying.setVisibility(View.VISIBLE);
                } else {
                    holder.mPlaying.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mPlaying.setVisibility(View.INVISIBLE);
            }

            String name = file.getName();
            FileUtil.setMaxEcplise(holder.mFileName, 2, name);
            holder.mFileDate.setText(file.getLastModified("yyyy-MM-dd"));
            // Hidden entries are drawn at alpha 50 of 255; both branches set a value because the
            // view is reused.
            if (file.mHidden)
                holder.mFileIcon.setAlpha(50);
            else
                holder.mFileIcon.setAlpha(255);

            // Plain files show their size and hide the arrow and progress bar.
            if (!file.isDir()) {
                holder.mGoImage.setVisibility(View.GONE);
                holder.mFileSize.setVisibility(View.VISIBLE);
                holder.storageProgress.setVisibility(View.GONE);
                String size = FileInfoUtils.getLegibilityFileSize(file.mSize);
                holder.mFileSize.setText(size);
            } else {
                DMDir dir = (DMDir) file;
                // FileManagerDirView.curStaticPath is static state shared across screens; at the
                // root "/" folders show no arrow.
                if (FileManagerDirView.curStaticPath.equals("/")) {
                    holder.mGoImage.setVisibility(View.GONE);
                } else {
                    holder.mGoImage.setVisibility(View.VISIBLE);
                }

                holder.storageProgress.setVisibility(View.VISIBLE);
                // Such entries are cast to DMStorage, so an entry with mIsSDCardPath set must be a
                // DMStorage, or the cast throws ClassCastException.
                if (dir.mIsSDCardPath) {
                    DMStorage storage = (DMStorage) file;
                    holder.mFileSize.setVisibility(View.VISIBLE);
                    holder.mFileDate.setVisibility(View.GONE);
                    // total and free are multiplied by 1024 before formatting, and the long
                    // literal keeps the product from overflowing int.
                    holder.mFileSize.setText(context.getString(R.string.DM_Capacity_Sum_Size) + FileInfoUtils.getLegibilityFileSize(storage.total * 1024L) + "   " + context.getString(R.string.DM_Capacity_Free_Size) + " : " + FileInfoUtils.getLegibilityFileSize(storage.free * 1024L));
                    holder.mFileIcon.setImageResource(R.drawable.storage_internal);
                    holder.storageProgress.setVisibility(View.VISIBLE);
                    int progress = 0;

                    // The used percentage is computed with integer division; for total 1000 and
                    // free 250 it is 100 - 25 = 75. When total is 0 the bar stays at 0, with no
                    // division.
                    if ((storage.total > 0L)) {
                        progress = (100 - (int) (storage.free * 100L / storage.total));
                    }
                    holder.storageProgress.setProgress(progress);
                    // Above 90 percent used, the warning drawable is shown; for example, free 50
                    // of total 1000 gives 95.
                    if (progress <= 90) {
                        holder.storageProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.storage_progress_normal));
                    } else {
                        holder.storageProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.storage_progress_warrning));
                    }
                    // BaseValue.supportFucntion decides whether the repair and eject icon appears.
                    if (DMSupportFunction.isSupportRepairAndEject(BaseValue.supportFucntion)) {
                        holder.ivDiskOperation.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivDiskOperation.setVisibility(View.GONE);
                    }
                    // The listener captures this bind's storage; rebinding the holder replaces it
                    // with a new one.
                    holder.ivDiskOperation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            diskOperationClick.onDiskOperationClick(storage);
                        }
                    });
                } else {
                    // An ordinary folder shows its date but no size or progress bar.
                    holder.mFileSize.setVisibility(View.GONE);
                    holder.mFileDate.setVisibility(View.VISIBLE);
                    holder.storageProgress.setVisibility(View.GONE);
                }
            }
            if (onEditStatuListenter != null) {
                int statu = onEditStatuListenter.getStatu();
                // Since && binds tighter than ||, status 3 marks every row and status 2 marks only
                // non-directories; the arrow is hidden wherever a marker shows.
                if (statu == 3 || statu == 2 && !file.isDir()) {
                    holder.mSelectedButton.setVisibility(View.VISIBLE);
                    holder.mSelectedButton.setSelected(file.selected);
                    holder.mGoImage.setVisibility(View.GONE);
                } else {
                    holder.mSelectedButton.setVisibility(View.GONE);
                }
            } else {
                holder.mSelectedButton.setVisibility(View.GONE);
            }
        }
    }

    private void updatePicIcons(ImageView iconview, DMFile file) {
        String url = getFullPath(file);
        if (file.mLocation == 1) {
            url += "?token=" + DMSdk.getInstance().token;
            url = FileUtil.encodeUri(url);
        }
        GlideUrlCacheKeyByMac urlByMac = new GlideUrlCacheKeyByMac(url);
        if ((file.getType() == DMFileCategoryType.E_VIDEO_CATEGORY)
                || (file.getType() == DMFileCategoryType.E_UNSUPPORT_VIDEO_CATEGORY)) {
            if (fragment != null) {
                GlideApp.with(fragment)
                        .load(file.mLocation == 1 ? urlByMac : url)
                        .diskCacheStrategy(AndroidConfig.isMeizu() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.RESOURCE)
                        .transition(new DrawableTransitionOptions().crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))
                        .set(Downsampler.IS_USE_THUMB, true)
                        .override(200, 200)
                        .placeholder(R.drawable.bt_download_manager_video)
                        .error(R.drawable.bt_download_manager_video)
                        .transforms(new CenterCrop(), new VideoBitmapTransformation(context))
                        .into(iconview);
            } else {
                GlideApp
                        .with(context)
                        .load(file.mLocation == 1 ? urlByMac : url)
                        .diskCacheStrategy(AndroidConfig.isMeizu() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.RESOURCE)
                        .transition(new DrawableTransitionOptions().crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))
                        .set(Downsampler.IS_USE_THUMB, true)
                        .override(200, 200)
                        .placeholder(R.drawable.bt_download_manager_video)
                        .error(R.drawable.bt_download_manager_video)
                        .transforms(new CenterCrop(), new VideoBitmapTransformation(context))
                        .into(iconview);
            }
        } else if (file.getType() == DMFileCategoryType.E_MUSIC_CATEGORY) {
            if (fragment != null) {
                GlideApp
                        .with(fragment)
                        .load(file.mLocation == 1 ? urlByMac : url)
                        .centerCrop()
                        .set(Downsampler.IS_USE_THUMB, true)
                        .placeholder(R.drawable.bt_download_manager_music)
                        .error(R.drawable.bt_download_manager_music)
                        .transition(new DrawableTransitionOptions().crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))
                        .override(200, 200)
                        .diskCacheStrategy(AndroidConfig.isMeizu() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.RESOURCE)
                        .into(iconview);
            } else {
                GlideApp
                        .with(context)
                        .load(file.mLocation == 1 ? urlByMac : url)
                        .centerCrop()
                        .set(Downsampler.IS_USE_THUMB, true)
                        .placeholder(R.drawable.bt_download_manager_music)
                        .error(R.drawable.bt_download_manager_music)
                        .transition(new DrawableTransitionOptions().crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))
                        .override(200, 200)
                        .diskCacheStrategy(AndroidConfig.isMeizu() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.RESOURCE)
                        .into(iconview);
            }
        } else {
            if (fragment != null) {
                GlideApp
                        .with(fragment)
                        .load(file.mLocation == 1 ? urlByMac : url)
                        .set(Downsampler.IS_USE_THUMB, true)
                        .centerCrop()
                        .transition(new DrawableTransitionOptions().crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))
                        .diskCacheStrategy(AndroidConfig.isMeizu() ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.RESOURCE)
                        .override(200, 200)
                        .error(R.drawable.filemanager_photo_fail)
                        .placeholder(R.drawable.ready_to_loading_image)
                        .into(iconview);
            } else {
                GlideApp
                        .with(context)
                        .load(file.mLocation == 1 ? urlByMac : url)
                        .set(Downsampler.IS_USE_THUMB, true)
                        .centerCrop()
                        .transition(new DrawableTransitionOptions().crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)))
                        .diskCacheStrategy(AndroidConfig.isMeizu()?DiskCacheStrategy.AUTOMATIC:DiskCacheStrategy.RESOURCE)
                        .override(200, 200)
                        .error(R.drawable.filemanager_photo_fail)
                        .placeholder(R.drawable.ready_to_loading_image)
                        .into(iconview);
            }
        }
    }


    @Override
    public void onViewRecycled(FileViewHolder holder) {
        super.onViewRecycled(holder);
    }

    private String getFullPath(DMFile file) {
        String fpath = "";
        if (file.mLocation == 1) {
            if (BaseValue.Host.startsWith("127.0.0.1"))
                fpath = "http://" + BaseValue.Host + ":" + P2PInitTask.TUTK_LISTEN_LOCAL_PORT + File.separator + file.mPath;
            else
                fpath = "http://" + BaseValue.Host + ":" + "80" + File.separator + file.mPath;

        } else {
            fpath = "file://" + file.mPath;
        }

        return fpath;
    }
}
