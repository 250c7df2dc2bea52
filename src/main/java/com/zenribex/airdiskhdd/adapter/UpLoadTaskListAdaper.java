/*
 * Shows upload tasks in a grouped list: each TaskType contributes one header row followed by its
 * task rows, and positions are mapped to groups by subtracting each group's size in turn. getView
 * binds a task row from its status and category strings. A tap on a row's progress button sends a
 * single operate request for that task on a background thread. A tap on a row's selection button
 * toggles it in the static task_ids list, which the static isEditModeUp flag, the upload
 * fragment's delete button and the activity title share with this adapter.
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
import com.zenribex.airdiskhdd.ui.TaskListActivity;
import com.zenribex.airdiskhdd.ui.UpLoadTaskFragment;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.view.ButtonCircleProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpLoadTaskListAdaper extends BaseAdapter {
  public static final int TYPE_HEADER = 0;
  public static final int TYPE_ITEM = 1;

  /**
   * Selected task ids, shared by every adapter instance and read elsewhere; a task is added on
   * select and removed on deselect.
   */
  public static List<Long> task_ids = new ArrayList<>();
  /**
   * When true, each bound task row shows its selection button and hides the progress button,
   * whatever its status.
   */
  public static boolean isEditModeUp = false;
  private LayoutInflater inflater;
  private Context context;

  private List<TaskType> mList = new ArrayList<>();

  public UpLoadTaskListAdaper(Context context) {
    inflater = LayoutInflater.from(context);
    this.context = context;
  }

  /**
   * The given list becomes mList itself, so a later setData clears and refills the caller's list
   * object.
   */
  public UpLoadTaskListAdaper(Context context, List<TaskType> list) {
    this.mList = list;
    inflater = LayoutInflater.from(context);
    this.context = context;
  }

  /**
   * Sums the group sizes, so the count includes the one header row per group that getItemViewType
   * places at each group's first position.
   */
  @Override public int getCount() {
    int count = 0;
    if (mList != null) {
      for (TaskType taskType : mList) {
        count += taskType.size();
      }
    }
    return count;
  }

  /**
   * A null or empty list leaves the adapter empty; the refresh runs in both cases.
   */
  public void setData(List<TaskType> list) {
    mList.clear();
    if (list != null && list.size() > 0) {
      mList.addAll(list);
    }
    notifyDataSetChanged();
  }

  /**
   * Walks the groups, subtracting each size until the position falls inside one, then asks that
   * group for the local index. With group sizes 3 and 2, position 4 becomes 1 after the first
   * group, and 1 - 2 < 0, so the second group's item 1 is returned. Out-of-range positions return
   * null.
   */
  @Override public Object getItem(int position) {
    for (TaskType mitem : mList) {
      int size = mitem.size();
      if (position - size < 0) {
        return mitem.getItem(position);
      }
      position -= size;
    }
    return null;
  }

  /**
   * The id is just the position, so ids are not stable across data changes.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  /**
   * Header and task rows use separate layouts, and getViewTypeCount keeps recycled views of one
   * kind from being handed to the other.
   */
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);
    switch (type) {
      case TYPE_HEADER:
        final ViewHolder viewHolder;
        if (convertView == null) {
          viewHolder = new ViewHolder();
          convertView = inflater.inflate(R.layout.baidu_task_list_tiltle, parent, false);
          viewHolder.title = (TextView) convertView.findViewById(R.id.baidu_task_title);
          convertView.setTag(viewHolder);
        } else {
          viewHolder = (ViewHolder) convertView.getTag();
        }
        // At a group's local index 0, the group's item must be a CharSequence for this cast to
        // succeed.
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
        // Visibility and text color are reset here because recycled rows may carry the hidden name
        // from status "7" or the red size text from status "6".
        viewHolder.mFileName.setVisibility(View.VISIBLE);
        viewHolder.mFileSize.setTextColor(context.getResources().getColor(R.color.file_item_others_color));
        // Status "5" shows the selection button and puts the total size in the speed field instead
        // of progress.
        if ("5".equals(item.getStatus())) {
          viewHolder.mSelectedButton.setVisibility(View.VISIBLE);
          viewHolder.mGoImage.setVisibility(View.GONE);
          viewHolder.mSelectedButton.setSelected(item.isSelected());
          viewHolder.tvFileSpeed.setText(FileInfoUtils.getLegibilityFileSize(item.getSize()));
          viewHolder.mFileSize.setVisibility(View.GONE);
          viewHolder.mFileDate.setVisibility(View.GONE);
          viewHolder.tvFileSpeed.setVisibility(View.VISIBLE);
        } else if ("1".equals(item.getStatus())) {
          viewHolder.mGoImage.setVisibility(View.GONE);
          viewHolder.mSelectedButton.setVisibility(View.GONE);
          //没有大小
          viewHolder.mFileSize.setVisibility(View.VISIBLE);

          viewHolder.mFileSize.setText(context.getString(R.string.DM_Netdisk_Task_Transfer_Waiting));
          viewHolder.mFileDate.setVisibility(View.GONE);
          viewHolder.tvFileSpeed.setVisibility(View.GONE);
          viewHolder.mSelectedButton.setSelected(item.isSelected());
        } else if ("2".equals(item.getStatus())) {
          viewHolder.mGoImage.setVisibility(View.GONE);
          viewHolder.mFileSize.setVisibility(View.GONE);
          viewHolder.mFileDate.setVisibility(View.GONE);
          viewHolder.tvFileSpeed.setVisibility(View.GONE);
          viewHolder.mSelectedButton.setVisibility(View.GONE);
          viewHolder.mSelectedButton.setSelected(item.isSelected());
        } else if ("3".equals(item.getStatus())) {//开始
          viewHolder.mGoImage.setVisibility(View.VISIBLE);
          viewHolder.mGoImage.setStatus(ButtonCircleProgressBar.Status.Starting);
          // The percentage is current size times 100 over total size, guarded against a zero
          // total; for example 250 of 1000 gives 25.
          if (item.getSize() != 0) {
            viewHolder.mGoImage.setProgress((int) (item.getCurrent_size() * 100 / item.getSize()));
          } else {
            viewHolder.mGoImage.setProgress(0);
          }
          viewHolder.mSelectedButton.setVisibility(View.GONE);
          viewHolder.mFileSize.setVisibility(View.VISIBLE);
          viewHolder.mFileDate.setVisibility(View.VISIBLE);
          // Size and date fields together read as transferred over total, and the speed field
          // shows a per-second rate.
          viewHolder.mFileSize.setText(FileInfoUtils.getLegibilityFileSize(item.getCurrent_size()));
          viewHolder.mFileDate.setText("/" + FileInfoUtils.getLegibilityFileSize(item.getSize()));
          viewHolder.tvFileSpeed.setVisibility(View.VISIBLE);
          viewHolder.tvFileSpeed.setText(FileInfoUtils.getLegibilityFileSize(item.getSpeed()) + "/s");
          viewHolder.mSelectedButton.setSelected(item.isSelected());
        }

        else if ("4".equals(item.getStatus())) {
          //暂停

          viewHolder.mGoImage.setVisibility(View.VISIBLE);
          viewHolder.mGoImage.setStatus(ButtonCircleProgressBar.Status.End);
          if (item.getSize() != 0) {
            viewHolder.mGoImage.setProgress((int) (item.getCurrent_size() * 100 / item.getSize()));
          } else {
            viewHolder.mGoImage.setProgress(0);
          }
          viewHolder.mSelectedButton.setVisibility(View.GONE);
          // The paused row keeps the total in the date field but replaces the transferred amount
          // with the pause text.
          viewHolder.mFileSize.setText(context.getString(R.string.DM_Netdisk_Task_Transfer_Pause));
          viewHolder.mFileDate.setText("/" + FileInfoUtils.getLegibilityFileSize(item.getSize()));
          viewHolder.tvFileSpeed.setVisibility(View.GONE);
          viewHolder.mFileSize.setVisibility(View.VISIBLE);
          viewHolder.mFileDate.setVisibility(View.VISIBLE);

          viewHolder.mSelectedButton.setSelected(item.isSelected());
        } else if ("6".equals(item.getStatus())) {
          //服务端出错
          viewHolder.mGoImage.setVisibility(View.VISIBLE);
          viewHolder.mGoImage.setStatus(ButtonCircleProgressBar.Status.End);
          viewHolder.mGoImage.setProgress(0);
          viewHolder.mSelectedButton.setVisibility(View.GONE);
          viewHolder.mFileSize.setText(context.getString(R.string.DM_Netdisk_Task_Transfer_Exception));
          viewHolder.mFileSize.setVisibility(View.VISIBLE);
          viewHolder.mFileSize.setTextColor(context.getResources().getColor(R.color.text_color_red));
          viewHolder.mFileDate.setVisibility(View.GONE);
          viewHolder.tvFileSpeed.setVisibility(View.GONE);
          viewHolder.mSelectedButton.setSelected(item.isSelected());
        } else if ("7".equals(item.getStatus())) {
          // Only the file name is hidden here; the other views keep whatever state this or a
          // recycled row last set.
          viewHolder.mFileName.setVisibility(View.GONE);
        }
        // Applied after the status branches so edit mode overrides their visibility choices.
        if (isEditModeUp) {
          viewHolder.mSelectedButton.setVisibility(View.VISIBLE);
          viewHolder.mGoImage.setVisibility(View.GONE);
        }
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
        // The listener captures this bind's item, so it is replaced on every bind rather than
        // reused from a recycled view.
        viewHolder.mGoImage.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {

            operateSingleTask(item.getTask_id(), item.getStatus());
          }
        });

        // The first tap outside edit mode posts an event to open it, and still toggles this row in
        // the same tap.
        viewHolder.mSelectedButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (!isEditModeUp) {
              EventBus.getDefault().post(new TaskEvent("openUploadEditMode"));
            }
            item.setSelected(!item.isSelected());
            viewHolder.mSelectedButton.setSelected(item.isSelected());
            if (item.isSelected()) {
              task_ids.add(Long.parseLong(item.getTask_id()));
            } else {
              // Long.parseLong yields a primitive long, which cannot become an int index, so it is
              // boxed and remove(Object) drops the matching id.
              task_ids.remove(Long.parseLong(item.getTask_id()));
            }
            // Both static views must already be set by the fragment and activity before any
            // selection tap, or these calls throw.
            if (task_ids.size() == 0) {
              UpLoadTaskFragment.btnDeleteTask.setEnabled(false);
            } else {
              UpLoadTaskFragment.btnDeleteTask.setEnabled(true);
            }
            TaskListActivity.tvTitle.setText("已选" + task_ids.size());
          }
        });

        break;
    }

    return convertView;
  }

  /**
   * Maps the row's status to an action code: "4" sends "2", "3" sends "1", "6" sends "4". Any
   * other status returns without a request.
   */
  private void operateSingleTask(final String taskId, String status) {
    String task_status = null;
    if ("4".equals(status)) {
      task_status = "2";//开始
    } else if ("3".equals(status)) {
      task_status = "1";//暂停
    } else if ("6".equals(status)) {
      task_status = "4";//出错重试
    }
    if (task_status == null) {
      return;
    }
    final String finalStatus = task_status;
    Observable.create(new Observable.OnSubscribe<String>() {
      @Override public void call(Subscriber<? super String> subscriber) {
        // Runs the blocking request on the io scheduler chosen by subscribeOn; the access token,
        // device id and task id go straight into the query string.
        String json = OkHttpUtils.getSync(
            OkHttpUtils.url + "/rest/2.0/xpan/nas?method=operate&clienttype=111&channel=airdisk&access_token="
                + OkHttpUtils.access_token + "&device_id="
                + OkHttpUtils.device_id + "&task_id=" + taskId + "&action=" + finalStatus);
        subscriber.onNext(json);
        subscriber.onCompleted();
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
      @Override public void onCompleted() {

      }

      @Override public void onError(Throwable e) {

      }

      @Override public void onNext(String s) {

      }
    });
  }

  /**
   * Must match the number of distinct values getItemViewType returns, which are 0 and 1.
   */
  @Override public int getViewTypeCount() {
    return 2;
  }

  /**
   * Only the first position of each group is a header. With sizes 3 and 2, positions 0 and 3 are
   * headers. Once the running position passes below zero it can never equal zero again, so every
   * later group returns TYPE_ITEM.
   */
  @Override public int getItemViewType(int position) {
    int type = TYPE_ITEM;
    for (TaskType mitem : mList) {
      int size = mitem.size();
      if (position == 0) {
        type = TYPE_HEADER;
        return type;
      }
      position -= size;
    }
    return type;
  }

  /**
   * Header rows cannot be clicked or selected by the list.
   */
  @Override public boolean isEnabled(int position) {
    return getItemViewType(position) != TYPE_HEADER;
  }

  /**
   * Must be false because header rows report themselves disabled in isEnabled.
   */
  @Override public boolean areAllItemsEnabled() {
    return false;
  }

  /**
   * One holder class serves both row kinds: header rows fill only title, and task rows leave title
   * unset.
   */
  private class ViewHolder {
    public TextView title;
    public TextView mFileName;
    public TextView mFileSize;
    public TextView mFileDate;
    public TextView mUpperText;
    public ImageView mPlaying;
    public ImageView mFileIcon;
    public ImageView mSelectedButton;
    public TextView tvFileSpeed;
    public ProgressBar storageProgress;
    public ButtonCircleProgressBar mGoImage;
  }
}
