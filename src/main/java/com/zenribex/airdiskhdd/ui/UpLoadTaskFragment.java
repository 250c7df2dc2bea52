/*
 * Shows a polled list of upload tasks fetched from a REST endpoint, split into an in-progress
 * section and a completed section, and lets the user multi-select tasks and send them in one batch
 * request. While the fragment is resumed, a Timer calls getList every 2.5 seconds. Each request
 * runs on an io thread and its result is handled on the main thread, where recordSort (first
 * non-empty response) or sortBy (later ones) rebuilds sortedDataWithTitle for the adapter. The
 * sort list of task ids outlives each poll so rows keep a stable order. Selection lives in the
 * adapter's static task_ids and isEditModeUp, which item clicks, selectAllTaskId, clearAllTaskId
 * and operateMultiTask read and change, and counts and mode changes go out as EventBus TaskEvents.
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
import com.zenribex.airdiskhdd.adapter.UpLoadTaskListAdaper;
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

public class UpLoadTaskFragment extends Fragment
{

    /**
     * Created anew by each showProgessDialog call and dismissed by whichever callback of the batch
     * request fires.
     */
    Dialog progressDialog;
    private static final String KEY = "title";
    private LinearLayout mEmptyLayout;
    private TextView mEmptyText;
    /**
     * Set to null by stopTimer, because a cancelled Timer cannot schedule again; startTimer makes
     * a fresh one in that case.
     */
    private Timer timer = new Timer();
    /**
     * Grows only: ids are appended by recordSort and by sortBy for unseen tasks and never removed,
     * so ids of tasks the server no longer returns stay here but match nothing.
     */
    private List<String> sort = new ArrayList<>();//存放task_id
    /**
     * Replaced by the parsed "list" array on each non-empty response; recordSort and sortBy read
     * it.
     */
    private List<TaskList> data = new ArrayList<>();
    /**
     * Scratch list reused per section: filled, copied into a TaskType, then cleared.
     */
    private List<TaskList> sortedData = new ArrayList<>();//存储有序的TaskList(部分内容)
    /**
     * Always two groups after a rebuild, in-progress first and completed second; this is what the
     * adapter and the select-all loops walk.
     */
    private List<TaskType> sortedDataWithTitle = new ArrayList<>();
    private ListView listView;
    private ViewGroup mLoadingView;
    private LinearLayout bottom;
    /**
     * True until the first non-empty response, which goes to recordSort; every later one goes to
     * sortBy.
     */
    private boolean isFirst = true;
    public UpLoadTaskListAdaper adaper;
    /**
     * Ends as 1 if either section has any task, else 0; it is sent in the "upload" + count event.
     */
    private int countAllTask;
    private int countFailTask;
    /**
     * Static so other classes can reach the button; it is enabled only while task_ids is
     * non-empty.
     */
    public static Button btnDeleteTask;
    /**
     * Copy of the list's layout params taken once in onCreateView; setMargin and closeMargin
     * change its bottom margin and reapply it.
     */
    private FrameLayout.LayoutParams lp;
    /**
     * Cleared by stopTimer so that a response arriving after the fragment stopped updates the
     * lists but is not pushed to the adapter.
     */
    private boolean isStarting=true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_task, container, false);
        mLoadingView = (ViewGroup) view.findViewById(R.id.loading);
        listView = (ListView) view.findViewById(R.id.list);
        bottom = (LinearLayout) view.findViewById(R.id.bottom);
        mEmptyText = (TextView) view.findViewById(R.id.emptyTextView);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.emptyRl);
        btnDeleteTask = (Button) view.findViewById(R.id.btn_delect_baidu);
        // Asks for confirmation first; only the right button sends the batch request, and the left
        // button does nothing, which leaves the selection intact.
        btnDeleteTask.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MessageDialog builder = new MessageDialog(getActivity());
                builder.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
                builder.setMessage(getString(R.string.DM_Netdisk_Task_Multiselect_Delete_Dlog_Tips));
                builder.setLeftBtn(getString(R.string.DM_Verysync_Notset_Tip_Cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                builder.setRightBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // operateMultiTask copies and then clears task_ids before the event below
                        // is posted, so listeners see an empty selection.
                        operateMultiTask();
                        EventBus.getDefault().post(new TaskEvent("upload"));
                    }
                });
                builder.show();
            }
        });

        adaper = new UpLoadTaskListAdaper(getActivity());
        listView.setAdapter(adaper);

        lp = new FrameLayout.LayoutParams(
                listView.getLayoutParams());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only view type 1 rows are TaskList items; other row types, such as section
                // headers, are ignored.
                switch (adaper.getItemViewType(position))
                {
                    case 1:
                        TaskList data = (TaskList) adaper.getItem(position);
                        // Outside edit mode a tap does nothing; the selection bookkeeping runs
                        // only while isEditModeUp is set.
                        if (UpLoadTaskListAdaper.isEditModeUp)
                        {
                            data.setSelected(!data.isSelected());

                            // Updates the visible checkbox right away instead of waiting for the
                            // next adapter refresh.
                            view.findViewById(R.id.cb_file).setSelected(data.isSelected());
                            //统计已选item
                            if (data.isSelected())
                                UpLoadTaskListAdaper.task_ids.add(Long.parseLong(data.getTask_id()));
                            else
                                UpLoadTaskListAdaper.task_ids.remove(Long.valueOf(Long.parseLong(data.getTask_id())));
                            if (UpLoadTaskListAdaper.task_ids.size() == 0)
                                btnDeleteTask.setEnabled(false);
                            else
                                btnDeleteTask.setEnabled(true);
                            // The title shows the selected count, for example three ticked rows
                            // give "已选3".
                            TaskListActivity.tvTitle.setText("已选" + UpLoadTaskListAdaper.task_ids.size());
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                switch (adaper.getItemViewType(position))
                {
                    case 1:
                        // A long press only opens edit mode through an event; the listener
                        // elsewhere sets the mode. Returning false leaves the press unconsumed.
                        if (!UpLoadTaskListAdaper.isEditModeUp)
                            EventBus.getDefault().post(new TaskEvent("openUploadEditMode"));
                        break;
                    default:
                        break;

                }

                return false;
            }
        });

        return view;
    }

    //显示进度对话框
    private void showProgessDialog()
    {
        progressDialog = new Dialog(getActivity());
        progressDialog.setContentView(R.layout.dialog_task_prograss);
        // Not cancelable, so the dialog stays up until the batch request answers or fails.
        progressDialog.setCancelable(false);
        Window dialogWindow = progressDialog.getWindow();//得到dialog的窗体
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Window size is in pixels, 600 by 600, with 0.9 opacity.
        lp.width = 600;
        lp.height = 600;
        lp.alpha = 0.9f;//透明度
        dialogWindow.setAttributes(lp);
        progressDialog.show();
    }

    //设置margin
    public void setMargin()
    {
        bottom.setVisibility(View.VISIBLE);
        // The 150 px bottom margin keeps the last rows from being hidden under the bottom bar
        // shown above.
        lp.setMargins(0, 0, 0, 150);
        listView.setLayoutParams(lp);
    }

    //取消margin
    public void closeMargin()
    {
        bottom.setVisibility(View.GONE);
        lp.setMargins(0, 0, 0, 0);
        listView.setLayoutParams(lp);
    }


    public static UpLoadTaskFragment newInstance(String title)
    {
        UpLoadTaskFragment fragment = new UpLoadTaskFragment();
        Bundle bundle = new Bundle();
        // The title travels in the arguments Bundle under KEY, so it survives the fragment being
        // recreated.
        bundle.putString(KEY, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Stopping first ensures a repeated resume never leaves two polling tasks running on one
        // timer.
        stopTimer();
        startTimer();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Polling stops whenever the fragment is no longer visible and restarts in onResume.
        stopTimer();
    }

    //全选item
    public void selectAllTaskId()
    {
        // Rebuilds the selection from scratch, so ids already in task_ids are not added twice.
        UpLoadTaskListAdaper.task_ids.clear();
        for (int i = 0; i < sortedDataWithTitle.size(); i++)
        {
            // Starts at index 1, skipping item 0 of each group, which this code does not treat as
            // a TaskList. With sections of 2 and 1 tasks, task_ids ends with 3 ids.
            for (int t = 1; t < sortedDataWithTitle.get(i).size(); t++)
            {
                ((TaskList) sortedDataWithTitle.get(i).getItem(t)).setSelected(true);
                UpLoadTaskListAdaper.task_ids.add(Long.parseLong(((TaskList) sortedDataWithTitle.get(i).getItem(t)).getTask_id()));
            }
        }
        adaper.setData(sortedDataWithTitle);
        TaskListActivity.tvTitle.setText("已选" + UpLoadTaskListAdaper.task_ids.size());
        // Enabled even when both sections are empty and task_ids has no ids.
        btnDeleteTask.setEnabled(true);
    }

    //取消全选
    public void clearAllTaskId()
    {
        // Unlike selectAllTaskId, this leaves the title text and the delete button state
        // unchanged.
        UpLoadTaskListAdaper.task_ids.clear();
        for (int i = 0; i < sortedDataWithTitle.size(); i++)
        {
            for (int t = 1; t < sortedDataWithTitle.get(i).size(); t++)
            {
                ((TaskList) sortedDataWithTitle.get(i).getItem(t)).setSelected(false);

            }
        }

        adaper.setData(sortedDataWithTitle);
    }

    //定时器获取list
    public void startTimer()
    {

        // Needed after stopTimer, which nulls the field.
        if (timer == null)
        {
            timer = new Timer();
        }
        isStarting=true;
        // Runs at once and then every 2500 ms on the timer's background thread; getList moves the
        // network call to an io thread itself.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                getList();
            }
        }, 0, 2500);
    }

    //停止定时器
    public void stopTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;

        }
        isStarting=false;
    }

    //获取list
    private void getList()
    {
        Observable.create(new Observable.OnSubscribe<String>()
        {
            @Override
            public void call(Subscriber<? super String> subscriber)
            {
                // A GET with type=1 and the token and device id taken from shared static fields of
                // OkHttpUtils.
                String urlParams = "/rest/2.0/xpan/nas?method=progress&clienttype=111&channel=airdisk&access_token=" + OkHttpUtils.access_token + "&device_id=" + OkHttpUtils.device_id + "&type=1";
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + urlParams);
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // A failed request only hides the spinner; the previous list stays on
                        // screen and the next tick retries.
                        mLoadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(String s)
                    {
                        mLoadingView.setVisibility(View.GONE);
                        JSONObject jsonObject = JSON.parseObject(s);
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        // A non-empty list rebuilds both sections; an empty one clears them and
                        // shows the empty message.
                        if (jsonArray.size() > 0)
                        {
                            mEmptyLayout.setVisibility(View.GONE);
                            data = JSONObject.parseArray(jsonArray.toJSONString(), TaskList.class);
                            if (isFirst)
                            {
                                recordSort();
                                isFirst = false;
                            } else
                                sortBy();
                            // While stopped, the lists are still rebuilt but the adapter keeps its
                            // old data until polling resumes.
                            if (isStarting)
                                adaper.setData(sortedDataWithTitle);
                        } else
                        {
                            // The empty branch resets countAllTask but leaves countFailTask and
                            // the recorded sort order unchanged.
                            countAllTask = 0;
                            sortedDataWithTitle.clear();
                            adaper.setData(sortedDataWithTitle);
                            mEmptyText.setText(getString(R.string.DM_Netdisk_Task_Download_Blank));
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                        // Posted for both branches, for example "upload1" when any task exists and
                        // "upload0" when the list is empty.
                        EventBus.getDefault().post(new TaskEvent("upload" + countAllTask));
                    }
                });
    }

    public int getCountFailTask()
    {
        return countFailTask;
    }

    public int getCountAllTask()
    {
        return countAllTask;
    }

    /**
     * Builds the initial order from the first response: statuses "3", "1", "4" and "6" fill the
     * in-progress section in that order, then "5" fills the completed section. Tasks with any
     * other status are neither shown nor recorded here, but sortBy appends their ids later.
     */
    private void recordSort()
    {
        sortedData.clear();
        sortedDataWithTitle.clear();
        for (int i = 0; i < data.size(); i++)
        {
            if ("3".equals(data.get(i).getStatus()))
            {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getTask_id());
            }
        }

        for (int i = 0; i < data.size(); i++)
        {
            if ("1".equals(data.get(i).getStatus()))
            {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getTask_id());
            }
        }

        for (int i = 0; i < data.size(); i++)
        {
            if ("4".equals(data.get(i).getStatus()))
            {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getTask_id());
            }
        }

        // Only status "6" tasks are counted as failures, reported through getCountFailTask.
        countFailTask = 0;
        for (int i = 0; i < data.size(); i++)
        {
            if ("6".equals(data.get(i).getStatus()))
            {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getTask_id());
                countFailTask++;
            }
        }


        countAllTask = 0;
        // The header shows the section size, for example 4 tasks give the uploading label followed
        // by "(4)". A section with no tasks still gets its header.
        TaskType task = new TaskType(getString(R.string.DM_Netdisk_Task_Transfer_Uploading) + "(" + sortedData.size() + ")");
        for (int i = 0; i < sortedData.size(); i++)
        {
            task.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        sortedDataWithTitle.add(task);
        // Cleared so the completed section below starts from an empty list.
        sortedData.clear();

        for (int i = 0; i < data.size(); i++)
        {
            if ("5".equals(data.get(i).getStatus()))
            {
                sortedData.add(data.get(i));
                sort.add(data.get(i).getTask_id());
            }
        }
        task = new TaskType(getString(R.string.DM_Netdisk_Task_Transfer_Compelete) + "(" + sortedData.size() + ")");
        for (int i = 0; i < sortedData.size(); i++)
        {
            task.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        sortedDataWithTitle.add(task);
        sortedData.clear();

    }

    /**
     * Shows task ids in the order recorded in sort, grouped by each task's current status. A task
     * whose status changes moves between sections but keeps its relative place. A task id first
     * seen in a later response is first appended to sort.
     */
    private void sortBy()
    {
        sortedData.clear();
        sortedDataWithTitle.clear();
        // Ids not in sort are appended at the end, so new tasks show after all known ones within
        // their section.
        for (int i = 0; i < data.size(); i++)
        {
            if (!sort.contains(data.get(i).getTask_id()))
            {
                sort.add(data.get(i).getTask_id());
            }
        }
        // For each status the outer loop walks sort and the inner loop data, so rows follow sort
        // order. Example: first response A(1), B(3), C(5) gives sort [B, A, C]. A later response
        // A(5), B(3), C(5), D(1) appends D, giving in-progress [B, D] and completed [A, C].
        for (int i = 0; i < sort.size(); i++)
        {
            for (int j = 0; j < data.size(); j++)
            {
                if (sort.get(i).equals(data.get(j).getTask_id()) && "3".equals(data.get(j).getStatus()))
                {
                    sortedData.add(data.get(j));
                }
            }
        }
        for (int i = 0; i < sort.size(); i++)
        {
            for (int j = 0; j < data.size(); j++)
            {
                if (sort.get(i).equals(data.get(j).getTask_id()) && "1".equals(data.get(j).getStatus()))
                {
                    sortedData.add(data.get(j));
                }
            }
        }

        for (int i = 0; i < sort.size(); i++)
        {
            for (int j = 0; j < data.size(); j++)
            {
                if (sort.get(i).equals(data.get(j).getTask_id()) && "4".equals(data.get(j).getStatus()))
                {
                    sortedData.add(data.get(j));
                }
            }
        }

        // Recomputed from scratch on each poll so the count tracks the current response.
        countFailTask = 0;
        for (int i = 0; i < sort.size(); i++)
        {
            for (int j = 0; j < data.size(); j++)
            {
                if (sort.get(i).equals(data.get(j).getTask_id()) && "6".equals(data.get(j).getStatus()))
                {
                    sortedData.add(data.get(j));
                    countFailTask++;
                }
            }
        }

        // Same grouping and headers as recordSort, so both paths give the adapter the same
        // two-section shape.
        countAllTask = 0;
        TaskType task = new TaskType(getString(R.string.DM_Netdisk_Task_Transfer_Uploading) + "(" + sortedData.size() + ")");
        for (int i = 0; i < sortedData.size(); i++)
        {
            task.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        sortedDataWithTitle.add(task);
        sortedData.clear();

        for (int i = 0; i < sort.size(); i++)
        {
            for (int j = 0; j < data.size(); j++)
            {
                if (sort.get(i).equals(data.get(j).getTask_id()) && "5".equals(data.get(j).getStatus()))
                {
                    sortedData.add(data.get(j));
                }
            }
        }

        task = new TaskType(getString(R.string.DM_Netdisk_Task_Transfer_Compelete) + "(" + sortedData.size() + ")");
        for (int i = 0; i < sortedData.size(); i++)
        {
            task.addItem(sortedData.get(i));
            countAllTask = 1;
        }
        sortedDataWithTitle.add(task);
        sortedData.clear();

    }

    /**
     * Sends the selected task ids to the batch method with type "1" and action "1", showing a
     * blocking progress dialog until the request returns or fails.
     */
    private void operateMultiTask()
    {
        showProgessDialog();
        Map<String, String> formParams = new HashMap<>();
        formParams.put("access_token", OkHttpUtils.access_token);
        formParams.put("clienttype", OkHttpUtils.clienttype);
        formParams.put("channel", OkHttpUtils.channel);
        formParams.put("device_id", OkHttpUtils.device_id);
        formParams.put("type", "1");
        formParams.put("action", "1");
        // Serializes the ids to a JSON array string such as [101,102], the form sent in the
        // task_ids field.
        formParams.put("task_ids", JSONArray.parseArray(JSON.toJSONString(UpLoadTaskListAdaper.task_ids)).toJSONString());
        // Cleared before the request is sent; formParams already holds the serialized copy, so a
        // failure leaves no selection to retry with.
        UpLoadTaskListAdaper.task_ids.clear();
        Observable.create(new Observable.OnSubscribe<String>()
        {
            @Override
            public void call(Subscriber<? super String> subscriber)
            {
                String urlParams = "/rest/2.0/xpan/nas?method=batch";
                String responseStr = OkHttpUtils.postSync(OkHttpUtils.url + urlParams, formParams);
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>()
                {

                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Dismissing on failure as well keeps the non-cancelable dialog from
                        // blocking the screen.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNext(String s)
                    {
                        progressDialog.dismiss();
                        // The success toast is shown for any response body; its content is not
                        // checked.
                        Toast.makeText(getContext(), getString(R.string.DM_Netdisk_Task_Multiselect_Delete_OK), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
