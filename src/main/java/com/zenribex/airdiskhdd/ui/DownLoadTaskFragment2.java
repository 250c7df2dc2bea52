/*
 * Shows the netdisk download tasks reported by the device SDK as two titled groups in a list,
 * refreshed by polling every 2.5 seconds while the fragment is resumed. The timer calls getList,
 * which fetches the task info on an io thread and handles the result on the main thread. There it
 * restores the current selection with keepSelection, regroups the rows with recordSort and hands
 * sortedDataWithTitle to the adapter. Selection state is shared through static members: the
 * adapter's task_ids and isEditModeDown, the activity's tvTitle and btnDeleteTask. Edit mode is
 * requested over EventBus on a long press, and the delete button confirms in a dialog before
 * operateMultiTask sends the selected rows to the SDK.
 */
package com.zenribex.airdiskhdd.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.DownLoadTaskListAdaper2;
import com.zenribex.airdiskhdd.event.TaskEvent;
import com.zenribex.airdiskhdd.model.TaskType2;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMBaiduTask;
import com.zenribex.dmsdk.model.DMBaiduTaskInfo;
import com.zenribex.dmsdk.model.DMBaiduTaskList;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownLoadTaskFragment2 extends Fragment {

    /**
     * Copy of the list's layout params, taken once in onCreateView; setMargin and closeMargin
     * change its bottom margin and reapply it.
     */
    private FrameLayout.LayoutParams lp;

    private static final String KEY = "title";

    public DownLoadTaskListAdaper2 adaper;
    /**
     * Set to null by stopTimer and recreated by startTimer, because a cancelled java.util.Timer
     * cannot schedule again.
     */
    private Timer timer = new Timer();
    private LinearLayout bottom;

    private LinearLayout mEmptyLayout;
    private TextView mEmptyText;

    private ListView listView;

    public static Button btnDeleteTask;
    /**
     * Task ids in the display order recordSort produced; sortBy regroups the current data in this
     * order.
     */
    private List<String> sort = new ArrayList<String>();
    /**
     * Task rows from the latest non-empty poll, replaced as a whole each time one arrives.
     */
    public List<DMBaiduTaskList> data = new ArrayList<DMBaiduTaskList>();
    /**
     * Scratch list that collects one group's rows at a time before they are copied into a
     * TaskType2, then cleared.
     */
    private List<DMBaiduTaskList> sortedData = new ArrayList<DMBaiduTaskList>();
    /**
     * After recordSort it holds exactly two groups, the in-progress group first and the completed
     * group second; an empty poll clears it.
     */
    private List<TaskType2> sortedDataWithTitle = new ArrayList<TaskType2>();
    private ViewGroup mLoadingView;

    /**
     * Number of rows with status "6", recomputed by each regrouping.
     */
    private int countFailTask;
    /**
     * Not a count: regrouping sets it to 1 when either group got a row and leaves 0 otherwise, and
     * getList posts it inside the "upload" event.
     */
    private int countAllTask;

    private boolean isFirst = true;
    /**
     * True between startTimer and stopTimer; a poll result that arrives after stopTimer still
     * regroups the data but does not touch the selection or repaint the adapter.
     */
    private boolean isStarting = true;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        mLoadingView = (ViewGroup) view.findViewById(R.id.loading);
        listView = (ListView) view.findViewById(R.id.list);
        bottom = (LinearLayout) view.findViewById(R.id.bottom);
        mEmptyText = (TextView) view.findViewById(R.id.emptyTextView);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.emptyRl);
        // Static, so selection code in this class reaches the button through the class rather than
        // an instance.
        btnDeleteTask = (Button) view.findViewById(R.id.btn_delect_baidu);
        btnDeleteTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageDialog builder = new MessageDialog(getActivity());
                builder.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
                builder.setMessage(getString(R.string.DM_Netdisk_Task_Multiselect_Delete_Dlog_Tips));
                builder.setLeftBtn(getString(R.string.DM_Verysync_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                // Confirming deletes first, so task_ids is copied and cleared before other
                // listeners react to the "download" event.
                builder.setRightBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        operateMultiTask();
                        EventBus.getDefault().post(new TaskEvent("download"));
                    }
                });
                builder.show();
            }
        });
        adaper = new DownLoadTaskListAdaper2(getActivity());
        listView.setAdapter(adaper);
        // Each new view starts outside edit mode, even though the flag is static and shared.
        DownLoadTaskListAdaper2.isEditModeDown = false;
        lp = new FrameLayout.LayoutParams(listView.getLayoutParams());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only view type 1 rows are task rows; any other type is ignored by clicks here.
                switch (adaper.getItemViewType(position)) {
                    case 1:
                        DMBaiduTaskList item = (DMBaiduTaskList) adaper.getItem(position);
                        // Outside edit mode a tap does nothing; in edit mode it toggles both the
                        // model flag and the row's checkbox view so they agree without a full
                        // adapter refresh.
                        if (DownLoadTaskListAdaper2.isEditModeDown) {
                            item.setSelected(!item.isSelected());
                            view.findViewById(R.id.cb_file).setSelected(item.isSelected());
                            if (item.isSelected()) {
                                DownLoadTaskListAdaper2.task_ids.add(item);
                            } else {
                                // keepSelection swaps task_ids for the current poll's objects, so
                                // the item removed here is the same instance that was added.
                                DownLoadTaskListAdaper2.task_ids.remove(item);
                            }
                            // The delete button is enabled only while at least one row is
                            // selected.
                            if (DownLoadTaskListAdaper2.task_ids.size() == 0) {
                                btnDeleteTask.setEnabled(false);
                            } else {
                                btnDeleteTask.setEnabled(true);
                            }

                            // The activity title shows the number of selected rows.
                            TaskListActivity2.tvTitle.setText("已选" + DownLoadTaskListAdaper2.task_ids.size());
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {

                switch (adaper.getItemViewType(position)) {
                    case 1:
                        // Posts the request only when not already editing; another component is
                        // expected to switch the mode on.
                        if (!DownLoadTaskListAdaper2.isEditModeDown) {
                            EventBus.getDefault().post(new TaskEvent("openDownloadEditMode"));
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the long press unconsumed, so the list may still deliver
                // an item click when the finger lifts.
                return false;
            }
        });


        return view;
    }


    Dialog progressDialog;

    private void showProgessDialog() {
        progressDialog = new Dialog(getActivity());
        progressDialog.setContentView(R.layout.dialog_task_prograss);
        // Not cancelable, so only the delete request's subscriber dismisses it, on success or
        // error.
        progressDialog.setCancelable(false);
        Window dialogWindow = progressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width and height are in pixels, so the dialog's on-screen size varies with screen
        // density.
        lp.width = 600;
        lp.height = 600;
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
        progressDialog.show();
    }


    public void setMargin() {
        bottom.setVisibility(View.VISIBLE);
        // The 150-pixel bottom margin keeps the last rows above the now visible bottom bar.
        lp.setMargins(0, 0, 0, 150);
        listView.setLayoutParams(lp);
    }

    public void closeMargin() {
        bottom.setVisibility(View.GONE);
        lp.setMargins(0, 0, 0, 0);
        listView.setLayoutParams(lp);
    }

    /**
     * Stores the title in the arguments under KEY so it survives the fragment being recreated.
     */
    public static DownLoadTaskFragment2 newInstance(String title) {
        DownLoadTaskFragment2 fragment = new DownLoadTaskFragment2();
        Bundle bundle = new Bundle();
        bundle.putString(KEY, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stopping first keeps a resume from leaving two timers polling at once.
        stopTimer();
        startTimer();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling halts whenever the fragment is no longer visible; onResume restarts it.
        stopTimer();
    }


    public void selectAllTaskId() {
        // Rebuilds the selection from scratch so no row is added twice.
        DownLoadTaskListAdaper2.task_ids.clear();
        for (int i = 0; i < sortedDataWithTitle.size(); i++) {
            // Starts at index 1 of each group and casts every later entry to a task row; for
            // example, groups holding 3 and 2 task rows select 5 rows.
            for (int j = 1; j < sortedDataWithTitle.get(i).size(); j++) {
                ((DMBaiduTaskList) sortedDataWithTitle.get(i).getItem(j)).setSelected(true);
                DownLoadTaskListAdaper2.task_ids.add((DMBaiduTaskList) sortedDataWithTitle.get(i).getItem(j));
            }
        }


        // Rebinds the adapter so the checkboxes redraw with the new flags.
        adaper.setData(sortedDataWithTitle);

        TaskListActivity2.tvTitle.setText("已选" + DownLoadTaskListAdaper2.task_ids.size());
        btnDeleteTask.setEnabled(true);
    }

    public void clearAllTaskId() {
        // Only the rows' flags and task_ids are reset here; the title text and the delete button
        // are left as they were.
        DownLoadTaskListAdaper2.task_ids.clear();
        for (int i = 0; i < sortedDataWithTitle.size(); i++) {
            for (int j = 1; j < sortedDataWithTitle.get(i).size(); j++) {
                ((DMBaiduTaskList) sortedDataWithTitle.get(i).getItem(j)).setSelected(false);
            }
        }

        adaper.setData(sortedDataWithTitle);
    }


    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        isStarting = true;
        // The first poll runs at once (delay 0) and then repeats every 2500 ms on the timer's own
        // thread; getList moves the work to RxJava schedulers.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getList();
            }

        }, 0, 2500);
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isStarting = false;

    }

    private void getList() {

        // The SDK call runs on an io thread via subscribeOn, and every callback runs on the main
        // thread via observeOn, so views can be touched directly.
        Observable.fromCallable(new Callable<DMBaiduTaskInfo>() {
            @Override
            public DMBaiduTaskInfo call() throws Exception {
                return DMSdk.getInstance().getBaiduTaskInfo(2);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<DMBaiduTaskInfo>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed poll only hides the spinner; the list keeps the last good data until
                // the next tick.
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNext(DMBaiduTaskInfo dmBaiduTaskInfos) {
                mLoadingView.setVisibility(View.GONE);
                // A null info, a null list or an empty list all count as empty: the groups are
                // cleared, the blank message is shown and countAllTask becomes 0.
                if (dmBaiduTaskInfos != null && dmBaiduTaskInfos.getTaskLists() != null && dmBaiduTaskInfos.getTaskLists().size() > 0) {
                    mEmptyLayout.setVisibility(View.GONE);
                } else {
                    countAllTask = 0;
                    sortedDataWithTitle.clear();
                    adaper.setData(sortedDataWithTitle);
                    mEmptyText.setText(getString(R.string.DM_Netdisk_Task_Download_Blank));
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
                if (dmBaiduTaskInfos != null && dmBaiduTaskInfos.getTaskLists() != null && dmBaiduTaskInfos.getTaskLists().size() > 0) {
                    data = dmBaiduTaskInfos.getTaskLists();
                    // The selection is carried onto the new row objects before regrouping, so rows
                    // selected in edit mode stay checked across polls.
                    if (isStarting) {
                        keepSelection(data, DownLoadTaskListAdaper2.task_ids);
                    }
                    recordSort();
                    if (isStarting) {
                        adaper.setData(sortedDataWithTitle);

                    }
                }
                // Posted after every successful poll, empty or not, so listeners get "upload0"
                // when there are no tasks and "upload1" otherwise.
                EventBus.getDefault().post(new TaskEvent("upload" + countAllTask));
            }
        });
    }

    public int getCountFailTask() {
        return countFailTask;
    }

    public int getCountAllTask() {
        return countAllTask;
    }

    /**
     * Marks the rows of newData whose ids are in taskIds as selected and points taskIds at them, so
     * a selection made before a poll still holds the rows shown after it. Both netdisk task lists
     * use it with their adapter's task_ids.
     */
    static void keepSelection(List<DMBaiduTaskList> newData, List<DMBaiduTaskList> taskIds) {
        // The old selection is copied before clearing because taskIds is both the input and the
        // output.
        List<DMBaiduTaskList> selected = new ArrayList<DMBaiduTaskList>(taskIds);
        taskIds.clear();
        for (DMBaiduTaskList item : newData) {
            for (DMBaiduTaskList old : selected) {
                if (item.getId() != null && item.getId().equals(old.getId())) {
                    item.setSelected(true);
                    taskIds.add(item);
                    break;
                }
            }
        }
    }


    private void recordSort() {
        sort.clear();
        sortedData.clear();
        sortedDataWithTitle.clear();
        // Statuses are placed in a fixed order: "3", then "1" or "0", then "4", then "6" into the
        // first group, and "5" into the second; rows with any other status appear in neither
        // group.
        for (int i = 0; i < data.size(); i++) {
            if ("3".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getId());
            }
        }
        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getStatus()) || "0".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getId());
            }
        }
        for (int i = 0; i < data.size(); i++) {
            if ("4".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getId());
            }
        }
        countFailTask = 0;
        for (int i = 0; i < data.size(); i++) {
            if ("6".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getId());
                countFailTask++;
            }
        }
        // For example, statuses 5, 6, 3, 1 on ids a, b, c, d give a first group of c, d, b titled
        // with (3), countFailTask 1, a second group of a titled with (1), and sort becomes c, d,
        // b, a.
        countAllTask = 0;
        // The title embeds the group's row count, taken before the rows are moved into it.
        TaskType2 type = new TaskType2(getString(R.string.DM_Netdisk_Task_Transfer_Downloading) + "(" + sortedData.size() + ")");
        for (int i = 0; i < sortedData.size(); i++) {
            type.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        sortedDataWithTitle.add(type);
        sortedData.clear();
        for (int i = 0; i < data.size(); i++) {
            if ("5".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getId());
            }
        }

        // The completed group is built even when it has no rows, so its header always appears with
        // (0).
        TaskType2 type2 = new TaskType2(getString(R.string.DM_Netdisk_Task_Transfer_Compelete) + "(" + sortedData.size() + ")");

        for (int i = 0; i < sortedData.size(); i++) {
            type2.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        sortedDataWithTitle.add(type2);
        sortedData.clear();
    }

    /**
     * Regroups data by walking sort and, for each id, scanning data for a row with that id and the
     * wanted status; ids that are no longer in data are skipped, and rows whose ids are not in
     * sort are left out.
     */
    private void sortBy() {
        sortedData.clear();
        sortedDataWithTitle.clear();
        for (int i = 0; i < sort.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (sort.get(i).equals(data.get(j).getId()) && "3".equals(data.get(j).getStatus())) {
                    sortedData.add(data.get(j));
                }
            }
        }
        for (int i = 0; i < sort.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (sort.get(i).equals(data.get(j).getId()) && ("1".equals(data.get(j).getStatus()) ||
                        "0".equals(data.get(j).getStatus()))) {
                    sortedData.add(data.get(j));
                }
            }
        }
        for (int i = 0; i < sort.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (sort.get(i).equals(data.get(j).getId()) && "4".equals(data.get(j).getStatus())) {
                    sortedData.add(data.get(j));
                }
            }
        }
        countFailTask = 0;
        for (int i = 0; i < sort.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (sort.get(i).equals(data.get(j).getId()) && "6".equals(data.get(j).getStatus())) {
                    sortedData.add(data.get(j));
                    countFailTask++;
                }
            }
        }
        countAllTask = 0;
        TaskType2 type = new TaskType2(getString(R.string.DM_Netdisk_Task_Transfer_Downloading) + "(" + sortedData.size() + ")");
        for (int i = 0; i < sortedData.size(); i++) {
            type.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        sortedDataWithTitle.add(type);
        sortedData.clear();
        for (int i = 0; i < sort.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (sort.get(i).equals(data.get(j).getId()) && "5".equals(data.get(j).getStatus())) {
                    sortedData.add(data.get(j));
                }
            }
        }

        TaskType2 type2 = new TaskType2(getString(R.string.DM_Netdisk_Task_Transfer_Compelete) + "(" + sortedData.size() + ")");

        for (int i = 0; i < sortedData.size(); i++) {
            type2.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        sortedDataWithTitle.add(type2);
        sortedData.clear();

    }

    /**
     * 批量删除任务
     */
    private void operateMultiTask() {
        showProgessDialog();
        List<DMBaiduTaskList> taskLists = new ArrayList<DMBaiduTaskList>();
        // The request keeps its own copy of the selection, because the shared task_ids is cleared
        // right after.
        taskLists.addAll(DownLoadTaskListAdaper2.task_ids);
        final DMBaiduTask tasks = new DMBaiduTask(2, 3, taskLists);
        // Clearing before the SDK call means the next poll's keepSelection finds nothing to
        // reselect.
        DownLoadTaskListAdaper2.task_ids.clear();

        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {

                return DMSdk.getInstance().operateBaiduTask(tasks);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The dialog is dismissed on both error and success; since it is not cancelable,
                // it would otherwise stay on screen.
                progressDialog.dismiss();
            }

            @Override
            public void onNext(Integer integer) {
                progressDialog.dismiss();
                Toast.makeText(DownLoadTaskFragment2.this.getContext(), getString(R.string.DM_Netdisk_Task_Multiselect_Delete_OK), Toast.LENGTH_SHORT).show();

            }
        });

    }

}
