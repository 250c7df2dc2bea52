/*
 * Shows download tasks in a ListView by flattening a list of TaskType groups into one row
 * sequence, where the first row of each group is a header and the rest are tasks. getCount sums
 * the group sizes, while getItem and getItemViewType walk the groups, subtracting each size until
 * the flat position falls inside one. getView draws a task row from its status and category
 * strings. The progress button sends an operate request over HTTP on an IO thread, and the
 * selection button toggles the row and records its id in the static task_ids list. That click also
 * updates static views held by DownLoadTaskFragment and TaskListActivity, so both must be
 * initialised before a row is tapped.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.TaskEvent;
import com.zenribex.airdiskhdd.model.TaskList;
import com.zenribex.airdiskhdd.model.TaskType;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.ui.DownLoadTaskFragment;
import com.zenribex.airdiskhdd.ui.TaskListActivity;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.view.ButtonCircleProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownLoadTaskListAdaper extends BaseAdapter {


    /**
     * The view type values 0 and 1 must stay below getViewTypeCount(), because ListView uses them
     * as indexes into its recycler.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Ids of the currently selected tasks, shared by every adapter instance because it is static.
     * Only the selection click handler adds and removes ids here, and its size drives the delete
     * button and the title count.
     */
    public static List<Long> task_ids = new ArrayList<>();
    /**
     * When true, every bound row shows the selection button in place of the progress button. It is
     * set outside this class, so rows already on screen change only after the list is redrawn.
     */
    public static boolean isEditModeDown = false;

    private LayoutInflater inflater;
    /**
     * The two-argument constructor stores the caller's list reference rather than a copy, so
     * setData's clear() and addAll() act on that same list.
     */
    private List<TaskType> mList = new ArrayList<>();
    private Context context;

    public DownLoadTaskListAdaper(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public DownLoadTaskListAdaper(Context context, List<TaskType> mList) {
        this.mList = mList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Each group's size counts its header row too. For example, groups of sizes 3 and 4 give 7
        // rows, and a null list gives 0.
        int count = 0;
        if (mList != null) {
            for (TaskType taskType : mList) {
                count = count + taskType.size();
            }
        }
        return count;
    }

    public void setData(List<TaskType> mList) {
        // The old contents are dropped first, so a null or empty argument leaves the adapter with
        // no rows.
        this.mList.clear();
        if (mList != null && mList.size() > 0) {
            this.mList.addAll(mList);
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Maps a flat position to a group and an index within it. With group sizes 3 and 4,
        // position 4 is not below 3, so it becomes 1 and returns item 1 of the second group.
        // Positions past the end return null.
        int mPosition = position;
        for (TaskType item : mList) {
            final int sizeTaskList = item.size();
            if (mPosition < sizeTaskList) return item.getItem(mPosition);
            mPosition -= sizeTaskList;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The flat position serves as the id, so ids are not stable once the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Because getViewTypeCount() is 2, ListView only passes back a recycled view of the same
        // type, so the getTag() casts below get a holder built for that layout.
        final int type = getItemViewType(position);
        ViewHolder viewHolder;

        switch (type) {

            case TYPE_HEADER:

                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.baidu_task_list_tiltle, parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.baidu_task_title);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // For a header position, getItem returns the group's element 0, which is cast to
                // CharSequence here. Any other type would throw ClassCastException.
                viewHolder.title.setText((CharSequence) getItem(position));

                break;

            case TYPE_ITEM:

                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.baidu_task_list_item, parent, false);
                    viewHolder.mPlaying = (ImageView) convertView.findViewById(R.id.iv_playing);
                    viewHolder.mFileIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    viewHolder.mFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                    viewHolder.mFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
                    viewHolder.mFileDate = (TextView) convertView.findViewById(R.id.tv_file_date);
                    viewHolder.mUpperText = (TextView) convertView.findViewById(R.id.tv_upper_name);
                    viewHolder.mSelectedButton = (ImageView) convertView.findViewById(R.id.cb_file);
                    viewHolder.mGoImage = (ButtonCircleProgressBar) convertView.findViewById(R.id.img_arrow);
                    viewHolder.tvFileSpeed = (TextView) convertView.findViewById(R.id.tv_file_speed);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                final TaskList item = (TaskList) getItem(position);

                viewHolder.mFileName.setText(item.getName());
                viewHolder.mFileName.setVisibility(View.VISIBLE);
                // The colour is reset on every bind because status "6" turns it red, and a
                // recycled view would otherwise keep that red.
                viewHolder.mFileSize.setTextColor(context.getResources().getColor(R.color.file_item_others_color));


                // Status "5" shows the selection button. It reuses the speed text to show the
                // total file size, and hides the size and date fields.
                if ("5".equals(item.getStatus())) {
                    viewHolder.mSelectedButton.setVisibility(View.VISIBLE);
                    viewHolder.mGoImage.setVisibility(View.GONE);
                    viewHolder.mSelectedButton.setSelected(item.isSelected());
                    viewHolder.tvFileSpeed.setText(FileInfoUtils.getLegibilityFileSize(item.getSize()));

                    viewHolder.mFileSize.setVisibility(View.GONE);
                    viewHolder.mFileDate.setVisibility(View.GONE);
                    viewHolder.tvFileSpeed.setVisibility(View.VISIBLE);
                } else if ("1".equals(item.getStatus())) {
                    //等待中
                    viewHolder.mGoImage.setVisibility(View.GONE);
                    viewHolder.mSelectedButton.setVisibility(View.GONE);
                    viewHolder.mFileSize.setVisibility(View.VISIBLE);
                    viewHolder.mFileSize.setText(context.getString(R.string.DM_Netdisk_Task_Transfer_Waiting));
                    viewHolder.mFileDate.setVisibility(View.GONE);
                    viewHolder.tvFileSpeed.setVisibility(View.GONE);
                    viewHolder.mSelectedButton.setSelected(item.isSelected());
                } else if ("2".equals(item.getStatus())) {
                    // Status "2" hides every detail widget and the progress button, leaving only
                    // the name and icon.
                    viewHolder.mGoImage.setVisibility(View.GONE);
                    viewHolder.mFileSize.setVisibility(View.GONE);
                    viewHolder.mFileDate.setVisibility(View.GONE);
                    viewHolder.tvFileSpeed.setVisibility(View.GONE);
                    viewHolder.mSelectedButton.setVisibility(View.GONE);
                    viewHolder.mSelectedButton.setSelected(item.isSelected());

                } else if ("3".equals(item.getStatus())) {
                    //下载中
                    viewHolder.mGoImage.setVisibility(View.VISIBLE);
                    viewHolder.mGoImage.setStatus(ButtonCircleProgressBar.Status.Starting);

                    // The percentage uses long arithmetic through 100L and skips the division when
                    // the size is 0. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                    if (item.getSize() != 0) {
                        viewHolder.mGoImage.setProgress((int) (item.getCurrent_size() * 100L / item.getSize()));
                    } else {
                        viewHolder.mGoImage.setProgress(0);
                    }

                    viewHolder.mSelectedButton.setVisibility(View.GONE);
                    viewHolder.mFileSize.setVisibility(View.VISIBLE);
                    viewHolder.mFileDate.setVisibility(View.VISIBLE);

                    // The two fields read together as "current/total", because the date field is
                    // given a leading slash.
                    viewHolder.mFileSize.setText(FileInfoUtils.getLegibilityFileSize(item.getCurrent_size()));
                    viewHolder.mFileDate.setText("/" + FileInfoUtils.getLegibilityFileSize(item.getSize()));
                    viewHolder.tvFileSpeed.setVisibility(View.VISIBLE);
                    viewHolder.tvFileSpeed.setText(FileInfoUtils.getLegibilityFileSize(item.getSpeed()) + "/s");
                    viewHolder.mSelectedButton.setSelected(item.isSelected());
                } else if ("4".equals(item.getStatus())) {
                    //暂停

                    viewHolder.mGoImage.setVisibility(View.VISIBLE);
                    // A paused task keeps its last percentage but shows the End state. Tapping
                    // that state sends the resume action in operateSingleTask.
                    viewHolder.mGoImage.setStatus(ButtonCircleProgressBar.Status.End);


                    if (item.getSize() != 0) {
                        viewHolder.mGoImage.setProgress((int) (item.getCurrent_size() * 100L / item.getSize()));
                    } else {
                        viewHolder.mGoImage.setProgress(0);
                    }

                    viewHolder.mSelectedButton.setVisibility(View.GONE);

                    viewHolder.mFileSize.setText(context.getString(R.string.DM_Netdisk_Task_Transfer_Pause));
                    viewHolder.mFileDate.setText("/" + FileInfoUtils.getLegibilityFileSize(item.getSize()));
                    viewHolder.tvFileSpeed.setVisibility(View.GONE);

                    viewHolder.mFileSize.setVisibility(View.VISIBLE);
                    viewHolder.mFileDate.setVisibility(View.VISIBLE);

                    viewHolder.mSelectedButton.setSelected(item.isSelected());

                } else if ("6".equals(item.getStatus())) {
                    //错误
                    viewHolder.mGoImage.setVisibility(View.VISIBLE);
                    viewHolder.mGoImage.setStatus(ButtonCircleProgressBar.Status.End);

                    // An error row always shows 0 progress, whatever the current size is.
                    viewHolder.mGoImage.setProgress(0);

                    viewHolder.mSelectedButton.setVisibility(View.GONE);
                    viewHolder.mFileSize.setText(context.getString(R.string.DM_Netdisk_Task_Transfer_Exception));
                    viewHolder.mFileSize.setTextColor(context.getResources().getColor(R.color.text_color_red));

                    viewHolder.mFileSize.setVisibility(View.VISIBLE);
                    viewHolder.mFileDate.setVisibility(View.GONE);
                    viewHolder.tvFileSpeed.setVisibility(View.GONE);

                    viewHolder.mSelectedButton.setSelected(item.isSelected());

                } else if ("7".equals(item.getStatus())) {

                    // Status "7" only hides the name. The other widgets keep whatever the recycled
                    // view last showed, and the name is made visible again on the next bind.
                    viewHolder.mFileName.setVisibility(View.GONE);
                }


                // This runs after the status branch, so edit mode overrides the visibility that
                // branch chose for these two widgets.
                if (isEditModeDown == true) {
                    //编辑状态
                    viewHolder.mSelectedButton.setVisibility(View.VISIBLE);
                    viewHolder.mGoImage.setVisibility(View.GONE);

                }

                // Only categories "1" to "7" set an icon. For any other value, the recycled view's
                // previous icon stays.
                if ("1".equals(item.getCategory())) {
                    viewHolder.mFileIcon.setImageResource(R.drawable.bt_download_manager_video);
                } else if ("2".equals(item.getCategory())) {
                    viewHolder.mFileIcon.setImageResource(R.drawable.bt_download_manager_music);
                } else if ("3".equals(item.getCategory())) {
                    viewHolder.mFileIcon.setImageResource(R.drawable.bt_download_manager_image);
                } else if ("4".equals(item.getCategory())) {
                    viewHolder.mFileIcon.setImageResource(R.drawable.bt_download_manager_doc);
                } else if ("5".equals(item.getCategory())) {
                    viewHolder.mFileIcon.setImageResource(R.drawable.bt_download_manager_apk);
                } else if ("6".equals(item.getCategory())) {
                    viewHolder.mFileIcon.setImageResource(R.drawable.bt_download_manager_other);
                } else if ("7".equals(item.getCategory())) {
                    viewHolder.mFileIcon.setImageResource(R.drawable.bt_nhpa_torrent);
                }

                /**
                 * 对单个任务进行开始暂停续传
                 */
                viewHolder.mGoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listener is replaced on every bind, so a recycled view always acts
                        // on the task currently bound to it, not on an earlier one.
                        operateSingleTask(item.getTask_id(), item.getStatus());

                    }
                });

                // A final copy of the holder lets the anonymous listener refer to this row's
                // views.
                final ViewHolder holder = viewHolder;
                /**
                 * 单击为选中任务
                 */
                viewHolder.mSelectedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap outside edit mode posts an event asking for edit mode, and
                        // the tap still selects the row below.
                        if (isEditModeDown == false) {
                            EventBus.getDefault().post(new TaskEvent("openDownloadEditMode"));
                        }
                        item.setSelected(!item.isSelected());
                        holder.mSelectedButton.setSelected(item.isSelected());
                        if (item.isSelected()) {
                            // Long.parseLong throws NumberFormatException for a non-numeric task
                            // id. Adding does not check for duplicates.
                            task_ids.add(Long.parseLong(item.getTask_id()));
                        } else {
                            // Boxing with Long.valueOf makes this call remove(Object), which
                            // removes the first matching id. A plain long would be widened to the
                            // remove(int) index overload.
                            task_ids.remove(Long.valueOf(Long.parseLong(item.getTask_id())));
                        }

                        // The delete button is enabled only while at least one id is recorded.
                        if (task_ids.size() == 0) {
                            DownLoadTaskFragment.btnDeleteTask.setEnabled(false);
                        } else {
                            DownLoadTaskFragment.btnDeleteTask.setEnabled(true);

                        }

                        // The title shows how many ids are recorded.
                        TaskListActivity.tvTitle.setText("已选" + task_ids.size());


                    }
                });
                break;
        }


        return convertView;
    }

    /**
     * 对单个任务进行开始暂停续传
     */
    private void operateSingleTask(final String task_id, String status) {


        String svStatus = null;

        // Maps a row status to the server's action code: downloading "3" sends "1", paused "4"
        // sends "2", and error "6" sends "4". Any other status sends nothing.
        if ("3".equals(status)) {
            //下载中
            svStatus = "1";
        } else if ("4".equals(status)) {
            //暂停
            svStatus = "2";

        } else if ("6".equals(status)) {
            //错误
            svStatus = "4";
        }

        // Statuses without an action return here, so taps on rows in other states do nothing.
        if (svStatus == null) {
            return;
        }
        // A final copy lets the anonymous OnSubscribe capture the chosen action.
        final String finalSvStatus = svStatus;
        // subscribeOn(Schedulers.io()) runs this call, including the blocking getSync, off the
        // main thread, and observeOn delivers the callbacks on the main thread. The subscriber
        // ignores both the result and any error, so the row does not change here. It only changes
        // once new data reaches the adapter through setData.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                String url = OkHttpUtils.url + "/rest/2.0/xpan/nas?method=operate&" +
                        "clienttype=111&" +
                        "channel=airdisk&" +
                        "access_token=" + OkHttpUtils.access_token + "&" +
                        "device_id=" + OkHttpUtils.device_id + "&" +
                        "task_id=" + task_id + "&" +
                        "action=" + finalSvStatus;

                // The query string is built from static OkHttpUtils values, so the url, token and
                // device id must be set before any tap.
                String result = OkHttpUtils.getSync(url);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {

                    }
                });
    }


    @Override
    public boolean areAllItemsEnabled() {
        // Returning false is needed because header rows are disabled through isEnabled.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report as disabled, so ListView does not treat them as clickable.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same walk as getItem: index 0 of each group is the header. With sizes 3 and 4,
        // position 3 becomes 0 in the second group and is a header, while position 4 is an item.
        // Positions past the end count as items.
        int pos = position;

        for (TaskType item : mList) {
            final int size = item.size();
            if (pos == 0) return TYPE_HEADER;
            if (pos < size) return TYPE_ITEM;
            pos -= size;
        }
        return TYPE_ITEM;
    }


    /**
     * One holder per inflated row caches its child views. A header holder sets only title, and an
     * item holder sets the task fields and leaves title null.
     */
    private class ViewHolder {
        public ImageView mPlaying;
        public ImageView mFileIcon;
        public TextView mFileName;
        public TextView mFileSize;
        public TextView mFileDate;
        public ButtonCircleProgressBar mGoImage;
        public ImageView mSelectedButton;
        public TextView mUpperText;
        public ProgressBar storageProgress;
        public TextView title;

        /**
         * For status "5" this field holds the total file size rather than a speed.
         */
        public TextView tvFileSpeed;//下载是显示速度

    }
}
