/*
 * Lists LocaldiskFile entries in a RecyclerView with name, modification date, size, a type icon
 * and a selection button. Row taps, long presses and selection-button taps go to three listener
 * interfaces set by the caller. The adapter changes its list in place: setData copies entries into
 * it, removeElement deletes one entry and rebinds the rows after it, and getData returns the live
 * list. The isNew flag, set by one constructor, makes folder rows show a selection button instead
 * of the arrow. Folder and file rows are told apart by the string from getIsdir, and file icons
 * are chosen from the category string.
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
import com.zenribex.airdiskhdd.model.LocaldiskFile;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.yokeyword.fragmentation.kit.KnifeKit;

public class LocaldiskFileAdaper extends RecyclerView.Adapter<LocaldiskFileAdaper.FileViewHolder> {

    /**
     * Starts empty for the constructors without a list. The two-argument constructor replaces it
     * with the caller's list, which setData and removeElement then change in place.
     */
    private List<LocaldiskFile> list = new ArrayList<LocaldiskFile>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Formats modification dates as yyyy-MM-dd in the default locale and time zone.
     */
    private SimpleDateFormat mDataFormater;
    /**
     * When true, folder rows show the selection button with their selected state instead of the
     * arrow.
     */
    private boolean isNew = false;

    /**
     * Receives row taps with the position captured at bind time and the row's holder.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, FileViewHolder holder);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position, FileViewHolder holder);
    }

    public interface OnSelectedButtonClickListener{
        void onSelectedButtonClick(View v, int position);
    }

    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;
    private OnSelectedButtonClickListener mSelectedButtonClickListener;

    public LocaldiskFileAdaper(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        mDataFormater = new SimpleDateFormat("yyyy-MM-dd");
    }

    public LocaldiskFileAdaper(Context context,List<LocaldiskFile> list) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The list is kept by reference and must not be null, since getItemCount calls size on it.
        this.list = list;
        mDataFormater = new SimpleDateFormat("yyyy-MM-dd");
    }


    public LocaldiskFileAdaper(Context context,boolean isNew) {
        super();
        this.isNew = isNew;
        this.context = context;
        inflater = LayoutInflater.from(context);
        mDataFormater = new SimpleDateFormat("yyyy-MM-dd");
    }


    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflated against the parent without attaching, so the row takes its layout parameters
        // from the RecyclerView.
        View view = inflater.inflate(R.layout.baidu_netdisk_file_item, viewGroup, false);
        FileViewHolder v = new FileViewHolder(view);
        return v;
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, final int position) {
        LocaldiskFile neitdiskFile = list.get(position);
        holder.mFileName.setText(neitdiskFile.getFile_name());
        //修改时间
        holder.mFileDate.setText(mDataFormater.format(new Date(neitdiskFile.getMtime() * 1000L)));
            // Listeners are replaced on every bind and capture this bind's position. A listener
            // never set through its setter is null, so a tap then throws.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(v, position, holder);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mItemLongClickListener.onItemLongClick(v, position, holder);
                    // Returning false leaves the long press unconsumed, so the view may also
                    // deliver a normal click on release.
                    return false;
                }
            });

        // Selection-button taps report only the position, with no holder.
        holder.mSelectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedButtonClickListener.onSelectedButtonClick(v, position);
            }
        });


            //文件夹
            if ("1".equals(neitdiskFile.getIsdir())) {
                // Reached when getIsdir returns "1".
                holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_folder);
                if(isNew){
                    holder.mGoImage.setVisibility(View.GONE);
                    holder.mSelectedButton.setVisibility(View.VISIBLE);
                    holder.mSelectedButton.setSelected(neitdiskFile.isSelected());
                }else{
                    holder.mGoImage.setVisibility(View.VISIBLE);
                    holder.mSelectedButton.setVisibility(View.GONE);
                }

                // Size is hidden on folder rows, and only folder rows get their position as the
                // row view's tag.
                holder.mFileSize.setVisibility(View.GONE);
                holder.itemView.setTag(position);
            } else if ("0".equals(neitdiskFile.getIsdir())) {
                //设置GONE 否则RecyclerView 会因为重用而错乱
                holder.mGoImage.setVisibility(View.GONE);
                // File rows always show the selection button, whatever isNew is.
                holder.mSelectedButton.setVisibility(View.VISIBLE);
                holder.mSelectedButton.setSelected(neitdiskFile.isSelected());
                String fileSize = FileInfoUtils.getLegibilityFileSize(neitdiskFile.getSize());
                holder.mFileSize.setText(fileSize);
                holder.mFileSize.setVisibility(View.VISIBLE);
                // Each category string from "1" to "7" picks its own drawable. Any other value
                // leaves the icon the recycled row last showed.
                if ("1".equals(neitdiskFile.getCategory())) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_video);
                } else if ("2".equals(neitdiskFile.getCategory())) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_music);
                } else if ("3".equals(neitdiskFile.getCategory())) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_image);
                } else if ("4".equals(neitdiskFile.getCategory())) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_doc);
                } else if ("5".equals(neitdiskFile.getCategory())) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_apk);
                } else if ("6".equals(neitdiskFile.getCategory())) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_other);
                }else if ("7".equals(neitdiskFile.getCategory())) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_nhpa_torrent);
                }
            }
        // Runs for every row. When getIsdir is neither "1" nor "0", the icon, size and buttons
        // keep what the recycled row last showed.
        holder.mSelectedButton.setTag(position);
    }


    /**
     * Copies into the existing list rather than keeping the argument. Null or empty input leaves
     * the list empty, and a refresh is always sent. The argument is copied before the clear, as it
     * may be the adapter's own list.
     */
    public void setData(List<LocaldiskFile> list) {
        // Copying first also keeps the input intact if it shares storage with this.list.
        List<LocaldiskFile> data = list == null ? null : new ArrayList<LocaldiskFile>(list);
        this.list.clear();
        if (data != null && data.size() > 0) {
            this.list.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener mItemLongClickListener) {
        this.mItemLongClickListener = mItemLongClickListener;
    }

    public void setSelectedButtonClickListener(OnSelectedButtonClickListener selectedButtonClickListener) {
        this.mSelectedButtonClickListener = selectedButtonClickListener;
    }

    /**
     * Returns the live list as a raw List, so changes made through it reach the adapter without
     * any notify call.
     */
    public List getData(){
        return this.list;
    }

    /**
     * 删除指定位置的数据
     * @param position
     */
    public void removeElement(int position) {
        // Positions at or past the end are ignored, while a negative position passes this check
        // and list.remove throws.
        if (list != null && list.size()>position) {
            list.remove(position);
            // Animates the removal, then rebinds the rows from that position on so their
            // listeners capture their new indexes.
            notifyItemRemoved(position);
            // With five items and position 1, four remain and rows 1 to 3 are rebound.
            notifyItemRangeChanged(position, list.size() - position);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }



    /**
     * Holds one row's views, filled by id in the constructor. Every bound id must exist in the
     * inflated layout.
     */
    public final class FileViewHolder extends RecyclerView.ViewHolder {

        public FileViewHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this,itemView);
        }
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
    }

}
