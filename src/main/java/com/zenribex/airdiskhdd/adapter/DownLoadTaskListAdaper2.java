/*
 * Feeds a ListView with download tasks grouped into TaskType2 sections, flattening the groups into
 * one position range in which the first position of each group is drawn as a title row and the
 * rest as task rows. getCount, getItem and getItemViewType all walk mList in the same order, so
 * they agree on where each group starts. Task rows are drawn according to their status code. The
 * round progress button sends a single-task operation to DMSdk on an IO thread. The select button
 * updates the static task_ids list, the fragment's delete button and the activity title.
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
import com.zenribex.airdiskhdd.model.TaskType2;
import com.zenribex.airdiskhdd.ui.DownLoadTaskFragment2;
import com.zenribex.airdiskhdd.ui.TaskListActivity2;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.view.ButtonCircleProgressBar;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMBaiduTask;
import com.zenribex.dmsdk.model.DMBaiduTaskList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownLoadTaskListAdaper2 extends BaseAdapter {

    /**
     * View type codes returned by getItemViewType. They are 0 and 1, so they fall inside the range
     * 0 to getViewTypeCount() - 1 that ListView expects.
     */
    public final static int TYPE_HEADER = 0;
    public final static int TYPE_ITEM = 1;
    /**
     * Tasks currently ticked. It is public and static, so every instance and any other class see
     * the same list. The select-button handler adds a row when it becomes selected and removes it
     * when it is deselected.
     */
    public static List<DMBaiduTaskList> task_ids = new ArrayList<DMBaiduTaskList>();
    /**
     * When true, every task row shows the select button in place of the progress button. This
     * class only reads it.
     */
    public static boolean isEditModeDown = false;
    /**
     * Groups in display order. Each group's size counts its title row as well as its tasks,
     * because getItemViewType treats a group's first flat index as the title.
     */
    private List<TaskType2> mList = new ArrayList<>();

    private LayoutInflater inflater;

    private Context context;

    public DownLoadTaskListAdaper2(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }


    /**
     * Keeps the given list object itself, so a later setData clears and refills the caller's list.
     */
    public DownLoadTaskListAdaper2(Context context, List<TaskType2> mList) {

        this.mList = mList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public int getCount() {
        int count = 0;
        if (mList != null) {
            for (TaskType2 type : mList) {
                count += type.size();
            }
        }
        return count;
    }

    /**
     * Copies the given groups into the internal list and notifies the view. Null or empty input
     * leaves the adapter empty.
     */
    public void setData(List<TaskType2> mList) {
        this.mList.clear();

        if (mList != null && mList.size() > 0) {
            this.mList.addAll(mList);
        }

        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Subtracts each group's size until the position falls inside a group, then asks that
        // group for its local index. Example: with sizes 3 and 4, position 5 becomes 5 - 3 = 2,
        // which is below 4, so the second group's item 2 is returned. A position past the total
        // returns null.
        for (TaskType2 type : mList) {

            int size = type.size();

            if (position - size < 0) {
                return type.getItem(position);
            }

            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The flat position serves as the id, so ids shift whenever groups change size or order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The view type chooses both the layout and the holder fields. ListView only passes back a
        // convertView inflated for the same type, so the tag casts below match.
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                ViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.baidu_task_list_tiltle, parent, false);
                    viewHolder.title = (TextView) convertView.findViewById(R.id.baidu_task_title);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // For a title row, getItem returns the group's first element, which must be a
                // CharSequence or this cast throws.
                viewHolder.title.setText((CharSequence)getItem(position));
                break;


            case TYPE_ITEM:

                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.baidu_task_list_item, parent, false);
                    holder.mPlaying = (ImageView) convertView.findViewById(R.id.iv_playing);
                    holder.mFileIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder.mFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                    holder.mFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
                    holder.mFileDate = (TextView) convertView.findViewById(R.id.tv_file_date);
                    holder.mUpperText = (TextView) convertView.findViewById(R.id.tv_upper_name);
                    holder.mSelectedButton = (ImageView) convertView.findViewById(R.id.cb_file);
                    holder.mGoImage = (ButtonCircleProgressBar) convertView.findViewById(R.id.img_arrow);
                    holder.tvFileSpeed = (TextView) convertView.findViewById(R.id.tv_file_speed);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Only non-title positions reach here, so getItem yields a DMBaiduTaskList.
                final DMBaiduTaskList item = (DMBaiduTaskList) getItem(position);

                // Reset on every bind because the status "6" branch turns this text red, and the
                // view may be reused for a row with another status.
                holder.mFileSize.setTextColor(context.getResources().getColor(R.color.file_item_others_color));

                // Restored on every bind because the status "7" branch hides the name on a view
                // that may be reused.
                holder.mFileName.setVisibility(View.VISIBLE);
                holder.mFileName.setText(item.getName());
                // A recycled row keeps whatever the previous status left, so each branch sets the
                // side views' visibility itself. Status "5" shows the select button and puts the
                // total size in the speed field.
                if ("5".equals(item.getStatus())) {
                    holder.mSelectedButton.setVisibility(View.VISIBLE);
                    holder.mGoImage.setVisibility(View.GONE);
                    holder.mSelectedButton.setSelected(item.isSelected());

                    holder.tvFileSpeed.setText(FileInfoUtils.getLegibilityFileSize(item.getTotal_size()));
                    holder.mFileSize.setVisibility(View.GONE);
                    holder.mFileDate.setVisibility(View.GONE);
                    holder.tvFileSpeed.setVisibility(View.VISIBLE);
                } else if ("1".equals(item.getStatus()) || "0".equals(item.getStatus())) {
                    holder.mGoImage.setVisibility(View.GONE);
                    holder.mSelectedButton.setVisibility(View.GONE);
                    holder.mFileSize.setVisibility(View.VISIBLE);
                    holder.mFileSize.setText(context.getString(R.string.DM_Netdisk_Task_Transfer_Waiting));
                    holder.mFileDate.setVisibility(View.GONE);
                    holder.tvFileSpeed.setVisibility(View.GONE);
                    holder.mSelectedButton.setSelected(item.isSelected());
                } else if ("2".equals(item.getStatus())) {
                    holder.mGoImage.setVisibility(View.GONE);
                    holder.mSelectedButton.setVisibility(View.GONE);
                    holder.mFileSize.setVisibility(View.GONE);
                    holder.mFileDate.setVisibility(View.GONE);
                    holder.tvFileSpeed.setVisibility(View.GONE);
                    holder.mSelectedButton.setSelected(item.isSelected());
                } else if ("3".equals(item.getStatus())) {
                    holder.mGoImage.setVisibility(View.VISIBLE);
                    holder.mGoImage.setStatus(ButtonCircleProgressBar.Status.Starting);
                    // Percent is finished times 100 over total, using integer division. Example:
                    // 512 of 2048 gives 51200 / 2048 = 25. A zero total would divide by zero, so
                    // progress is set to 0 instead.
                    if(item.getTotal_size() != 0) {
                        holder.mGoImage.setProgress((int) ((item.getFinished_size() * 100) / item.getTotal_size()));
                    }else{
                        holder.mGoImage.setProgress(0);
                    }
                    holder.mSelectedButton.setVisibility(View.GONE);

                    holder.mFileSize.setVisibility(View.VISIBLE);
                    holder.mFileDate.setVisibility(View.VISIBLE);


                    holder.mFileSize.setText(FileInfoUtils.getLegibilityFileSize(item.getFinished_size()));
                    holder.mFileDate.setText("/" + FileInfoUtils.getLegibilityFileSize(item.getTotal_size()));
                    holder.tvFileSpeed.setVisibility(View.VISIBLE);

                    holder.tvFileSpeed.setText(FileInfoUtils.getLegibilityFileSize(item.getSpeed()) + "/s");
                    holder.mSelectedButton.setSelected(item.isSelected());
                } else if ("4".equals(item.getStatus())) {
                    holder.mGoImage.setVisibility(View.VISIBLE);
                    holder.mGoImage.setStatus(ButtonCircleProgressBar.Status.End);

                    if(item.getTotal_size() != 0) {
                        holder.mGoImage.setProgress((int) (item.getFinished_size() * 100 / item.getTotal_size()));
                    }else{
                        holder.mGoImage.setProgress(0);
                    }

                    holder.mSelectedButton.setVisibility(View.GONE);

                    holder.mFileSize.setText(context.getString(R.string.DM_Netdisk_Task_Transfer_Pause));
                    holder.mFileDate.setText("/" + FileInfoUtils.getLegibilityFileSize(item.getTotal_size()));

                    holder.tvFileSpeed.setVisibility(View.GONE);

                    holder.mFileSize.setVisibility(View.VISIBLE);
                    holder.mFileDate.setVisibility(View.VISIBLE);
                    holder.mSelectedButton.setSelected(item.isSelected());
                } else if ("6".equals(item.getStatus())) {
                    holder.mGoImage.setVisibility(View.VISIBLE);
                    holder.mGoImage.setStatus(ButtonCircleProgressBar.Status.End);
                    holder.mGoImage.setProgress(0);
                    holder.mSelectedButton.setVisibility(View.GONE);
                    holder.mFileSize.setText(context.getString(R.string.DM_Netdisk_Task_Transfer_Exception));
                    holder.mFileSize.setTextColor(context.getResources().getColor( R.color.text_color_red ));

                    holder.mFileSize.setVisibility(View.VISIBLE);
                    holder.mFileDate.setVisibility(View.GONE);
                    holder.tvFileSpeed.setVisibility(View.GONE);
                    holder.mSelectedButton.setSelected(item.isSelected());
                } else if ("7".equals(item.getStatus())) {
                    holder.mFileName.setVisibility(View.GONE);
                }

                // Runs after the status branch so that edit mode overrides it: every row shows the
                // select button and hides the progress button.
                if (isEditModeDown) {
                    holder.mSelectedButton.setVisibility(View.VISIBLE);
                    holder.mGoImage.setVisibility(View.GONE);
                }
                // A folder flag of "1" takes precedence over the category. Otherwise categories 1
                // to 7 each pick an icon, with 0 and 6 sharing the same one.
                if ("1".equals(item.getIs_dir())) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_folder);
                } else {
                    if (1 == item.getCategory()) {
                        holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_video);
                    } else if (2 == item.getCategory()) {
                        holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_music);
                    } else if (3 == item.getCategory()) {
                        holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_image);
                    } else if (4 == item.getCategory()) {
                        holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_doc);
                    } else if (5 == item.getCategory()) {
                        holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_apk);
                    } else if (6 == item.getCategory() || item.getCategory() == 0) {
                        holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_other);
                    } else if (7 == item.getCategory()) {
                        holder.mFileIcon.setImageResource(R.drawable.bt_nhpa_torrent);
                    }
                }

                // Listeners are set on every bind because a recycled view must act on the task it
                // now shows, captured here as the final item.
                holder.mGoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operateSingleTask(item);
                    }
                });

                // holder is assigned in two branches, so a final copy is needed for the anonymous
                // listener to use it.
                final ViewHolder finalHolder = holder;
                holder.mSelectedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tick made outside edit mode first posts an event asking to open edit
                        // mode, then toggles.
                        if (!isEditModeDown) {
                            EventBus.getDefault().post(new TaskEvent("openDownloadEditMode"));
                        }

                        item.setSelected(!item.isSelected());
                        finalHolder.mSelectedButton.setSelected(item.isSelected());

                        // Keeps task_ids in step with the selected flag. remove finds the entry
                        // through DMBaiduTaskList's equals.
                        if (item.isSelected()) {
                            task_ids.add(item);
                        } else {
                            task_ids.remove(item);
                        }

                        // The static delete button is enabled only while at least one task is
                        // ticked, and the activity title shows the count.
                        if (task_ids.size() == 0) {
                            DownLoadTaskFragment2.btnDeleteTask.setEnabled(false);
                        } else {
                            DownLoadTaskFragment2.btnDeleteTask.setEnabled(true);
                        }
                        TaskListActivity2.tvTitle.setText("已选" + task_ids.size());
                    }
                });

                break;
        }
        return convertView;
    }

    /**
     * 操作单个任务，删除、暂停、开始三种
     * @param deleyTask
     */
    private void operateSingleTask(DMBaiduTaskList deleyTask){
        // Maps the row's status to an operation code: "3" gives 1, "4" gives 2, "6" gives 4, and
        // any other status keeps 0.
        String taskStatus = deleyTask.getStatus();
        int operation = 0;
        if("3".equals(taskStatus)){
            operation = 1;
        }else if("4".equals(taskStatus)){
            operation = 2;

        }else if("6".equals(taskStatus)){
            operation = 4;
        }

        // The SDK request takes a list, so the single task is wrapped in a one-element list.
        List<DMBaiduTaskList> tmpList = new ArrayList<>();
        tmpList.add(deleyTask);
        // task type 2: download task
        final DMBaiduTask task = new DMBaiduTask(2, operation, tmpList);
        // subscribeOn runs the SDK call on an IO thread, and observeOn delivers the result on the
        // main thread, so the EventBus post happens on the UI thread. An exception from the call
        // goes to onError, which does nothing, so no TaskEvent is posted.
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DMSdk.getInstance().operateBaiduTask(task);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // Posted for whatever integer the SDK returns, without checking the value.
                        EventBus.getDefault().post(new TaskEvent("download"));
                    }
                });
    }

    /**
     * Shared by both row types: title rows fill only title, and task rows fill the other views.
     */
    private class ViewHolder {

        public TextView title;
        public TextView mFileSize;
        public TextView mFileName;
        public TextView mFileDate;
        public TextView mUpperText;
        public ImageView mFileIcon;
        public ImageView mSelectedButton;
        public ImageView mPlaying;
        public ButtonCircleProgressBar mGoImage;
        public TextView tvFileSpeed;
        public ProgressBar storageProgress;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching TYPE_HEADER and TYPE_ITEM, so ListView keeps separate recycle pools
        // for title rows and task rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // head holds the flat start index of the current group. Example: with sizes 3 and 4,
        // positions 0 and 3 are titles and all others are task rows.
        int head = 0;

        for (TaskType2 taskType2 : mList) {
            int size = taskType2.size();

            // the first position of each group is its header
            if (position - head == 0) {
                return TYPE_HEADER;
            }

            head += size;
        }

        return TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title rows cannot be clicked or selected.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each position, which keeps title rows
        // disabled.
        return false;
    }

}
