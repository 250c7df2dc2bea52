/*
 * RecyclerView adapter that shows a list of BaiduNetdiskFile entries as rows with name, creation
 * date and, for files, size and a type icon. Rows are inflated in onCreateViewHolder and filled in
 * onBindViewHolder, which also hooks the row click, the long click and the selection button to the
 * three listeners the caller sets. The isNew flag, fixed by the constructor, decides whether
 * folders show a selection button or an arrow. setData, getData and removeElement all work on the
 * one list that getItemCount counts.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.model.BaiduNetdiskFile;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.kit.KnifeKit;

/**
 * FileListAdapter of RecyclerView
 */
public class BaiduNetdiskFileAdaper extends RecyclerView.Adapter<BaiduNetdiskFileAdaper.FileViewHolder> {

    /**
     * Starts empty and non-null. The list-taking constructor replaces it with the caller's list,
     * so setData then refills that caller's list too.
     */
    private List<BaiduNetdiskFile> list = new ArrayList<>();
    private Context context;
    /**
     * One formatter per adapter, with pattern yyyy-MM-dd in the default locale and time zone,
     * shared by every row.
     */
    private SimpleDateFormat mDataFormater;
    private LayoutInflater inflater;
    private OnItemClickListener mItemClickListener;
    private OnSelectedButtonClickListener mSelectedButtonClickListener;
    private OnItemLongClickListener mItemLongClickListener;
    /**
     * When true, folders get a selection button instead of the arrow; only the third constructor
     * sets it.
     */
    private boolean isNew = false;

    public BaiduNetdiskFileAdaper(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mDataFormater = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * list must be non-null, since getItemCount reads its size directly.
     */
    public BaiduNetdiskFileAdaper(Context context, List<BaiduNetdiskFile> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.mDataFormater = new SimpleDateFormat("yyyy-MM-dd");
    }

    public BaiduNetdiskFileAdaper(Context context, boolean isNew) {
        this.isNew = isNew;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mDataFormater = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.baidu_netdisk_file_item, parent, false);
        FileViewHolder v = new FileViewHolder(view);
        return v;
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, final int position) {
        // position is the one current at bind time. The handlers below capture it and report it
        // until the row is bound again.
        final BaiduNetdiskFile item = list.get(position);

        holder.mFileName.setText(item.getServer_filename());
        // Server creation time is in seconds and Date wants milliseconds, so 60 becomes 60000. The
        // 1000L literal keeps the product in long arithmetic.
        holder.mFileDate.setText(mDataFormater.format(new Date(item.getServer_ctime() *
                1000L)));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a null check, so setItemClickListener must run
                // before any row is tapped. The same holds for the long-click and selection-button
                // handlers below.
                mItemClickListener.onItemClick(view, position, holder);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mItemLongClickListener.onItemLongClick(view, position, holder);
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        holder.mSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedButtonClickListener.onSelectedButtonClick(view, position);
            }
        });

        // 区分是文件夹还是文件
        if ("1".equals(item.getIsdir())) { //文件夹
            // isdir is compared as a string: "1" marks a folder and "0" a file. Any other value,
            // null included, matches neither branch, so a recycled row keeps whatever icon,
            // visibility and selection the previous item left.
            holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_folder);

            if (isNew) {
                holder.mGoImage.setVisibility(View.GONE);
                holder.mSelectedButton.setVisibility(View.VISIBLE);
                holder.mSelectedButton.setSelected(item.isSelected());
            } else {
                holder.mGoImage.setVisibility(View.VISIBLE);
                holder.mSelectedButton.setVisibility(View.GONE);
            }
            holder.mFileSize.setVisibility(View.GONE);
            // Only folder rows tag itemView with their position; file rows keep a tag from an
            // earlier bind, or have none.
            holder.itemView.setTag(Integer.valueOf(position));
        } else if ("0".equals(item.getIsdir())) {
            holder.mGoImage.setVisibility(View.GONE);
            holder.mSelectedButton.setVisibility(View.VISIBLE);
            holder.mSelectedButton.setSelected(item.isSelected());
            // The size text comes from FileInfoUtils. The size view is made visible again because
            // a recycled folder row may have hidden it.
            String fileSizeStr = FileInfoUtils.getLegibilityFileSize(item.getSize());
            holder.mFileSize.setText(fileSizeStr);
            holder.mFileSize.setVisibility(View.VISIBLE);

            if ("1".equals(item.getCategory())) {  //视频
                // A category outside "1" to "7" sets no icon, leaving the one from the row's
                // previous item.
                holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_video);
            } else if ("2".equals(item.getCategory())) {  //音乐
                holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_music);
            } else if ("3".equals(item.getCategory())) {  //图片
                holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_image);
            } else if ("4".equals(item.getCategory())) {  //文档
                holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_doc);
            } else if ("5".equals(item.getCategory())) {  //应用
                holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_apk);
            }  else if ("6".equals(item.getCategory())) {  //其他
                holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_other);
            } else if ("7".equals(item.getCategory())) {  //BT种子
                holder.mFileIcon.setImageResource(R.drawable.bt_nhpa_torrent);
            }
        }
        // The selection button is tagged with the position on every row, folder or file.
        holder.mSelectedButton.setTag(Integer.valueOf(position));
    }

    /**
     * Copies into the adapter's own list and redraws everything. A null or empty argument leaves
     * it empty. The argument is copied before the clear, as it may be the adapter's own list.
     */
    public void setData(List<BaiduNetdiskFile> list) {
        List<BaiduNetdiskFile> data = list == null ? null : new ArrayList<>(list);
        this.list.clear();
        if (data != null && data.size() > 0) {
            this.list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.mItemLongClickListener = itemLongClickListener;
    }

    public void setSelectedButtonClickListener(OnSelectedButtonClickListener selectedButtonClickListener) {
        this.mSelectedButtonClickListener = selectedButtonClickListener;
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it reach the rows only
     * after a notify call.
     */
    public List getData() {
        return list;
    }

    /**
     * position must not be negative, since only the upper bound is checked before list.remove.
     */
    public void removeElement(int position) {
        if (list == null || list.size() <= position) {
            return;
        }
        list.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from this index on so their handlers capture their new positions.
        notifyItemRangeChanged(position, list.size() - position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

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

        public FileViewHolder(View itemView) {
            super(itemView);

            KnifeKit.bind(this, itemView);
        }

    }

    /**
     * postion is the adapter position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int postion, FileViewHolder holder);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int postion, FileViewHolder holder);
    }

    public interface OnSelectedButtonClickListener {
        void onSelectedButtonClick(View view, int postion);
    }


}
