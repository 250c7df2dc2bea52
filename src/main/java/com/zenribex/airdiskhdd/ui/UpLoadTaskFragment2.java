/*
 * Shows the upload task list fetched through DMSdk, refreshes it by polling, and lets the user
 * multi-select tasks to delete. A Timer started in onResume and stopped in onStop calls getList
 * every 2.5 seconds. Each result is grouped by status in recordSort into two TaskType2 sections
 * that feed UpLoadTaskListAdaper2. The selection lives in the adapter's static task_ids list and
 * isEditModeUp flag, which are shared with TaskListActivity2, whose title shows the selection
 * count. Confirming a delete hands a copy of task_ids to operateMultiTask, which calls the SDK off
 * the main thread behind a modal progress dialog.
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
import com.zenribex.airdiskhdd.adapter.UpLoadTaskListAdaper2;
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

public class UpLoadTaskFragment2 extends Fragment {


    private ViewGroup mLoadingView;
    private static final String KEY = "title";
    /**
     * Created eagerly so the first onResume has an instance. stopTimer nulls it because a
     * cancelled java.util.Timer cannot schedule again, and startTimer then makes a new one.
     */
    private Timer timer = new Timer();
    private ListView listView;
    public UpLoadTaskListAdaper2 adaper;
    /**
     * Static so the button can be reached without a fragment instance. The item click path enables
     * it only while task_ids is non-empty, but selectAllTaskId enables it outright.
     */
    public static Button btnDeleteTask;
    private LinearLayout bottom;
    private TextView mEmptyText;
    private LinearLayout mEmptyLayout;
    /**
     * Task ids in the order recordSort placed them: statuses 3, then 1 or 0, then 4, then 6, then
     * 5. sortBy reads this order back.
     */
    private List<String> sort = new ArrayList<>();
    /**
     * Replaced wholesale by each non-empty poll result; recordSort and sortBy both read from it.
     */
    public List<DMBaiduTaskList> data = new ArrayList<>();
    private List<DMBaiduTaskList> sortedData = new ArrayList<>();
    /**
     * Holds two sections after recordSort or sortBy, with the in-progress group first and the
     * status 5 group second. It is cleared when a poll returns no tasks.
     */
    private List<TaskType2> sortedDataWithTitle = new ArrayList<>();
    private int countFailTask;
    /**
     * Acts as a flag: recordSort sets it to 1 when any task lands in either section and leaves it
     * at 0 otherwise. getList appends it to the posted event string.
     */
    private int countAllTask;
    private boolean isFirst = true;
    private FrameLayout.LayoutParams lp;
    Dialog progressDialog;
    /**
     * True between startTimer and stopTimer. A poll that finishes after stopTimer still regroups
     * the data, but it neither restores the selection nor refreshes the adapter.
     */
    private boolean isStarting = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task, container, false);
        mLoadingView = (ViewGroup) view.findViewById(R.id.loading);
        listView = (ListView) view.findViewById(R.id.list);
        bottom = (LinearLayout) view.findViewById(R.id.bottom);
        mEmptyText = (TextView) view.findViewById(R.id.emptyTextView);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.emptyRl);

        btnDeleteTask = (Button) view.findViewById(R.id.btn_delect_baidu);
        btnDeleteTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageDialog builder = new MessageDialog(getActivity());
                builder.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
                builder.setMessage(getString(R.string.DM_Netdisk_Task_Multiselect_Delete_Dlog_Tips));
                builder.setLeftBtn(getString(R.string.DM_Verysync_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                // The confirm handler posts the upload TaskEvent right after starting
                // operateMultiTask. That call runs asynchronously, so listeners hear the event
                // before the SDK call returns.
                builder.setRightBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        operateMultiTask();
                        EventBus.getDefault().post(new TaskEvent("upload"));
                    }
                });
                builder.show();
            }
        });

        adaper = new UpLoadTaskListAdaper2(getActivity());
        listView.setAdapter(adaper);

        // Copies only the list's width and height into new FrameLayout params. setMargin and
        // closeMargin reuse this one object, so they must run after onCreateView.
        lp = new FrameLayout.LayoutParams(listView.getLayoutParams());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows of view type 1 are cast to DMBaiduTaskList; rows of view type 0 are
                // ignored.
                switch (adaper.getItemViewType(position)) {
                    case 0:
                        break;
                    case 1:
                        DMBaiduTaskList item = (DMBaiduTaskList) adaper.getItem(position);
                        // Outside edit mode a tap does nothing. In edit mode the task's own flag,
                        // its checkbox view and the shared task_ids list are toggled together, so
                        // the list and a later delete request agree.
                        if(UpLoadTaskListAdaper2.isEditModeUp){
                            item.setSelected(!item.isSelected());
                            view.findViewById(R.id.cb_file).setSelected(item.isSelected());
                            if(item.isSelected()){
                                UpLoadTaskListAdaper2.task_ids.add(item);
                            } else {
                                UpLoadTaskListAdaper2.task_ids.remove(item);
                            }
                            // The delete button follows the selection size; for example,
                            // deselecting the only selected task disables it.
                            if(UpLoadTaskListAdaper2.task_ids.size() == 0){
                                btnDeleteTask.setEnabled(false);
                            } else{
                                btnDeleteTask.setEnabled(true);
                            }
                            // Shows the selection count in the activity title, such as 3 after
                            // selecting three distinct tasks.
                            TaskListActivity2.tvTitle.setText("已选" + UpLoadTaskListAdaper2.task_ids.size());
                        }
                        break;
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (adaper.getItemViewType(i)) {
                    case 0:
                        break;
                    case 1:
                        // Posts an event asking for edit mode only when it is off. Returning false
                        // leaves the long press unconsumed.
                        if(!UpLoadTaskListAdaper2.isEditModeUp){
                            EventBus.getDefault().post(new TaskEvent("openUploadEditMode"));
                        }
                        break;
                }
                return false;
            }
        });

        return view;
    }
    /**
     * Builds a non-cancelable dialog of 600 by 600 pixels at 0.9 alpha, which stays up until
     * operateMultiTask's callback dismisses it. Each call replaces progressDialog with a new
     * instance.
     */
    private void showProgessDialog() {
        progressDialog = new Dialog(getActivity());
        progressDialog.setContentView(R.layout.dialog_task_prograss);
        progressDialog.setCancelable(false);
        Window dialogWindow = progressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = 600;
        lp.height = 600;
        lp.alpha = 0.9f; // 透明度

        dialogWindow.setAttributes(lp);

        progressDialog.show();
    }

    /**
     * Shows the bottom action bar and gives the list a 150 pixel bottom margin; closeMargin undoes
     * both.
     */
    public void setMargin (){
        bottom.setVisibility(View.VISIBLE);
        lp.setMargins(0, 0, 0, 150);
        listView.setLayoutParams(lp);
    }
    public void closeMargin (){
        bottom.setVisibility(View.GONE);
        lp.setMargins(0, 0, 0, 0);
        listView.setLayoutParams(lp);
    }
    /**
     * Stores the title under the title key in the fragment arguments.
     */
    public static UpLoadTaskFragment2 newInstance(String title) {
        UpLoadTaskFragment2 fragment = new UpLoadTaskFragment2();
        Bundle args = new Bundle();
        args.putString(KEY, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stopping first keeps onResume from leaving two schedules running if the timer is already
        // active.
        stopTimer();
        startTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTimer();
    }

    /**
     * Marks every task in both sections selected and rebuilds task_ids from them. Each inner loop
     * starts at 1, so index 0 of each TaskType2 is skipped. The title then shows the resulting
     * task_ids size.
     */
    public void selectAllTaskId(){
        UpLoadTaskListAdaper2.task_ids.clear();
        for(int i = 0; i < sortedDataWithTitle.size(); i++){
            for(int j = 1; j < sortedDataWithTitle.get(i).size(); j++){
                ((DMBaiduTaskList) sortedDataWithTitle.get(i).getItem(j)).setSelected(true);
                UpLoadTaskListAdaper2.task_ids.add((DMBaiduTaskList) sortedDataWithTitle.get(i).getItem(j));
            }
        }
        adaper.setData(sortedDataWithTitle);
        TaskListActivity2.tvTitle.setText("已选" + UpLoadTaskListAdaper2.task_ids.size());
        btnDeleteTask.setEnabled(true);
    }

    /**
     * Clears task_ids and the per-task flags over the same index range as selectAllTaskId, then
     * redraws. The title and the delete button are left as they were.
     */
    public void clearAllTaskId(){
        UpLoadTaskListAdaper2.task_ids.clear();
        for(int i = 0; i < sortedDataWithTitle.size(); i++){
            for(int j = 1; j < sortedDataWithTitle.get(i).size(); j++){
                ((DMBaiduTaskList) sortedDataWithTitle.get(i).getItem(j)).setSelected(false);
            }
        }
        adaper.setData(sortedDataWithTitle);
    }
    /**
     * Runs getList on the Timer's background thread at once and then every 2500 ms. getList moves
     * the SDK call to the io scheduler and the UI work to the main thread.
     */
    public void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        isStarting = true;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getList();
            }
        }, 0, 2500);

    }

    /**
     * Cancelling drops pending runs but not a request already handed to RxJava. Setting isStarting
     * to false keeps such a late non-empty result from restoring the selection or refreshing the
     * adapter.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isStarting = false;
    }

    private void getList() {
        // Asks DMSdk for task info with argument 1 on the io scheduler. onError only hides the
        // loading view, which leaves the previous list on screen.
        Observable.fromCallable(new Callable<DMBaiduTaskInfo>() {
            @Override
            public DMBaiduTaskInfo call() throws Exception {
                return DMSdk.getInstance().getBaiduTaskInfo(1);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<DMBaiduTaskInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNext(DMBaiduTaskInfo dmBaiduTaskInfos) {
                mLoadingView.setVisibility(View.GONE);
                // A null info, a null list and an empty list all take the empty branch. That
                // branch clears the sections, resets the flag and shows the empty message.
                if (dmBaiduTaskInfos != null && dmBaiduTaskInfos.getTaskLists() != null && dmBaiduTaskInfos.getTaskLists().size() > 0) {
                    mEmptyLayout.setVisibility(View.GONE);
                    data = dmBaiduTaskInfos.getTaskLists();
                    if (isStarting) {
                        // While polling is active, passes the fresh list and the shared selection
                        // to DownLoadTaskFragment2.keepSelection before grouping.
                        DownLoadTaskFragment2.keepSelection(data, UpLoadTaskListAdaper2.task_ids);
                    }
                    recordSort();
                    if(isStarting){
                        adaper.setData(sortedDataWithTitle);
                    }
                } else {
                    countAllTask = 0;
                    sortedDataWithTitle.clear();
                    adaper.setData(sortedDataWithTitle);
                    mEmptyText.setText(getString(R.string.DM_Netdisk_Task_Download_Blank));
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
                // Posted after every successful poll, so listeners receive upload0 or upload1
                // about every 2.5 seconds. No event is posted when the call fails.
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

    // Groups tasks by status into an "uploading" section and a "completed" section
    private void recordSort() {
        sort.clear();
        sortedData.clear();
        sortedDataWithTitle.clear();
        // Four passes over data fix the order of the first section: status 3, then 1 or 0, then 4,
        // then 6, each keeping the order of data. Tasks with a status other than 0, 1, 3, 4, 5 or
        // 6 appear in neither section.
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
        // countFailTask counts only tasks with status 6.
        countFailTask = 0;
        for (int i = 0; i < data.size(); i++) {
            if ("6".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getId());
                countFailTask++;
            }
        }
        countAllTask = 0;
        // The header carries the section size. For example, two status 3 tasks and one status 6
        // task give the uploading label followed by (3).
        TaskType2 type = new TaskType2(getString(R.string.DM_Netdisk_Task_Transfer_Uploading) + "(" + sortedData.size() + ")");
        for (int i = 0; i < sortedData.size(); i++) {
            type.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        // Added even when empty, so the list shows both headers after any non-empty poll.
        sortedDataWithTitle.add(type);
        sortedData.clear();

        // The completed section takes the status 5 tasks. sortedData is reused as scratch space
        // and cleared after each section.
        for (int i = 0; i < data.size(); i++) {
            if ("5".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getId());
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
     * Regroups data into the same two sections as recordSort, but orders each status group by the
     * id order saved in sort rather than by the order of data. Tasks whose id is not in sort are
     * dropped.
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
                if (sort.get(i).equals(data.get(j).getId()) && ("1".equals(data.get(j).getStatus())|| "0".equals(data.get(i).getStatus()))) {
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
        TaskType2 type = new TaskType2(getString(R.string.DM_Netdisk_Task_Transfer_Uploading) + "(" + sortedData.size() + ")");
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
     * Copies task_ids into the request before clearing it. The request keeps its own list, while
     * the shared selection starts empty for the next poll.
     */
    private void operateMultiTask() {
        showProgessDialog();
        List<DMBaiduTaskList> taskLists = new ArrayList<>();
        taskLists.addAll(UpLoadTaskListAdaper2.task_ids);
        // The two integer arguments are passed through as given, together with the copied task
        // list.
        final DMBaiduTask tasks = new DMBaiduTask(1, 3, taskLists);
        UpLoadTaskListAdaper2.task_ids.clear();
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
                progressDialog.dismiss();
            }

            @Override
            public void onNext(Integer integer) {
                // Both callbacks dismiss the progress dialog. The success toast appears for any
                // returned integer, because the value is not checked.
                progressDialog.dismiss();
                Toast.makeText(getContext(), getString(R.string.DM_Netdisk_Task_Multiselect_Delete_OK), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
