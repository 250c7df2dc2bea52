/*
 * Shows file search results in a RecyclerView, one row per DMFile with an icon, name, path, size
 * and date, a now-playing marker and, in one edit state, a selection box. Row clicks go through
 * the adapter itself: onBindViewHolder tags each row with its position and holder, and onClick
 * reads those tags back to call the item-click callback. Pictures get a Glide thumbnail loaded
 * from the URL that getFullPath builds, and other files get a fixed icon. The edit state chooses
 * between the arrow and the selection box, and switchMode clears every selection when that state
 * changes.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.filemanager.FileManager;
import com.zenribex.airdiskhdd.utils.ConvertUtil;
import com.zenribex.airdiskhdd.utils.DipPixelUtil;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.GlideUrlCacheKeyByMac;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.tutk.IOTC.P2PInitTask;

import java.io.File;
import java.util.List;

import me.yokeyword.fragmentation.base.RecyclerAdapter;
import me.yokeyword.fragmentation.kit.KnifeKit;

public class FileSearchAdapter extends RecyclerAdapter<DMFile, FileSearchAdapter.ViewHolder> implements View.OnClickListener {
    Context context;
    LayoutInflater layoutInflater;

    /**
     * Thumbnails are cropped to fill, decoded at 200 by 200 pixels and shown without a fade, with
     * a placeholder while loading and a fallback image on error.
     */
    RequestOptions DOWNLOAD_ONLY_OPTIONS = new RequestOptions()
            .centerCrop()
            .dontAnimate()
            .override(200, 200)
            .error(R.drawable.filemanager_photo_fail)
            .placeholder(R.drawable.ready_to_loading_image);

    int photoWidth;
    int photoHeight;

    /**
     * Edit state: 1 shows the arrow and hides the selection box, and 3 shows the box with each
     * file's selected flag. The constructor starts it at 1.
     */
    private int mEditState;

    public FileSearchAdapter(Context context, List<DMFile> fileData) {
        super(context);
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.photoWidth = DipPixelUtil.dip2px(context, 40);
        this.photoHeight = DipPixelUtil.dip2px(context, 40);
        // The caller's list is kept by reference, so later changes to it show after the next
        // notify call.
        this.data = fileData;
        this.mEditState = 1;
    }


    @Override
    public void onClick(View view) {
        if (recItemClick != null) {
            // Both tags come from the row's latest bind, because the listener is set once at
            // creation while the row is rebound for other positions.
            int position = (int) view.getTag(R.id.item_position);
            recItemClick.onItemClick(position, data.get(position), -1, (ViewHolder) view.getTag(R.id.item_viewhodler));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = layoutInflater.inflate(R.layout.search_file_item, null);
        convertView.setOnClickListener(this);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Tags are rewritten on every bind because a recycled row moves to a new position.
        holder.itemView.setTag(R.id.item_position, position);
        holder.itemView.setTag(R.id.item_viewhodler, holder);
        DMFile entity = data.get(position);
        DMFileCategoryType FileCategoryType = entity.mType;
        holder.mFileName.setVisibility(View.VISIBLE);
        holder.mFileDate.setVisibility(View.VISIBLE);
        holder.mFilePath.setVisibility(View.VISIBLE);

        if (FileCategoryType == DMFileCategoryType.E_PICTURE_CATEGORY) {
            updatePicIcons(holder.mFileIcon, entity);
        } else {
            // Clearing the Glide request stops an earlier thumbnail load for this recycled view
            // from later overwriting the fixed icon.
            Glide.with(context).clear(holder.mFileIcon);
            int iconId = FileUtil.getFileLogo(entity);
            holder.mFileIcon.setImageResource(iconId);
        }
        //音乐图标是否显示
        boolean isPlaying = AodPlayer.getInstance().getIsPlaying();
        String playPath = AodPlayer.getInstance().getCurPlayPath();
        if (isPlaying && playPath != null && playPath.equals(getFullPath(entity))) {
            holder.mPlaying.setVisibility(View.VISIBLE);
        } else {
            holder.mPlaying.setVisibility(View.INVISIBLE);
        }

        String fileName = entity.getName();
        holder.mFileName.setText(fileName);
        holder.mFileDate.setText(entity.getLastModified("yyyy-MM-dd"));
        holder.mFilePath.setText(entity.mPath);
        if (entity.mHidden) {
            // ImageView.setAlpha(int) takes 0 to 255, so hidden files draw at about a fifth of
            // full opacity.
            holder.mFileIcon.setAlpha(50);
        } else {
            holder.mFileIcon.setAlpha(255);
        }
        // For files, the date line set above is replaced by the size text, a space and the
        // yyyy-MM-dd date.
        if (!entity.isDir()) {
            holder.mGoImage.setVisibility(View.GONE);
            holder.mFileDate.setVisibility(View.VISIBLE);
            String fileSize = ConvertUtil.convertFileSize(entity.mSize, 2);
            holder.mFileDate.setText(fileSize + " " + entity.getLastModified("yyyy-MM-dd"));

        } else {
            holder.mGoImage.setVisibility(View.VISIBLE);
        }
        // This runs after the folder check, so state 1 shows the arrow for files too and state 3
        // hides it for folders. Any other state leaves the arrow as set above and the box as the
        // recycled row last had it.
        if (mEditState == 1) {
            holder.mGoImage.setVisibility(View.VISIBLE);
            holder.mFileCBImage.setVisibility(View.GONE);
        } else if (mEditState == 3) {
            holder.mGoImage.setVisibility(View.GONE);
            holder.mFileCBImage.setVisibility(View.VISIBLE);
            holder.mFileCBImage.setSelected(entity.selected);
        }
    }

    private void updatePicIcons(ImageView iconview, DMFile entity) {
        // When mLocation is 1, the URL goes through FileInfoUtils.encodeUri before it is wrapped
        // in GlideUrlCacheKeyByMac for loading.
        String url = getFullPath(entity);
        if (entity.mLocation == 1)
            url = FileInfoUtils.encodeUri(getFullPath(entity));

        Glide.with(context)
                .load(new GlideUrlCacheKeyByMac(url))
                .apply(DOWNLOAD_ONLY_OPTIONS)
                .into(iconview);

    }

    private String getFullPath(DMFile entity){
        String url = entity.mLocation == 1 ?
                BaseValue.Host.startsWith("127.0.0.1") ?
                        "http://" + BaseValue.Host + ":" + P2PInitTask.TUTK_LISTEN_LOCAL_PORT + File.separator + entity.mPath :
                        "http://" + BaseValue.Host + ":80" + File.separator + entity.mPath
                : "file://" + entity.mPath;
        return url;
    }

    /**
     * Sets the state without clearing selections or refreshing rows, unlike switchMode.
     */
    public void setEditState(int editState){
        mEditState = editState;
    }
    public boolean isEditState(){
        // True only in state 3.
        return mEditState == 3;
    }

    public void selectAll(){
        // selectAll and unSelectAll hold the same class-wide lock while changing the flags and
        // refreshing, so these calls from any adapter run one at a time.
        synchronized (FileSearchAdapter.class){
            FileManager.selectAll(data,null);
            notifyDataSetChanged();
        }
    }

    /**
     * The listener receives the whole list after the change. A null listener throws, but only
     * after the selection has already been applied.
     */
    public void selectAll(OnSelectOrModeChangeListener onSelectChangeListener){
        selectAll();
        onSelectChangeListener.OnSelectChange(data);
    }

    public void unSelectAll(){
        synchronized (FileSearchAdapter.class) {
            FileManager.unselectAll(data);
            notifyDataSetChanged();
        }
    }

    public void unSelectAll(OnSelectOrModeChangeListener onSelectChangeListener) {
        unSelectAll();
        onSelectChangeListener.OnSelectChange(data);
    }

    public void switchMode(int mode){
        // Setting the mode that is already active does nothing. A real change drops every
        // selection and refreshes all rows.
        if (mEditState != mode) {
            mEditState = mode;
            unSelectAll();
        }
    }


    /**
     * Holds one row's views. The fields are filled by id when the holder is created.
     */
    final public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_playing)
        public ImageView mPlaying;
        @BindView(R.id.iv_icon)
        public ImageView mFileIcon;
        @BindView(R.id.tv_file_name)
        public TextView mFileName;
        @BindView(R.id.tv_file_path)
        public TextView mFilePath;
        @BindView(R.id.tv_file_date)
        public TextView mFileDate;
        @BindView(R.id.img_arrow)
        public ImageView mGoImage;
        @BindView(R.id.cb_file)
        ImageView mFileCBImage;
        public ViewHolder(View view) {
            super(view);
            KnifeKit.bind(this, view);
        }
    }


    /**
     * Called with the adapter's full list after a select-all or unselect-all that was given a
     * listener.
     */
    public interface OnSelectOrModeChangeListener {
        void OnSelectChange(List<DMFile> list);
    }

}
