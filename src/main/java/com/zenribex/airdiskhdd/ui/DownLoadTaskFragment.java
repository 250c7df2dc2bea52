/*
 * Shows the device's download tasks and lets the user act on several of them at once. Once
 * resumed, a Timer calls getList every 2.5 seconds. getList fetches the progress list (type=2) on
 * an io thread and parses it into TaskList objects on the main thread. recordSort and sortBy then
 * group the tasks into two titled TaskType sections for the adapter: statuses 3, 1, 4 and 6 go in
 * the first, status 5 in the second. In edit mode, tapping a row toggles its id in the adapter's
 * task_ids, and the delete button sends those ids to the batch endpoint. The Timer runs between
 * onResume and onStop.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.DownLoadTaskListAdaper;
import com.zenribex.airdiskhdd.event.TaskEvent;
import com.zenribex.airdiskhdd.model.TaskList;
import com.zenribex.airdiskhdd.model.TaskType;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.view.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownLoadTaskFragment extends Fragment {

    /**
     * Created here for the first start; stopTimer nulls it and startTimer builds a new one,
     * because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer timer = new Timer();
    private ViewGroup mLoadingView;
    private ListView listView;
    private LinearLayout bottom;
    private TextView mEmptyText;
    private LinearLayout mEmptyLayout;
    /**
     * Static, so it holds the button of the most recently created view; onDestroy sets it back to
     * null.
     */
    public static Button btnDeleteTask;


    public DownLoadTaskListAdaper adaper;

    /**
     * Key under which newInstance stores the title in the fragment arguments.
     */
    private static final String KEY = "title";
    /**
     * A copy of the list's layout params, taken in onCreateView; setMargin and closeMargin change
     * its bottom margin and apply it again.
     */
    private FrameLayout.LayoutParams lp;
    /**
     * A new dialog is built for each batch request and dismissed when that request answers or
     * fails.
     */
    Dialog progressDialog;

    /**
     * Task ids in the order they were first seen; entries are only ever appended, so rows keep
     * their place between polls.
     */
    private List<String> sort = new ArrayList<>();
    /**
     * The most recent non-empty poll result, replaced on each such response.
     */
    private List<TaskList> data = new ArrayList<>();
    /**
     * Scratch list used to build one section at a time; it is cleared after each section is copied
     * into a TaskType.
     */
    private List<TaskList> sortedData = new ArrayList<>();

    /**
     * Always two sections after a non-empty poll; the adapter shows them, and the select-all and
     * clear-all loops set the selection flags of their task items.
     */
    private List<TaskType> sortedDataWithTitle = new ArrayList<>();
    /**
     * Used as a flag rather than a count: 1 when either section has a task, otherwise 0.
     */
    private int countAllTask;
    private int countFailTask;


    /**
     * The first non-empty response goes through recordSort; every later one goes through sortBy.
     */
    private boolean isFirst = true;
    /**
     * True between startTimer and stopTimer; a non-empty response pushes data to the adapter only
     * while it is true.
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
        // Asks for confirmation first; only the right button sends the request.
        btnDeleteTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog builder = new MessageDialog(getActivity());
                builder.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
                builder.setMessage(getString(R.string.DM_Netdisk_Task_Multiselect_Delete_Dlog_Tips));
                // The left button's handler is empty, so the selection stays as it is.
                builder.setLeftBtn(getString(R.string.DM_Verysync_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });
                builder.setRightBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // operateMultiTask reads task_ids synchronously before the event is
                        // posted, while its network call runs later on an io thread, so the event
                        // fires before the server answers.
                        operateMultiTask();
                        EventBus.getDefault().post(new TaskEvent("download"));
                    }
                });
                builder.show();


            }
        });
        adaper = new DownLoadTaskListAdaper(getActivity());
        listView.setAdapter(adaper);
        // The fragment starts outside edit mode, so taps do nothing until the flag is turned on.
        adaper.isEditModeDown = false;

        lp = new FrameLayout.LayoutParams(listView.getLayoutParams());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // View type 0 rows are ignored; only type 1 rows are treated as tasks.
                int type = adaper.getItemViewType(position);
                switch (type) {
                    case 0:
                        break;
                    case 1:
                        TaskList downLoadTaskContent = (TaskList) adaper.getItem(position);
                        // Outside edit mode a tap on a task returns without changing anything.
                        if (adaper.isEditModeDown) {

                            downLoadTaskContent.setSelected(!downLoadTaskContent.isSelected());
                            // Updates the row's checkbox view in place, so the adapter data does
                            // not have to be set again.
                            view.findViewById(R.id.cb_file).setSelected(downLoadTaskContent.isSelected());

                        } else {
                            return;
                        }
                        if (downLoadTaskContent.isSelected()) {
                            // Long.parseLong throws NumberFormatException if a task id is not
                            // numeric.
                            adaper.task_ids.add(Long.parseLong(downLoadTaskContent.getTask_id()));
                        } else {
                            // A primitive long cannot narrow to an int index, so it is boxed and
                            // the call removes the id by value, not by position.
                            adaper.task_ids.remove(Long.parseLong(downLoadTaskContent.getTask_id()));
                        }

                        // The button is enabled only while at least one id is selected.
                        if (adaper.task_ids.size() == 0) {
                            btnDeleteTask.setEnabled(false);
                        } else {
                            btnDeleteTask.setEnabled(true);
                        }
                        // The title shows the prefix followed by the selection size, for example
                        // 已选3 for three selected tasks.
                        TaskListActivity.tvTitle.setText("已选" + adaper.task_ids.size());
                        return;
                }

            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int type = adaper.getItemViewType(position);
                switch (type) {
                    case 0:
                        break;
                    case 1:
                        // A long press on a task outside edit mode asks, through the event, for
                        // edit mode to be opened; header rows and presses already in edit mode
                        // post nothing.
                        if (!adaper.isEditModeDown) {
                            EventBus.getDefault().post(new TaskEvent("openDownloadEditMode"));
                        }
                        break;
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        return view;
    }

    private void showProgessDialog() {

        progressDialog = new Dialog(getActivity());
        progressDialog.setContentView(R.layout.dialog_task_prograss);
        // The dialog cannot be cancelled by the user. It closes when the batch request answers or fails.
        progressDialog.setCancelable(false);
        Window dialogWindow = progressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sizes are in pixels: a 600 by 600 window at 0.9 alpha.
        lp.width = 600;
        lp.height = 600;
        lp.alpha = 0.9f; // 透明度
        dialogWindow.setAttributes(lp);
        progressDialog.show();
    }

    /**
     * Shows the bottom bar and gives the list a 150-pixel bottom margin so the bar does not cover
     * the last rows; closeMargin undoes both.
     */
    public void setMargin() {
        bottom.setVisibility(View.VISIBLE);
        lp.setMargins(0, 0, 0, 150);
        listView.setLayoutParams(lp);
    }

    public void closeMargin() {
        bottom.setVisibility(View.GONE);
        lp.setMargins(0, 0, 0, 0);
        listView.setLayoutParams(lp);
    }

    /**
     * Stores the title in the arguments bundle under KEY.
     */
    public static DownLoadTaskFragment newInstance(String title) {
        DownLoadTaskFragment f = new DownLoadTaskFragment();

        Bundle b = new Bundle();
        b.putString(KEY, title);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stopping first ensures that resuming twice never leaves two timers polling.
        stopTimer();
        startTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling ends here; any response already in flight still reaches getList's subscriber.
        stopTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        btnDeleteTask = null;
    }

    public void selectAllTaskId() {
        // Rebuilds the selection from scratch, so no id is added twice.
        adaper.task_ids.clear();
        for (int i = 0; i < sortedDataWithTitle.size(); i++) {
            // j starts at 1, skipping the first item of each section, and the rest are cast to
            // TaskList; for sections of sizes 3 and 2, that selects items 1 and 2 of the first and
            // item 1 of the second, which is three ids.
            for (int j = 1; j < sortedDataWithTitle.get(i).size(); j++) {
                ((TaskList) sortedDataWithTitle.get(i).getItem(j)).setSelected(true);
                adaper.task_ids.add(Long.parseLong(((TaskList) sortedDataWithTitle.get(i).getItem(j)).getTask_id()));
            }
        }
        adaper.setData(sortedDataWithTitle);
        TaskListActivity.tvTitle.setText("已选" + adaper.task_ids.size());
        // The button is enabled whatever number of ids was collected.
        btnDeleteTask.setEnabled(true);
    }


    public void clearAllTaskId() {
        // Empties task_ids and clears every item's flag, then resets the adapter so the rows
        // redraw unchecked.
        adaper.task_ids.clear();
        for (int i = 0; i < sortedDataWithTitle.size(); i++) {
            for (int j = 1; j < sortedDataWithTitle.get(i).size(); j++) {
                ((TaskList) sortedDataWithTitle.get(i).getItem(j)).setSelected(false);
            }
        }
        adaper.setData(sortedDataWithTitle);
    }


    /**
     * run() executes on the Timer's own thread; getList then does its network work on an io thread
     * and hands the result to the main thread.
     */
    public void startTimer() {

        // stopTimer leaves the field null, so it has to be rebuilt here.
        if (timer == null) {
            timer = new Timer();
        }
        isStarting = true;
        //initial delay:0ms,period:2500ms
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
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // A synchronous GET with the token, type=2 and the device id, run on the io thread
                // chosen by subscribeOn.
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=progress&clienttype=111&channel=airdisk&access_token=" + OkHttpUtils.access_token + "&type=2&device_id=" + OkHttpUtils.device_id);
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the loading view is hidden and the current list stays as it is.
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onNext(String s) {



                mLoadingView.setVisibility(View.GONE);
                JSONObject responseData = JSON.parseObject(s);

                JSONArray jsonArray = responseData.getJSONArray("list");

                // A non-empty list replaces data and rebuilds both sections.
                if (jsonArray.size() > 0) {
                    mEmptyLayout.setVisibility(View.GONE);
                    data = JSONObject.parseArray(jsonArray.toJSONString(), TaskList.class);
                    if (isFirst) {
                        recordSort();
                        isFirst = false;
                    } else {
                        sortBy();
                    }

                    if (isStarting)
                        adaper.setData(sortedDataWithTitle);
                } else {
                    // An empty list clears the sections and the adapter, resets the flag to 0 and
                    // shows the empty text.
                    countAllTask = 0;
                    sortedDataWithTitle.clear();
                    adaper.setData(sortedDataWithTitle);
                    mEmptyText.setText(getString(R.string.DM_Netdisk_Task_Upload_Blank));
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
                // Posted after every response, for example as download1 when any task was grouped
                // and download0 otherwise.
                EventBus.getDefault().post(new TaskEvent("download" + countAllTask));

            }
        });

    }

    /**
     * Number of status 6 tasks found by the last grouping.
     */
    public int getCountFailTask() {
        return countFailTask;
    }

    /**
     * Returns the 0 or 1 flag, not a number of tasks.
     */
    public int getCountAllTask() {
        return countAllTask;
    }

    /**
     * Scans data once per status, in the order 3, 1, 4, 6, to build the first section, then once
     * more for 5 to build the second, and appends each matched id to sort. For example, with A:5,
     * B:1 and C:3, the first section is C then B, titled with (2), the second holds A, and sort
     * becomes C, B, A. Ids with other statuses are left for sortBy to append later.
     */
    private void recordSort() {
        sortedData.clear();
        sortedDataWithTitle.clear();

        for (int i = 0; i < data.size(); i++) {
            if ("3".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getTask_id());
            }
        }
        for (int i = 0; i < data.size(); i++) {
            if ("1".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getTask_id());
            }
        }
        for (int i = 0; i < data.size(); i++) {
            if ("4".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getTask_id());
            }
        }
        countFailTask = 0;
        for (int i = 0; i < data.size(); i++) {
            if ("6".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getTask_id());
                countFailTask++;
            }
        }
        countAllTask = 0;
        // The title ends with the section size in brackets, for example (4) for four tasks.
        TaskType task = new TaskType(getString(R.string.DM_Netdisk_Task_Transfer_Downloading) + "(" + sortedData.size() + ")");

        for (int i = 0; i < sortedData.size(); i++) {
            task.addItem(sortedData.get(i));
            // Assigned rather than incremented, so the value stays 1 however many tasks there are.
            countAllTask = 1;
        }
        sortedDataWithTitle.add(task);

        // Emptied so the same list can collect the status 5 tasks.
        sortedData.clear();


        for (int i = 0; i < data.size(); i++) {
            if ("5".equals(data.get(i).getStatus())) {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getTask_id());
            }
        }
        TaskType task2 = new TaskType(getString(R.string.DM_Netdisk_Task_Transfer_Compelete) + "(" + sortedData.size() + ")");

        for (int i = 0; i < sortedData.size(); i++) {
            task2.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        sortedDataWithTitle.add(task2);
        sortedData.clear();

    }

    /**
     * Keeps rows in the order recorded by recordSort so they do not jump between polls. Recorded
     * ids are grouped by their current status, with 3, 1, 4 and 6 going to the first group and 5
     * to the second, each in recorded order. Ids not yet recorded are first appended to sort.
     */
    private void sortBy() {
        sortedData.clear();
        sortedDataWithTitle.clear();
        // New ids go to the end of sort, so they appear after the known tasks within their group.
        for (int i = 0; i < data.size(); i++) {
            if (!sort.contains(data.get(i).getTask_id())) {
                sort.add(data.get(i).getTask_id());
            }
        }
        // For each recorded id in order, finds the matching task in data; ids that have dropped
        // out of data are skipped. For example, with sort C, B, A and now A:1, B:1, C:5, the first
        // section is B then A and the second is C.
        for (int i = 0; i < sort.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (sort.get(i).equals(data.get(j).getTask_id())) {
                    if ("3".equals(data.get(j).getStatus())) {
                        sortedData.add(data.get(j));
                    }
                }
            }
        }


        for (int i = 0; i < sort.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (sort.get(i).equals(data.get(j).getTask_id())) {
                    if ("1".equals(data.get(j).getStatus())) {
                        sortedData.add(data.get(j));
                    }
                }
            }
        }
        for (int i = 0; i < sort.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (sort.get(i).equals(data.get(j).getTask_id())) {
                    if ("4".equals(data.get(j).getStatus())) {
                        sortedData.add(data.get(j));
                    }
                }
            }
        }
        // Reset before counting, so the value reflects only this poll.
        countFailTask = 0;
        for (int i = 0; i < sort.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (sort.get(i).equals(data.get(j).getTask_id())) {
                    if ("6".equals(data.get(j).getStatus())) {
                        sortedData.add(data.get(j));
                        countFailTask++;
                    }
                }
            }
        }
        // Stays 0 unless one of the two sections gets a task.
        countAllTask = 0;
        TaskType task = new TaskType(getString(R.string.DM_Netdisk_Task_Transfer_Downloading) + "(" + sortedData.size() + ")");

        for (int i = 0; i < sortedData.size(); i++) {
            task.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        sortedDataWithTitle.add(task);
        sortedData.clear();


        for (int i = 0; i < sort.size(); i++) {
            for (int j = 0; j < data.size(); j++) {
                if (sort.get(i).equals(data.get(j).getTask_id())) {
                    if ("5".equals(data.get(j).getStatus())) {
                        sortedData.add(data.get(j));
                    }

                }
            }
        }

        TaskType task2 = new TaskType(getString(R.string.DM_Netdisk_Task_Transfer_Compelete) + "(" + sortedData.size() + ")");

        for (int i = 0; i < sortedData.size(); i++) {
            task2.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        sortedDataWithTitle.add(task2);
        sortedData.clear();

    }

    private void operateMultiTask() {
        // The dialog blocks the screen until the batch request answers or fails.
        showProgessDialog();

        final Map<String, String> formParams = new HashMap<>();
        formParams.put("access_token", OkHttpUtils.access_token);
        formParams.put("clienttype", OkHttpUtils.clienttype);
        formParams.put("channel", OkHttpUtils.channel);
        formParams.put("device_id", OkHttpUtils.device_id);
        formParams.put("type", "2");
        formParams.put("action", "1");
        // Serialises the selected ids as a JSON array string, for example [12,34] for ids 12 and
        // 34.
        formParams.put("task_ids", JSONArray.parseArray(JSON.toJSONString(adaper.task_ids)).toJSONString());
        // Cleared as soon as the ids are copied into the form, so later taps start from an empty
        // selection; the items' selected flags are not reset here.
        adaper.task_ids.clear();


        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // A synchronous form POST to the batch endpoint, run on an io thread.
                String responseStr = OkHttpUtils.postSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=batch", formParams);
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure closes the dialog without showing a message.
                progressDialog.dismiss();
            }

            @Override
            public void onNext(String s) {
                progressDialog.dismiss();
                // The toast shows for any response; the response body is not read.
                Toast.makeText(getContext(), getString(R.string.DM_Netdisk_Task_Multiselect_Delete_OK), Toast.LENGTH_SHORT).show();

            }

        });

    }

}
