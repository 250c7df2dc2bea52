/*
 * Hosts a two-page task list (download first, upload second) and keeps the title bar, a bottom
 * menu and an edit mode in step with the two fragments. Edit mode is entered from the menu or from
 * TaskEvent messages, and left by back, the title bar back button or another TaskEvent. Entering
 * stops the page fragment's timer and sets its adapter's static flag; leaving clears the
 * selections and the flag and restarts the timer. The current page is found by comparing the
 * current fragment's "title" argument with the localized tab titles. On start the activity queries
 * the VIP type and then the trial status, which drive a banner whose button either starts a timed
 * trial or opens OpenBaiduVipActivity, depending on its current label.
 */
package com.zenribex.airdiskhdd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.DownLoadTaskListAdaper2;
import com.zenribex.airdiskhdd.adapter.UpLoadTaskListAdaper2;
import com.zenribex.airdiskhdd.event.FinishEvent;
import com.zenribex.airdiskhdd.event.TaskEvent;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.airdiskhdd.view.NoScrollViewPager;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMBaiduTask;
import com.zenribex.dmsdk.model.DMBaiduTaskList;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnClickListener so the menu items, banner buttons, select-all text and overlay all go
 * through one onClick switch keyed on view id.
 */
public class TaskListActivity2 extends SupportActivity implements View.OnClickListener {

    @BindView(R.id.titlebar_left)
    ImageView titlebarLeft;
    @BindView(R.id.layout_back)
    FrameLayout layoutBack;
    /**
     * Static so other classes can set the title without holding this activity; onDestroy clears it
     * only while it still points at this instance's view.
     */
    public static TextView tvTitle;
    private TabLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    private ImageView manageImage;
    private FrameLayout back;
    private RelativeLayout manageLayout;
    private ImageView titlebar_left;
    /**
     * The order fixes page indexes: 0 is dfragment and 1 is ufragment, which onPageSelected relies
     * on.
     */
    private List<Fragment> fragments = new ArrayList<>();
    FragmentPagerAdapter mAdapter;
    UpLoadTaskFragment2 ufragment;
    DownLoadTaskFragment2 dfragment;
    Dialog progressDialog;
    View contentView;
    private View view;
    PopupWindow popupWindow;
    private TextView tvAll;
    WeakHandler myHandler;

    private TextView tvCloseRl;
    public TextView tvOpenBaiduVip;
    public TextView tvBaiduMessage;

    private RelativeLayout rlBaiduVip;

