/*
 * RecyclerView adapter that lists BaiduNetdiskFile entries only as folders, reusing the file row
 * layout. onBindViewHolder fills the name and creation date and hooks the row click to the one
 * listener. It always shows the folder icon and arrow and hides the selection button and size,
 * whatever the item's isdir or category. Rows come from the adapter's own list, which setData
 * fills and getItemCount and getData read.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.kit.KnifeKit;

/**
 * FolderListAdapter of RecyclerView
 */
public class BaiduNetdiskFolderAdaper extends RecyclerView.Adapter<BaiduNetdiskFolderAdaper.FileViewHolder> {

    private List<BaiduNetdiskFile> list = new ArrayList<>();
    private Context context;
    private SimpleDateFormat mDataFormater;
    private LayoutInflater inflater;
    private OnItemClickListener mItemClickListener;

    public BaiduNetdiskFolderAdaper(Context context) {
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
        final BaiduNetdiskFile item = list.get(position);

        holder.mFileName.setText(item.getServer_filename());
        // The same seconds-to-milliseconds step as the file adapter: a ctime of 60 gives 60000 ms.
        holder.mFileDate.setText(mDataFormater.format(new Date(item.getServer_ctime() *
                1000L)));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Called with no null check, so setItemClickListener must come before any tap.
                mItemClickListener.onItemClick(view, position, holder);
            }
        });

        // Icon, arrow, button and size visibility are all set on every bind, so a recycled row
        // carries none of these over from its last item.
        holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_folder);
        holder.mGoImage.setVisibility(View.VISIBLE);
        holder.mSelectedButton.setVisibility(View.GONE);
        holder.mFileSize.setVisibility(View.GONE);
        holder.itemView.setTag(Integer.valueOf(position));
    }

    /**
     * Copies the given entries into the adapter's own list; a null or empty argument leaves it
     * empty. The argument isn't copied first, so passing the list from getData clears it before
     * addAll and leaves the adapter empty.
     */
    public void setData(List<BaiduNetdiskFile> list) {
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public List getData() {
        return list;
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
            // Bound in the constructor, using the ids that
            // BaiduNetdiskFolderAdaper$FileViewHolder_ViewBinding looks up.
            KnifeKit.bind(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int postion, FileViewHolder holder);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int postion, FileViewHolder holder);
    }
}
