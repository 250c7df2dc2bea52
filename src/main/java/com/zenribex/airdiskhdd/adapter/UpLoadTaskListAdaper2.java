/*
 * Flattens a list of TaskType2 groups into one ListView sequence in which each group's offset 0 is
 * a header whose text comes from the group's first entry, and the following offsets are
 * DMBaiduTaskList rows. getCount, getItem and getItemViewType each walk the groups, summing their
 * sizes, to map a flat position to a group and an offset within it. Each row's layout is chosen
 * from its status string, and the static edit-mode flag can override that choice. Tapping a row's
 * progress button sends a single-task operation to DMSdk on an IO thread and posts a TaskEvent
 * when it returns. Tapping its select button updates the static task_ids list, which the row click
 * handler also uses to enable the fragment's delete button and set the activity title.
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
import com.zenribex.airdiskhdd.ui.TaskListActivity2;
import com.zenribex.airdiskhdd.ui.UpLoadTaskFragment2;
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

public class UpLoadTaskListAdaper2 extends BaseAdapter {
    private Context context;
    /**
     * The second constructor replaces this with the caller's list, so setData then clears and
     * refills that same caller-owned list.
     */
    private List<TaskType2> mList = new ArrayList<>();
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    private LayoutInflater inflater;
    /**
     * Static selection list shared by every instance; the select-button handler adds to it when an
     * item turns selected and removes it when deselected.
     */
    public static List<DMBaiduTaskList> task_ids = new ArrayList<DMBaiduTaskList>();
    /**
     * Static flag read on every getView call; when true, rows show the select button instead of
     * the progress button, whatever their status.
     */
    public static boolean isEditModeUp = false;

    public UpLoadTaskListAdaper2(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public UpLoadTaskListAdaper2(Context context, List<TaskType2> mList) {
        this.mList = mList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Each group's size already includes its header slot, so the plain sum is the full row
        // count; for groups of sizes 3 and 4 this returns 7. A null list yields 0.
        int m = 0;
        if (null != mList) {
            for (TaskType2 taskType : mList) {
                m += taskType.size();
            }
        }
        return m;
    }

    /**
     * Copies into the existing list instead of keeping the argument, and a null or empty argument
     * simply leaves the adapter empty before the redraw.
     */
    public void setData(List<TaskType2> arrayList) {
        mList.clear();
        if (null != arrayList && arrayList.size() > 0) {
            mList.addAll(arrayList);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        // Subtracts earlier group sizes until the position falls inside a group, e.g. with sizes 3
        // and 4, position 5 fails 5 < 3, then 5 - 3 = 2 < 4, giving entry 2 of the second group.
        // Positions past the end return null.
        int total = 0;
        for (TaskType2 taskType : mList) {
            int s = taskType.size();
            if ((position - total) < s) {
                return taskType.getItem(position - total);
            }
            total += s;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the flat position, so it changes whenever earlier groups grow or shrink.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
         View view = convertView;
        // The view type decides both the layout to inflate and how getItem's result is cast: rows
        // are cast to DMBaiduTaskList, headers to CharSequence.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:

                // A recycled view arrives only with a matching type because getViewTypeCount
                // reports two types, so the tag holds a holder built for this same layout.
                if (view == null) {
                    holder = new ViewHolder();
                    view = inflater.inflate(R.layout.baidu_task_list_item, parent, false);
                    holder.mPlaying = (ImageView) view
                            .findViewById(R.id.iv_playing);
                    holder.mFileIcon = (ImageView) view.findViewById(R.id.iv_icon);
                    holder.mFileName = (TextView) view
                            .findViewById(R.id.tv_file_name);
                    holder.mFileSize = (TextView) view
                            .findViewById(R.id.tv_file_size);
                    holder.mFileDate = (TextView) view.findViewById(R.id.tv_file_date);
                    holder.mUpperText = (TextView) view.findViewById(R.id.tv_upper_name);
                    holder.mSelectedButton = (ImageView) view.findViewById(R.id.cb_file);
                    holder.mGoImage = (ButtonCircleProgressBar) view.findViewById(R.id.img_arrow);
                    holder.tvFileSpeed = (TextView) view.findViewById(R.id.tv_file_speed);

                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                final DMBaiduTaskList item = (DMBaiduTaskList) this.getItem(position);

                holder.mFileName.setText(item.getName());
                // Visibility is reset because status "7" hides the name, and a recycled view could
                // otherwise keep that hidden state.
                holder.mFileName.setVisibility(View.VISIBLE);
                // The colour is reset for the same reason: status "6" turns this text red.
                holder.mFileSize.setTextColor(context.getResources().getColor(R.color.file_item_others_color));

                // Status "5" shows the select button and the total size in the speed field, with
                // no progress button.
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
                    // Percentage from byte counts, e.g. 250 finished of 1000 total gives 250 * 100
                    // / 1000 = 25; a zero total is special-cased to avoid dividing by zero.
                    if (item.getTotal_size() != 0) {
                        holder.mGoImage.setProgress((int) (item.getFinished_size() * 100 / item.getTotal_size()));
                    } else {
                        holder.mGoImage.setProgress(0);
                    }

                    holder.mSelectedButton.setVisibility(View.GONE);
                    holder.mFileSize.setVisibility(View.VISIBLE);
                    holder.mFileDate.setVisibility(View.VISIBLE);

                    // Shown as finished size in one field and "/total" in the next, so together
                    // they read like "finished/total".
                    holder.mFileSize.setText(FileInfoUtils.getLegibilityFileSize(item.getFinished_size()));
                    holder.mFileDate.setText("/" + FileInfoUtils.getLegibilityFileSize(item.getTotal_size()));

                    holder.tvFileSpeed.setVisibility(View.VISIBLE);
                    holder.tvFileSpeed.setText(FileInfoUtils.getLegibilityFileSize(item.getSpeed()) + "/s");

                    holder.mSelectedButton.setSelected(item.isSelected());
                } else if ("4".equals(item.getStatus())) {
                    holder.mGoImage.setVisibility(View.VISIBLE);

                    holder.mGoImage.setStatus(ButtonCircleProgressBar.Status.End);
                    if (item.getTotal_size() != 0) {
                        holder.mGoImage.setProgress((int) (item.getFinished_size() * 100 / item.getTotal_size()));
                    } else {
                        holder.mGoImage.setProgress(0);
                    }

                    holder.mSelectedButton.setVisibility(View.GONE);
                    // Paused rows reuse the size field for the pause text while the date field
                    // keeps the "/total" part.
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

                    holder.mFileSize.setVisibility(View.VISIBLE);
                    holder.mFileSize.setTextColor(context.getResources().getColor(R.color.text_color_red));
                    holder.mFileDate.setVisibility(View.GONE);
                    holder.tvFileSpeed.setVisibility(View.GONE);

                    holder.mSelectedButton.setSelected(item.isSelected());
                } else if ("7".equals(item.getStatus())) {
                    holder.mFileName.setVisibility(View.GONE);
                }

                // Applied after the status branches so edit mode wins over any status-specific
                // visibility.
                if (UpLoadTaskListAdaper2.isEditModeUp) {
                    holder.mSelectedButton.setVisibility(View.VISIBLE);
                    holder.mGoImage.setVisibility(View.GONE);
                }

                // A directory flag of "1" takes precedence over the category number when choosing
                // the icon.
                if ("1".equals(item.getIs_dir())) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_folder);
                } else if (1 == item.getCategory()) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_video);
                } else if (2 == item.getCategory()) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_music);
                } else if (3 == item.getCategory()) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_image);
                } else if (4 == item.getCategory()) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_doc);
                } else if (5 == item.getCategory()) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_apk);
                } else if (6 == item.getCategory() || 0 == item.getCategory()) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_download_manager_other);
                } else if (7 == item.getCategory()) {
                    holder.mFileIcon.setImageResource(R.drawable.bt_nhpa_torrent);
                }

                // Listeners are reattached on every bind so a recycled view acts on the item it
                // currently shows, captured in the final local.
                holder.mGoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        operateSingleTask(item);
                    }
                });

                final ViewHolder itemHolder = holder;
                holder.mSelectedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The first tap outside edit mode posts the event that asks for edit mode,
                        // then still toggles this item in the same tap.
                        if (!UpLoadTaskListAdaper2.isEditModeUp) {
                            EventBus.getDefault().post(new TaskEvent("openUploadEditMode"));
                        }
                        item.setSelected(!item.isSelected());
                        itemHolder.mSelectedButton.setSelected(item.isSelected());
                        if (item.isSelected()) {
                            task_ids.add(item);
                        } else {
                            task_ids.remove(item);
                        }
                        // The delete button is enabled exactly when the shared selection list is
                        // non-empty.
                        if (task_ids.size() == 0) {
                            UpLoadTaskFragment2.btnDeleteTask.setEnabled(false);

                        } else {
                            UpLoadTaskFragment2.btnDeleteTask.setEnabled(true);
                        }

                        // Title shows the current selection count after this tap's change.
                        TaskListActivity2.tvTitle.setText("已选" + task_ids.size());

                    }
                });
                break;
            case TYPE_HEADER:
                if (view == null) {
                    holder = new ViewHolder();
                    view = inflater.inflate(
                            R.layout.baidu_task_list_tiltle, parent, false);
                    holder.title = (TextView) view.findViewById(R.id.baidu_task_title);

                    view.setTag(holder);
                } else {
                    holder = (ViewHolder) view.getTag();
                }
                // The header's text is the group's entry at offset 0, which must therefore be a
                // CharSequence.
                CharSequence itemT = (CharSequence) this.getItem(position);
                holder.title.setText(itemT);

                break;
        }
        return view;
    }

    private void operateSingleTask(DMBaiduTaskList item) {
        // Maps status to the SDK operation code: "3" to 1, "4" to 2, "6" to 4, and any other
        // status leaves 0.
        int operateType = 0;
        if ("3".equals(item.getStatus())) {
            operateType = 1;
        } else if ("4".equals(item.getStatus())) {
            operateType = 2;
        } else if ("6".equals(item.getStatus())) {
            operateType = 4;
        }
        List<DMBaiduTaskList> operatList = new ArrayList<>();
        operatList.add(item);
        final DMBaiduTask operateBaseBean = new DMBaiduTask(1, operateType, operatList);
        // The SDK call runs on the IO scheduler set by subscribeOn; observeOn delivers its result
        // on the main thread, where posting the event is done.
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DMSdk.getInstance().operateBaiduTask(operateBaseBean);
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
                        // Posted only after the SDK call returns a value, whatever that value is.
                        EventBus.getDefault().post(new TaskEvent("upload"));
                    }
                });
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // The first position of each task group is its header.
    @Override
    public int getItemViewType(int position) {
        // A position is a header only when it equals the running total of earlier group sizes,
        // i.e. a group's offset 0; with sizes 3 and 4, positions 0 and 3 are headers. Anything
        // else, including positions past the end, is an item.
        int type = 0;
        int total = 0;
        for (TaskType2 taskType : mList) {
            int s = taskType.size();
            if ((position - total) == 0) {
                type = TYPE_HEADER;
                return type;
            }
            total += s;
        }
        type = TYPE_ITEM;
        return type;

    }

    @Override
    public boolean areAllItemsEnabled() {
        // Needed alongside isEnabled so the list consults it per position instead of treating
        // every row as clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int type = getItemViewType(position);
        return type != TYPE_HEADER;
    }

    /**
     * One holder class serves both layouts: header views fill only title, and item views fill the
     * row fields.
     */
    private class ViewHolder {
        public TextView title;
        public TextView mFileName;
        public TextView mFileSize;
        public TextView tvFileSpeed;
        public TextView mFileDate;
        public ImageView mFileIcon;
        public ImageView mPlaying;
        public TextView mUpperText;
        public ImageView mSelectedButton;
        public ButtonCircleProgressBar mGoImage;
        public ProgressBar storageProgress;
    }
}