    int could_experience; //是否有试用资格，1-有，0-无
    /**
     * Decremented by speed() before its request, and read by WeakHandler to pick the label shown
     * when the trial ends.
     */
    int freq_cnt; //试用次数
    /**
     * Held in seconds: speed() multiplies it by 1000 to get the handler delay in milliseconds.
     */
    int duration; //试用时长

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_list;
    }

    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {

        // Stored in the static field, so it outlives this activity until onDestroy releases it.
        tvTitle = (TextView) findViewById(R.id.titlebar_title);
        tvTitle.setText(getString(R.string.DM_Netdisk_Task_List_Title));
        back = (FrameLayout) findViewById(R.id.layout_back);
        titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        // ViewPager raises limits below 1 to 1, which with two pages keeps both fragments
        // attached.
        mViewPager.setOffscreenPageLimit(0);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Full-screen overlay shown while the bottom menu is open. Its clicks reach onClick, where
        // no case matches, so they are absorbed.
        this.view = findViewById(R.id.occupy_view);
        this.view.setOnClickListener(this);
        findViewById(R.id.layout_normal).setVisibility(View.VISIBLE);
        manageLayout = (RelativeLayout) findViewById(R.id.layout_title_more);
        findViewById(R.id.layout_search).setVisibility(View.GONE);

        rlBaiduVip = (RelativeLayout) findViewById(R.id.rl_open_baidu_vip);
        tvBaiduMessage = (TextView) findViewById(R.id.baidu_vip_message);
        tvOpenBaiduVip = (TextView) findViewById(R.id.baidu_vip_open_ing);
        tvCloseRl = (TextView) findViewById(R.id.baidu_vip_close);
        tvOpenBaiduVip.setOnClickListener(this);
        tvCloseRl.setOnClickListener(this);

        tvAll = (TextView) findViewById(R.id.text_selectall);
        tvAll.setVisibility(View.GONE);
        tvAll.setText(getString(R.string.DM_Control_Select));

        tvAll.setOnClickListener(TaskListActivity2.this);
        contentView = LayoutInflater.from(TaskListActivity2.this).inflate(R.layout.baidu_task_pop_window, null);
        // Built once and reused by every showMoreDialog call; passing false makes it
        // non-focusable.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        manageLayout.setVisibility(View.VISIBLE);
        manageImage = (ImageView) findViewById(R.id.img_more);
        manageImage.setOnClickListener(TaskListActivity2.this);

        // Acts as a close button in edit mode and as back otherwise, following
        // onBackPressedSupport step for step.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paging, tab touches and the title are restored before the branch, so they are
                // reset even when the activity finishes.
                mViewPager.setScroll(true);
                setTabLayoutEnable(true);
                tvTitle.setText(getString(R.string.DM_Netdisk_Task_List_Title));
                // The current page is found from its fragment's "title" argument, and edit mode
                // from that adapter's static flag.
                if ((mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download))) && DownLoadTaskListAdaper2.isEditModeDown) {
                    // The exit order is: drop the selections, restore the back icon, clear the
                    // flag, restart the timer stopped on entry, then undo the edit-mode margin.
                    dfragment.clearAllTaskId();
                    titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
                    DownLoadTaskListAdaper2.isEditModeDown = false;
                    dfragment.startTimer();
                    dfragment.closeMargin();
                    manageLayout.setVisibility(View.VISIBLE);
                    tvAll.setVisibility(View.GONE);
                } else if ((mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals((getString(R.string.DM_Netdisk_Task_Upload)))) && UpLoadTaskListAdaper2.isEditModeUp) {
                    ufragment.clearAllTaskId();
                    titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
                    UpLoadTaskListAdaper2.isEditModeUp = false;
                    ufragment.startTimer();
                    ufragment.closeMargin();
                    manageLayout.setVisibility(View.VISIBLE);
                    tvAll.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) { //下载
                    if (dfragment.getCountAllTask() == 0) {
                        manageImage.setEnabled(false);
                    } else {
                        manageImage.setEnabled(true);
                    }
                } else if (i == 1) { //上传
                    if (ufragment.getCountAllTask() == 0) {
                        manageImage.setEnabled(false);
                    } else {
                        manageImage.setEnabled(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //选项卡标题
        String[] listTitles = {getString(R.string.DM_Netdisk_Task_Download), getString(R.string.DM_Netdisk_Task_Upload)};

        // Page checks elsewhere compare each fragment's "title" argument with these same strings,
        // so tab text and page identity come from one array.
        dfragment = DownLoadTaskFragment2.newInstance(listTitles[0]);
        ufragment = UpLoadTaskFragment2.newInstance(listTitles[1]);

        fragments.add(dfragment);
        fragments.add(ufragment);
        // setupWithViewPager replaces these tabs with ones built from the adapter, which is why
        // the loop below sets the texts again.
        for (int i = 0; i < listTitles.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(listTitles[i]));
        }
        // Serves the two fixed fragment instances by position, with page titles from listTitles.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return listTitles[position];
            }

        };
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < listTitles.length; i++) {
            mTabLayout.getTabAt(i).setText(listTitles[i]);
        }
        // Reads TabLayout.Tab's private mView by reflection to attach a touch listener. Returning
        // true consumes the touch, so while canScroll is false the tabs cannot be tapped to switch
        // pages.
        for (int i = 0; i < listTitles.length; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            Class c = tab.getClass();
            try {
                Field field = c.getDeclaredField("mView");
                field.setAccessible(true);
                final View view = (View) field.get(tab);
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return !canScroll;
                    }
                });
            } catch (NoSuchFieldException e) {
                // If the field is absent or inaccessible, the stack trace is printed and that tab
                // stays tappable during edit mode.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // The weak reference lets a pending trial-end message be delivered without keeping a
        // destroyed activity alive.
        myHandler = new WeakHandler(this);
        // Starts the VIP-type then trial-status chain. EventBus registration comes last, so
        // TaskEvents are handled only once views, fragments and the adapter exist.
        checkBaiduUser();
        EventBus.getDefault().register(this);
    }

    /**
     * Opens a blocking dialog of 600 by 600 pixels at 0.9 alpha that cannot be cancelled, so it
     * stays up until clearTask's subscriber dismisses it on success or error. Each call creates a
     * new Dialog and overwrites the field.
     */
    private void showProgessDialog() {
        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.dialog_task_prograss);
        progressDialog.setCancelable(false);
        Window dialogWindow = progressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = 600;
        lp.height = 600;
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
        progressDialog.show();
    }

    /**
     * A type of "1" selects upload tasks and "2" selects download tasks. A status of "1" collects
     * tasks whose status is "1", "3" or "4", and "3" collects those with status "6". Any other
     * pair yields an empty list, which is still sent. Example: clearTask("2", "3") gathers
     * dfragment's status-"6" tasks and shows the download-fail-cleared toast.
     */
    private void clearTask(final String type, String status) {
        showProgessDialog();
        List<DMBaiduTaskList> taskLists = new ArrayList<>();
        switch (type) {
            case "1": //上传
                if ("1".equals(status)) {
                    for (DMBaiduTaskList dmBaiduTaskList : ufragment.data) {
                        if (dmBaiduTaskList.getStatus().equals("1") || dmBaiduTaskList.getStatus().equals("3") || dmBaiduTaskList.getStatus().equals("4")) {
                            taskLists.add(dmBaiduTaskList);
                        }
                    }
                } else if ("3".equals(status)) {
                    for (DMBaiduTaskList dmBaiduTaskList : ufragment.data) {
                        if (dmBaiduTaskList.getStatus().equals("6")) {
                            taskLists.add(dmBaiduTaskList);
                        }
                    }
                }
                break;
            case "2": //下载
                if ("1".equals(status)) {
                    for (DMBaiduTaskList dmBaiduTaskList : dfragment.data) {
                        if (dmBaiduTaskList.getStatus().equals("1") || dmBaiduTaskList.getStatus().equals("3") || dmBaiduTaskList.getStatus().equals("4")) {
                            taskLists.add(dmBaiduTaskList);
                        }
                    }
                } else if ("3".equals(status)) {
                    for (DMBaiduTaskList dmBaiduTaskList : dfragment.data) {
                        if (dmBaiduTaskList.getStatus().equals("6")) {
                            taskLists.add(dmBaiduTaskList);
                        }
                    }
                }
                break;
        }
        // Parses the type string as the first constructor argument, so "1" becomes 1 and "2"
        // becomes 2. A non-numeric type would throw NumberFormatException here, before any
        // request.
        final DMBaiduTask tasks = new DMBaiduTask(Integer.parseInt(type), 3, taskLists);
        // The SDK call runs on an io thread through subscribeOn, and results arrive on the main
        // thread so the dialog and toasts can be touched.
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DMSdk.getInstance().operateBaiduTask(tasks);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors from the SDK call end up here. The dialog is dismissed first so
                        // the screen is not left blocked.
                        progressDialog.dismiss();
                        Toast.makeText(TaskListActivity2.this, getString(R.string.DM_Upload_To_Baidu_Add_Task_Fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Integer integer) {
                        progressDialog.dismiss();
                        // The integer the SDK returns is not inspected: any emitted value counts
                        // as success. The message comes from type and status alone and stays empty
                        // for any other pair.
                        String msg = "";
                        if (type.equals("1")) {
                            if (status.equals("1")) {
                                msg = getString(R.string.DM_Netdisk_Task_Upload_Clear_OK);
                            } else if (status.equals("3")) {
                                msg = getString(R.string.DM_Netdisk_Task_Upload_Fail_Clear_OK);
                            }
                        } else if (type.equals("2")) {
                            if (status.equals("1")) {
                                msg = getString(R.string.DM_Netdisk_Task_Download_Clear_OK);
                            } else if (status.equals("3")) {
                                msg = getString(R.string.DM_Netdisk_Task_Download_Fail_Clear_OK);
                            }
                        }
                        Toast.makeText(TaskListActivity2.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Read by the tab touch listeners: when false, they swallow every touch.
     */
    boolean canScroll = true;

    private void setTabLayoutEnable(boolean b) {
        if (b) {
            canScroll = true;
        } else {
            canScroll = false;
        }
    }

    /**
     * Back-key hook from the fragmentation library, with the same effect as the title bar back
     * button.
     */
    @Override
    public void onBackPressedSupport() {
        mViewPager.setScroll(true);
        setTabLayoutEnable(true);
        tvTitle.setText(getString(R.string.DM_Netdisk_Task_List_Title));
        if ((mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download))) && DownLoadTaskListAdaper2.isEditModeDown) {
            dfragment.clearAllTaskId();
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
            DownLoadTaskListAdaper2.isEditModeDown = false;
            dfragment.startTimer();
            dfragment.closeMargin();
            manageLayout.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.GONE);
        } else if ((mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals((getString(R.string.DM_Netdisk_Task_Upload)))) && UpLoadTaskListAdaper2.isEditModeUp) {
            ufragment.clearAllTaskId();
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
            UpLoadTaskListAdaper2.isEditModeUp = false;
            ufragment.startTimer();
            ufragment.closeMargin();
            manageLayout.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The manage button stays disabled while the menu is open; the popup's dismiss
            // listener re-enables it.
            case R.id.img_more:
                showMoreDialog();
                manageImage.setEnabled(false);
                break;
            case R.id.baidu_vip_open_ing:
                // The banner button's current label picks the action: the two trial labels run
                // speed(), and the other two open OpenBaiduVipActivity. The labels are set by
                // checkIsorNotSpeed, speed() and WeakHandler.
                if (tvOpenBaiduVip.getText().equals(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon)) || tvOpenBaiduVip.getText().equals(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon3))) {
                    speed();
                } else if (tvOpenBaiduVip.getText().equals(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon2)) || tvOpenBaiduVip.getText().equals(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon4))) {
                    startActivity(new Intent(this, OpenBaiduVipActivity.class));
                }
                break;
            case R.id.baidu_vip_close:
                rlBaiduVip.setVisibility(View.GONE);
                // Stores the close time so isSameDay keeps the banner hidden for the rest of that
                // calendar day.
                SPUtils.put(this, "baidu_vip_close_time", System.currentTimeMillis());
                break;
            case R.id.baidu_task_multiselect:
                // Entering edit mode stops the page's timer, sets the static flag and margin,
                // swaps the back icon for a close icon and shows select-all. The delete button
                // starts disabled.
                if ((mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download)))) {
                    dfragment.stopTimer();
                    DownLoadTaskListAdaper2.isEditModeDown = true;
                    dfragment.setMargin();
                    manageLayout.setVisibility(View.GONE);
                    titlebar_left.setImageResource(R.drawable.sel_upload_close);
                    tvAll.setVisibility(View.VISIBLE);
                    DownLoadTaskFragment2.btnDeleteTask.setEnabled(false);
                } else {
                    ufragment.stopTimer();
                    UpLoadTaskListAdaper2.isEditModeUp = true;
                    ufragment.setMargin();
                    manageLayout.setVisibility(View.GONE);
                    titlebar_left.setImageResource(R.drawable.sel_upload_close);
                    tvAll.setVisibility(View.VISIBLE);
                    UpLoadTaskFragment2.btnDeleteTask.setEnabled(false);
                }
                // Paging and tab touches are locked so edit mode stays on one page until it is
                // left.
                mViewPager.setScroll(false);
                setTabLayoutEnable(false);
                // The selection count starts at zero here, whereas the openDownloadEditMode and
                // openUploadEditMode events start it at one.
                tvTitle.setText("已选0");
                popupWindow.dismiss();
                break;
            case R.id.baidu_task_clear_ing:
                popupWindow.dismiss();
                MessageDialog builder_ing = new MessageDialog(this);
                builder_ing.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
                if ((mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download)))) {
                    builder_ing.setMessage(getString(R.string.DM_Netdisk_Task_Ing_Clear_Download_Dlog_Tips));
                } else {
                    builder_ing.setMessage(getString(R.string.DM_Netdisk_Task_Ing_Clear_Upoad_Dlog_Tips));
                }
                builder_ing.setLeftBtn(getString(R.string.DM_Verysync_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                // Confirming clears status group "1" on the current page: type "2" for download,
                // "1" for upload.
                builder_ing.setRightBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if ((mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download)))) {
                            clearTask("2", "1");
                        } else {
                            clearTask("1", "1");
                        }
                    }
                });
                builder_ing.show();
                break;
            case R.id.baidu_task_clear_fail:
                popupWindow.dismiss();
                MessageDialog builder_fail = new MessageDialog(this);
                builder_fail.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
                if ((mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download)))) {
                    builder_fail.setMessage(getString(R.string.DM_Netdisk_Task_Fail_Clear_Dlog_Tips2));
                } else {
                    builder_fail.setMessage(getString(R.string.DM_Netdisk_Task_Fail_Clear_Dlog_Tips));
                }
                builder_fail.setLeftBtn(getString(R.string.DM_Verysync_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                // Status group "3" targets the current page's tasks with status "6".
                builder_fail.setRightBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if ((mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download)))) {
                            clearTask("2", "3");
                        } else {
                            clearTask("1", "3");
                        }
                    }
                });
                builder_fail.show();
                break;
            case R.id.baidu_task_cancle:
                popupWindow.dismiss();
                break;
            case R.id.text_selectall:
                // Toggles on tvAll's label. Only the uncheck branch rewrites the title here, using
                // the size of the adapter's static task_ids.
                if ((mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download)))) {
                    if (tvAll.getText().equals(getString(R.string.DM_Control_Select))) {
                        dfragment.selectAllTaskId();
                        tvAll.setText(getString(R.string.DM_Control_Uncheck_All));
                    } else if (tvAll.getText().equals(getString(R.string.DM_Control_Uncheck_All))) {
                        dfragment.clearAllTaskId();
                        tvAll.setText(getString(R.string.DM_Control_Select));
                        tvTitle.setText("已选" + DownLoadTaskListAdaper2.task_ids.size());
                    }
                } else {
                    if (tvAll.getText().equals(getString(R.string.DM_Control_Select))) {
                        ufragment.selectAllTaskId();
                        tvAll.setText(getString(R.string.DM_Control_Uncheck_All));
                    } else if (tvAll.getText().equals(getString(R.string.DM_Control_Uncheck_All))) {
                        ufragment.clearAllTaskId();
                        tvAll.setText(getString(R.string.DM_Control_Select));
                        tvTitle.setText("已选" + UpLoadTaskListAdaper2.task_ids.size());
                    }
                }
                break;
            case R.id.tabLayout:
                // Expects an Integer tag holding the tab position. The manage button then follows
                // that page's task count, as in onPageSelected.
                int position = (int) view.getTag();
                if (position == 0 && mTabLayout.getTabAt(position).isSelected()) {
                    if (dfragment.getCountAllTask() == 0) {
                        manageImage.setEnabled(false);
                    } else {
                        manageImage.setEnabled(true);
                    }
                } else if (position == 1 && mTabLayout.getTabAt(position).isSelected()) {
                    if (ufragment.getCountAllTask() == 0) {
                        manageImage.setEnabled(false);
                    } else {
                        manageImage.setEnabled(true);
                    }
                }
                break;
        }
    }

    /**
     * Receives TaskEvents on the main thread. "download0"/"upload0" and "download1"/"upload1"
     * disable or enable the manage button, but only when their page is current. Enabling is
     * skipped while the menu is open, since the popup's dismiss listener re-enables the button.
     * "download"/"upload" leave edit mode, and the two open…EditMode messages enter it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(TaskEvent messageEvent) {
        if ("download0".equals(messageEvent.getMessage())) {
            if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download))) {
                manageImage.setEnabled(false);
            }
        } else if ("download1".equals(messageEvent.getMessage())) {
            if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download)) && !popupWindow.isShowing()) {
                manageImage.setEnabled(true);
            }
        } else if ("upload0".equals(messageEvent.getMessage())) {
            if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Upload))) {
                manageImage.setEnabled(false);
            }
        } else if ("upload1".equals(messageEvent.getMessage())) {
            if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Upload)) && !popupWindow.isShowing()) {
                manageImage.setEnabled(true);
            }
        } else if ("download".equals(messageEvent.getMessage())) {
            // Same exit sequence as the back handlers, plus unlocking paging and resetting the
            // title. It runs without checking the current page, because the message itself names
            // the page.
            dfragment.clearAllTaskId();
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
            DownLoadTaskListAdaper2.isEditModeDown = false;
            dfragment.startTimer();
            dfragment.closeMargin();
            manageLayout.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.GONE);
            mViewPager.setScroll(true);
            setTabLayoutEnable(true);
            tvTitle.setText(getString(R.string.DM_Netdisk_Task_List_Title));
        } else if ("upload".equals(messageEvent.getMessage())) {
            ufragment.clearAllTaskId();
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
            UpLoadTaskListAdaper2.isEditModeUp = false;
            ufragment.startTimer();
            ufragment.closeMargin();
            manageLayout.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.GONE);
            mViewPager.setScroll(true);
            setTabLayoutEnable(true);
            tvTitle.setText(getString(R.string.DM_Netdisk_Task_List_Title));
        } else if ("openDownloadEditMode".equals(messageEvent.getMessage())) {
            // Unlike the menu path, this entry leaves the delete button's state alone and starts
            // the count at one.
            dfragment.stopTimer();
            DownLoadTaskListAdaper2.isEditModeDown = true;
            dfragment.setMargin();
            manageLayout.setVisibility(View.GONE);
            titlebar_left.setImageResource(R.drawable.sel_upload_close);
            tvAll.setVisibility(View.VISIBLE);
            mViewPager.setScroll(false);
            setTabLayoutEnable(false);
            tvTitle.setText("已选1");
        } else if ("openUploadEditMode".equals(messageEvent.getMessage())) {
            ufragment.stopTimer();
            UpLoadTaskListAdaper2.isEditModeUp = true;
            ufragment.setMargin();
            manageLayout.setVisibility(View.GONE);
            titlebar_left.setImageResource(R.drawable.sel_upload_close);
            tvAll.setVisibility(View.VISIBLE);
            mViewPager.setScroll(false);
            setTabLayoutEnable(false);
            tvTitle.setText("已选1");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFinish(FinishEvent finishEvent) {
        finish();
    }

    //检查百度会员
    private void checkBaiduUser() {
        // Runs the blocking GET on an io thread and passes the response string to the main thread.
        // Errors are dropped, so on failure the banner keeps its layout state and no trial check
        // runs.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Builds the uinfo query from OkHttpUtils' shared static base URL, token and ids.
                // getSync blocks, which is why this runs under subscribeOn(io).
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=uinfo&clienttype=111"
                        + "&channel=airdisk&access_token=" + OkHttpUtils.access_token + "&device_id=" + OkHttpUtils.device_id + "&client_id=" + OkHttpUtils.client_id2);
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
                // Reads vip_type from the JSON body. A value of 2 skips the trial check, leaving
                // the banner as laid out.
                int vip_type = JSON.parseObject(s).getInteger("vip_type");
                if (vip_type != 2) { //vip_type不为2时才检查试用
                    checkIsorNotSpeed();
                }
            }
        });
    }


    //检查是否可以使用极速下载
    private void checkIsorNotSpeed() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Uses the same query shape as checkBaiduUser, with method speedstatus and no
                // client_id. The reply is expected to carry could_experience, freq_cnt and
                // duration.
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=speedstatus&clienttype=111"
                        + "&channel=airdisk&access_token=" + OkHttpUtils.access_token + "&device_id=" + OkHttpUtils.device_id);
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {

                // Parses the same body three times, once per field; the values feed the banner
                // label, WeakHandler and the trial delay.
                could_experience = JSON.parseObject(s).getInteger("could_experience");
                freq_cnt = JSON.parseObject(s).getInteger("freq_cnt");
                duration = JSON.parseObject(s).getInteger("duration");

                if (could_experience==0 ) {//0为没试用资格
                    tvOpenBaiduVip.setText(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon2));
                } else {
                    tvOpenBaiduVip.setText(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon));
                }

                // The banner shows unless it was closed earlier on the same calendar day.
                if (isSameDay()) {
                    rlBaiduVip.setVisibility(View.GONE);
                } else {
                    rlBaiduVip.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Compares year and day-of-year in the default time zone rather than a 24-hour window. For
     * example, a close at 23:50 and a check at 00:10 the next day count as different days, so the
     * banner returns. With no stored time, the default 0 maps to the epoch and the banner shows.
     */
    private boolean isSameDay() {
        long previousCloseTime = (long) SPUtils.get(this, "baidu_vip_close_time", 0L);
        Date date1 = new Date(previousCloseTime);
        Date date2 = new Date(System.currentTimeMillis());

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        int y1 = calendar1.get(Calendar.YEAR);
        int d1 = calendar1.get(Calendar.DAY_OF_YEAR);
        calendar2.setTime(date2);
        int y2 = calendar2.get(Calendar.YEAR);
        int d2 = calendar2.get(Calendar.DAY_OF_YEAR);
        return y1 == y2 && d1 == d2;
    }

    /**
     * Decrements the local trial count before the request so WeakHandler can choose the
     * end-of-trial label. The decrement happens whether or not the request succeeds.
     */
    private void speed() {
        freq_cnt--;
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=speed&clienttype=111"
                        + "&channel=airdisk&access_token=" + OkHttpUtils.access_token + "&device_id=" + OkHttpUtils.device_id);
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
                // Any response counts as a started trial; the body is not parsed.
                tvBaiduMessage.setText(getString(R.string.DM_Netdisk_Task_Vip_Free_Ing));
                // Switching to the Icon2 label makes a further click open OpenBaiduVipActivity
                // instead of starting another trial. After duration seconds, message 1 updates the
                // banner again; for example, a duration of 30 gives a 30000 ms delay.
                tvOpenBaiduVip.setText(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon2));
                //设置延时，在duration时间后，实现我们所需要的操作
                myHandler.sendEmptyMessageDelayed(1, duration * 1000);
            }
        });
    }

    /**
     * Generic in its host, but it casts the host to TaskListActivity2 on delivery, so it only
     * works when built with this activity.
     */
    static class WeakHandler<T> extends Handler { //使用弱引用避免泄露
        private final WeakReference<T> host;

        public WeakHandler(T host) {
            this.host = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips the update when the activity has already been collected.
            if (host.get() != null) {
                TaskListActivity2 t = (TaskListActivity2) host.get();
                switch (msg.what) {
                    case 1:
                        // If trials remain, the label set here maps back to speed() in onClick; if
                        // none remain, the label opens OpenBaiduVipActivity.
                        if (t.freq_cnt > 0) {
                            t.tvOpenBaiduVip.setText(t.getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon3));
                        } else {
                            t.tvOpenBaiduVip.setText(t.getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon4));
                        }
                        t.tvBaiduMessage.setText(t.getString(R.string.DM_Netdisk_Task_Vip_Free_End));
                        break;
                }
            }
        }
    }

    /**
     * Rebinds the menu item listeners on each show. The clear-failed item is enabled only when the
     * current page has failed tasks.
     */
    private void showMoreDialog() {
        TextView baiduTaskClearAll = (TextView) contentView.findViewById(R.id.baidu_task_clear_ing);
        baiduTaskClearAll.setOnClickListener(TaskListActivity2.this);
        TextView baiduTaskClearFail = (TextView) contentView.findViewById(R.id.baidu_task_clear_fail);
        if ((mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download)))) {
            if (dfragment.getCountFailTask() == 0) {
                baiduTaskClearFail.setEnabled(false);
            } else {
                baiduTaskClearFail.setEnabled(true);
            }
        } else {
            if (ufragment.getCountFailTask() == 0) {
                baiduTaskClearFail.setEnabled(false);
            } else {
                baiduTaskClearFail.setEnabled(true);
            }
        }
        baiduTaskClearFail.setOnClickListener(TaskListActivity2.this);
        TextView multiSelect = (TextView) contentView.findViewById(R.id.baidu_task_multiselect);
        multiSelect.setOnClickListener(TaskListActivity2.this);
        TextView baiduTaskClear = (TextView) contentView.findViewById(R.id.baidu_task_cancle);
        baiduTaskClear.setOnClickListener(TaskListActivity2.this);
        // The overlay is shown before the popup and hidden by the dismiss listener, which also
        // re-enables the manage button that onClick disabled.
        view.setVisibility(View.VISIBLE);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setVisibility(View.GONE);
                manageImage.setEnabled(true);
            }
        });
        // Shown at the bottom edge of the pager's window with zero offsets.
        popupWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Clears the static title only while it still refers to this activity's view, so a newer
        // instance's title is not nulled.
        if (tvTitle == findViewById(R.id.titlebar_title)) {
            tvTitle = null;
        }
        super.onDestroy();
        // Pairs with the EventBus registration at the end of initData.
        EventBus.getDefault().unregister(this);
    }
}
