/*
 * Shows storage devices as RecyclerView rows, each with an icon, the device name, a usage bar,
 * free and total size, and an action button. onCreateViewHolder inflates the row layout, and
 * DiskViewHolder binds its views. onBindViewHolder then fills those views from the DMStorage at
 * that position. The type given to the constructor picks the action button's icon. Clicks on that
 * button go to the callback set with setRecItemClick, along with position, item, type and holder.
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

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMStorage;

import java.util.List;

import me.yokeyword.fragmentation.base.RecyclerItemCallback;
import me.yokeyword.fragmentation.kit.KnifeKit;

public class MyDiskListAdapter extends BaseRecyclerAdapter<MyDiskListAdapter.DiskViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<DMFile> list;
    private RecyclerItemCallback<DMFile, RecyclerView.ViewHolder> recItemClick;
    private int type;


    /**
     * A type of 0 shows the check icon on each row, and any other value shows the eject icon.
     */
    public MyDiskListAdapter(Context context, List<DMFile> list, int type) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.type = type;
    }

    public void setRecItemClick(RecyclerItemCallback<DMFile, RecyclerView.ViewHolder> recItemClick) {
        this.recItemClick = recItemClick;
    }

    @Override
    public DiskViewHolder getViewHolder(View view) {
        return new DiskViewHolder(view);
    }

    @Override
    public DiskViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean b) {
        // Inflates the row with attachToRoot false, because the RecyclerView attaches the row
        // itself.
        final View view = inflater.inflate(R.layout.disk_item, parent, false);
        DiskViewHolder v = new DiskViewHolder(view);
        return v;
    }

    public final class DiskViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.tv_disk_name)
        TextView tvDiskName;
        @BindView(R.id.storage_progress)
        ProgressBar storageProgress;
        @BindView(R.id.tv_disk_size)
        TextView tvDiskSize;
        @BindView(R.id.iv_disk_operation)
        ImageView ivDiskOperation;

        public DiskViewHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

    @Override
    public void onBindViewHolder(final DiskViewHolder holder, final int position, boolean b) {
        // Every list element must be a DMStorage at runtime, or this cast throws
        // ClassCastException.
        final DMStorage storage = (DMStorage) list.get(position);
        holder.ivIcon.setImageResource(R.drawable.storage_internal);
        FileUtil.setMaxEcplise(holder.tvDiskName,2,storage.getName());
        int rate = 0;
        if (storage.total > 0) {
            // Rate is the percent used. For example, free 250 and total 1000 give 100 - 25 = 75. A
            // total of zero or less skips the division and leaves the rate at 0.
            rate = 100 - (int) ((storage.free * 100) / storage.total);
        }
        holder.storageProgress.setProgress(rate);

        // Usage up to 90 percent uses the normal bar drawable, and anything above uses the warning
        // drawable.
        if (rate <= 90) {
            holder.storageProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.storage_progress_normal));
        }else{
            holder.storageProgress.setProgressDrawable(context.getResources().getDrawable(R.drawable.storage_progress_warrning));
        }

        // Free and total are each multiplied by 1024 before they are formatted as "free/total".
        holder.tvDiskSize.setText(FileInfoUtils.getLegibilityFileSize(storage.free * 1024) + "/" + FileInfoUtils.getLegibilityFileSize(storage.total * 1024));

        holder.ivDiskOperation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setRecItemClick must have been called before the button is tapped, since
                // recItemClick is used here without a null check.
                recItemClick.onItemClick(position, storage, type, holder);
            }
        });
        holder.ivDiskOperation.setImageResource(type == 0 ? R.drawable.settings_icon_check_disk : R.drawable.settings_icon_eject_disk);
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }
}
