/*
 * Hosts the netdisk task list as two pages, downloads at index 0 and uploads at index 1, and keeps
 * the title bar, the manage menu and each page's edit (multi-select) mode in step with them. Edit
 * mode is driven from three places: the popup's multiselect item, the back button or system back,
 * and TaskEvent messages posted on the EventBus by other classes. Entering it stops the page's
 * timer, sets a static flag on that page's list adapter, locks paging and tab touches, and swaps
 * the back icon for a close icon; leaving it undoes each step. A VIP banner is filled from up to
 * three chained network calls (uinfo, speedstatus, speed). Each runs on the io scheduler and
 * updates views on the main thread, and a weak-referenced Handler later flips the banner when a
 * speed trial ends.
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

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.DownLoadTaskListAdaper;
import com.zenribex.airdiskhdd.adapter.UpLoadTaskListAdaper;
import com.zenribex.airdiskhdd.event.FinishEvent;
import com.zenribex.airdiskhdd.event.TaskEvent;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.airdiskhdd.view.NoScrollViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TaskListActivity extends SupportActivity implements View.OnClickListener {

    @BindView(R.id.titlebar_left)
    ImageView titlebarLeft;
    @BindView(R.id.layout_back)
    FrameLayout layoutBack;
    /**
     * Static, so it outlives this instance; onDestroy clears it only when it still holds this
     * instance's title view.
     */
    public static TextView tvTitle;
    private FrameLayout back;
    private TabLayout mTabLayout;
    FragmentPagerAdapter mAdapter;

    /**
     * Page order is fixed: index 0 is dfragment and index 1 is ufragment. onPageSelected and the
     * tabLayout click case depend on that order.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Bottom popup holding the clear, multiselect and cancel items; it is inflated once in
     * initData and reused by showMoreDialog.
     */
    PopupWindow   popupWindow;
    View          contentView;
    /**
     * Overlay view (occupy_view), shown while the popup is open. Its click listener is this
     * activity, but no onClick case matches its id, so taps on it are absorbed and do nothing.
     */
    private View  view;
    private ImageView manageImage;
    private RelativeLayout manageLayout;
    private ImageView titlebar_left;
    private TextView tvAll;


    /**
     * Read by the touch listeners put on each tab view: while false, those listeners consume every
     * touch, so tabs can't be switched during edit mode.
     */
    boolean canScroll = true;
    private RelativeLayout rlBaiduVip;
    public  TextView       tvBaiduMessage;
    public  TextView       tvOpenBaiduVip;
    private TextView       tvCloseRl;
    private NoScrollViewPager mViewPager;
    DownLoadTaskFragment dfragment;
    UpLoadTaskFragment   ufragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_list;
    }

    @Override
    public Object newP() {
        return null;
    }

    WeakHandler myHandler;
    Dialog progressDialog;
    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {

        tvTitle = (TextView) findViewById(R.id.titlebar_title);
        tvTitle.setText(getString(R.string.DM_Netdisk_Task_List_Title));
        back = (FrameLayout) findViewById(R.id.layout_back);
        titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        // ViewPager raises limits below 1 to 1, so both pages stay created; dfragment and
        // ufragment are called directly and do not wait for the page to be shown.
        mViewPager.setOffscreenPageLimit(0);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        view = findViewById(R.id.occupy_view);
        // Clicks on the overlay reach onClick, but no case handles this id.
        view.setOnClickListener(this);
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
        tvAll.setOnClickListener(this);
        contentView = LayoutInflater.from(this).inflate(R.layout.baidu_task_pop_window, null);
        //设置popupWindowContentView
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        manageLayout.setVisibility(View.VISIBLE);
        manageImage = (ImageView) findViewById(R.id.img_more);
        manageImage.setOnClickListener(this);
        // Shares its logic with onBackPressedSupport. If the current page is in edit mode, it only
        // leaves that mode; otherwise it finishes the activity. Paging and tab touches are
        // re-enabled first in every case.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setScroll(true);
                setTabLayoutEnable(true);
                tvTitle.setText(getString(R.string.DM_Netdisk_Task_List_Title));
                // The page is identified by the "title" argument of its fragment, compared with
                // the tab label string. Any change to how newInstance stores its argument breaks
                // this match.
                if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download)) && DownLoadTaskListAdaper
                        .isEditModeDown == true) {
                    // Leaving edit mode: the selection is cleared before the static flag is reset,
                    // and the refresh timer is restarted only after that.
                    dfragment.clearAllTaskId();
                    titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
                    DownLoadTaskListAdaper.isEditModeDown = false;
                    dfragment.startTimer();
                    dfragment.closeMargin();
                    manageLayout.setVisibility(View.VISIBLE);
                    tvAll.setVisibility(View.GONE);
                } else if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Upload)) &&
                        UpLoadTaskListAdaper
                                .isEditModeUp == true) {
                    ufragment.clearAllTaskId();
                    titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
                    UpLoadTaskListAdaper.isEditModeUp = false;
                    ufragment.startTimer();
                    ufragment.closeMargin();
                    manageLayout.setVisibility(View.VISIBLE);
                    tvAll.setVisibility(View.GONE);
                } else  {
                    finish();
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (position == 0) {
                    if (dfragment.getCountAllTask() == 0) {
                        manageImage.setEnabled(false);
                    } else {
                        manageImage.setEnabled(true);

                    }
                } else if (position == 1) {

                    if (ufragment.getCountAllTask() == 0) {
                        manageImage.setEnabled(false);
                    } else {
                        manageImage.setEnabled(true);

                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //创建一个Tablayout的适配器
        final String[] listTitles = new String[]{
                getString(R.string.DM_Netdisk_Task_Download), getString(R.string.DM_Netdisk_Task_Upload)};
        // The label passed here is the same string later read back as the "title" argument when
        // deciding which page is current.
        dfragment = DownLoadTaskFragment.newInstance(listTitles[0]);
        ufragment = UpLoadTaskFragment.newInstance(listTitles[1]);
        fragments.add(dfragment);
        fragments.add(ufragment);
        for (int i = 0; i < listTitles.length; i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(listTitles[i]));
        }

        // Returns the already-built fragment instances, so dfragment and ufragment are the very
        // objects the pager shows.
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
        //将TabLayout 与 ViewPager绑定在一起
        mTabLayout.setupWithViewPager(mViewPager);

        // setupWithViewPager rebuilds the tabs from the adapter, so the labels are set again
        // afterwards.
        for (int i = 0; i < listTitles.length; i++) {
            mTabLayout.getTabAt(i).setText(listTitles[i]);
        }
        // Swallow touches on the tab views while scrolling is disabled (edit mode)
        for (int i = 0; i < listTitles.length; i++) {
            // TabLayout.Tab does not expose its view, so the private field "mView" is read by
            // reflection. If the field is missing or can't be read, the exception is printed and
            // that tab stays touchable during edit mode.
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            Class c = tab.getClass();
            Field mViewField = null;
            try {
                mViewField = c.getDeclaredField("mView");
                mViewField.setAccessible(true);
                View view = (View) mViewField.get(tab);
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning true consumes the touch, so the tab ignores it while canScroll
                        // is false.
                        return !canScroll;
                    }
                });
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Holds the activity only through a WeakReference, so the delayed trial-end message does
        // not keep a destroyed activity alive.
        myHandler = new WeakHandler(this);
        // Starts the VIP banner chain: uinfo first, then speedstatus only for users whose vip_type
        // is not 2.
        checkBaiduUser();

        // Registered last, after every view and both fragments exist, because the subscribers use
        // them. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Opens a non-cancelable 600 by 600 pixel dialog at 0.9 alpha. Because it can't be cancelled,
     * it closes only when clearTask's subscriber reaches onNext or onError.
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
     * Posts a batch request with action "2" to the batch method and shows a blocking progress
     * dialog until a reply or an error arrives. Call sites pass type "2" for the download page and
     * "1" for the upload page, with status "1" from the in-progress clear item and "3" from the
     * failed clear item; for example, clearing failed downloads sends type=2, status=3. The
     * response body is not read; it only closes the dialog.
     */
    private void clearTask(final String type, final String status) {
        showProgessDialog();
        final Map<String, String> formParams = new HashMap<>();
        formParams.put("access_token", OkHttpUtils.access_token);
        formParams.put("clienttype", OkHttpUtils.clienttype);
        formParams.put("channel", OkHttpUtils.channel);
        formParams.put("device_id", OkHttpUtils.device_id);
        formParams.put("type", type);
        formParams.put("action", "2");
        formParams.put("status", status);
        // The network call runs on an io thread because of subscribeOn, whatever its place in the
        // chain; observeOn moves the callbacks to the main thread so the dialog can be dismissed
        // there.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String responseStr = OkHttpUtils.postSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=batch", formParams);
                subscriber.onNext(responseStr);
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
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onNext(String s) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Only flips canScroll; the tab touch listeners read it on every touch, so no listener has to
     * be reattached.
     */
    private void setTabLayoutEnable(boolean b) {
        if (b) {
            canScroll = true;
        } else {
            canScroll = false;
        }
    }

    /**
     * Same branching as the title bar back button: the first press leaves the current page's edit
     * mode, and only a press outside edit mode finishes the activity.
     */
    @Override
    public void onBackPressedSupport() {
        mViewPager.setScroll(true);
        setTabLayoutEnable(true);
        tvTitle.setText(getString(R.string.DM_Netdisk_Task_List_Title));
        if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download)) && DownLoadTaskListAdaper
                .isEditModeDown == true) {
            dfragment.clearAllTaskId();
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
            DownLoadTaskListAdaper.isEditModeDown = false;
            dfragment.startTimer();
            dfragment.closeMargin();
            manageLayout.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.GONE);
        } else if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Upload)) && UpLoadTaskListAdaper
                .isEditModeUp == true) {
            ufragment.clearAllTaskId();
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
            UpLoadTaskListAdaper.isEditModeUp = false;
            ufragment.startTimer();
            ufragment.closeMargin();
            manageLayout.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.GONE);
        } else  {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_more:
                // The button is disabled after the popup opens; the popup's dismiss listener
                // enables it again.
                showMoreDialog();
                manageImage.setEnabled(false);
                break;
            case R.id.tabLayout:
                // Reads the tab index from the view's tag and only updates the manage button if
                // that tab is also the selected one.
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
            case R.id.baidu_vip_open_ing:
                // The button's current text doubles as the trial state. Trial-available labels
                // (Icon, Icon3) start a speed-up, and the open-VIP labels (Icon2, Icon4) launch
                // OpenBaiduVipActivity. A label matching none of the four does nothing.
                if (tvOpenBaiduVip.getText().equals(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon)) || tvOpenBaiduVip.getText().equals(getString(R.string
                        .DM_Netdisk_Task_Vip_Free_Trial_Icon3))) {
                    speed();
                } else if (tvOpenBaiduVip.getText().equals(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon2)) || tvOpenBaiduVip.getText().equals(getString(R.string
                        .DM_Netdisk_Task_Vip_Free_Trial_Icon4))) {
                    startActivity(new Intent(this, OpenBaiduVipActivity.class));
                }

                break;
            case R.id.baidu_vip_close:
                rlBaiduVip.setVisibility(View.GONE);
                // The close time is saved so that isSameDay keeps the banner hidden for the rest
                // of that calendar day.
                SPUtils.put(this, "baidu_vip_close_time", System.currentTimeMillis());
                break;
            case R.id.baidu_task_cancle:
                popupWindow.dismiss();
                break;
            // Asks for confirmation first; only the right button sends the clear request, for the
            // page that is current when it is tapped.
            case R.id.baidu_task_clear_ing:
                popupWindow.dismiss();
                MessageDialog builder_ing = new MessageDialog(this);
                builder_ing.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
                if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(this.getString(R
                        .string.DM_Netdisk_Task_Download))) {
                    builder_ing.setMessage(this.getString(R.string.DM_Netdisk_Task_Ing_Clear_Download_Dlog_Tips));
                } else {
                    builder_ing.setMessage(this.getString(R.string.DM_Netdisk_Task_Ing_Clear_Upoad_Dlog_Tips));
                }
                builder_ing.setLeftBtn(this.getString(R.string.DM_Verysync_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder_ing.setRightBtn(this.getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(TaskListActivity.this.getString(R
                                .string.DM_Netdisk_Task_Download))) {
                            clearTask("2", "1");
                        } else {
                            clearTask("1", "1");
                        }
                    }
                });
                builder_ing.show();
                break;
            case R.id.baidu_task_multiselect:
                // Enters edit mode from the popup. The timer is stopped so refreshes don't rebuild
                // the list during selection, and the page's static delete button is disabled until
                // something is selected.
                if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download))) {
                    dfragment.stopTimer();
                    DownLoadTaskListAdaper.isEditModeDown = true;
                    dfragment.setMargin();
                    manageLayout.setVisibility(View.GONE);
                    titlebar_left.setImageResource(R.drawable.sel_upload_close);

                    tvAll.setVisibility(View.VISIBLE);
                    DownLoadTaskFragment.btnDeleteTask.setEnabled(false);
                } else {
                    ufragment.stopTimer();
                    UpLoadTaskListAdaper.isEditModeUp = true;
                    ufragment.setMargin();
                    manageLayout.setVisibility(View.GONE);
                    titlebar_left.setImageResource(R.drawable.sel_upload_close);

                    tvAll.setVisibility(View.VISIBLE);
                    UpLoadTaskFragment.btnDeleteTask.setEnabled(false);
                }
                // Applies to both pages: paging and tab touches stay locked until the back, system
                // back, or "download"/"upload" event path leaves edit mode.
                mViewPager.setScroll(false);
                setTabLayoutEnable(false);
                // The title becomes a selection counter, starting at zero.
                tvTitle.setText("已选0");
                popupWindow.dismiss();
                break;

            // Like the in-progress clear, but with status "3". The popup only enables this item
            // when the page has failed tasks (see showMoreDialog).
            case R.id.baidu_task_clear_fail:
                popupWindow.dismiss();
                MessageDialog builder_fail = new MessageDialog(this);
                builder_fail.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
                if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(this.getString(R
                        .string.DM_Netdisk_Task_Download))) {
                    builder_fail.setMessage(this.getString(R.string.DM_Netdisk_Task_Fail_Clear_Dlog_Tips2));
                } else {
                    builder_fail.setMessage(this.getString(R.string.DM_Netdisk_Task_Fail_Clear_Dlog_Tips));
                }
                builder_fail.setLeftBtn(this.getString(R.string.DM_Verysync_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder_fail.setRightBtn(this.getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(TaskListActivity.this.getString(R
                                .string.DM_Netdisk_Task_Download))) {
                            clearTask("2", "3");
                        } else {
                            clearTask("1", "3");
                        }
                    }
                });
                builder_fail.show();
                break;


            case R.id.text_selectall:
                // The label's text is the toggle state: "Select" selects all and flips to "Uncheck
                // all", and the reverse clears the selection. The download branch shows
                // task_ids.size() after clearing, while the upload branch writes 0 directly.
                if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download))) {
                    if (tvAll.getText().equals(getString(R.string.DM_Control_Select))) {
                        dfragment.selectAllTaskId();
                        tvAll.setText(getString(R.string.DM_Control_Uncheck_All));
                    } else if (tvAll.getText().equals(getString(R.string.DM_Control_Uncheck_All))) {
                        dfragment.clearAllTaskId();
                        tvAll.setText(getString(R.string.DM_Control_Select));
                        tvTitle.setText("已选" + DownLoadTaskListAdaper.task_ids.size());
                    }
                } else {
                    if (tvAll.getText().equals(getString(R.string.DM_Control_Select))) {
                        ufragment.selectAllTaskId();
                        tvAll.setText(getString(R.string.DM_Control_Uncheck_All));
                    } else if (tvAll.getText().equals(getString(R.string.DM_Control_Uncheck_All))) {
                        ufragment.clearAllTaskId();
                        tvAll.setText(getString(R.string.DM_Control_Select));
                        tvTitle.setText("已选0");
                    }
                }
                break;
        }
    }

    /**
     * Runs on the main thread because it touches views. Message text picks the action:
     * "download0"/"upload0" disable the manage button and "download1"/"upload1" enable it, each
     * only when the named page is current; "download"/"upload" leave edit mode; and
     * "open...EditMode" enters it. Unknown messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(TaskEvent messageEvent) {

        if ("download0".equals(messageEvent.getMessage())) {
            if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download))) {
                manageImage.setEnabled(false);
            }
        } else if ("download1".equals(messageEvent.getMessage())) {
            // Not enabled while the popup is showing, because img_more is kept disabled while the
            // menu is open and the dismiss listener enables it again.
            if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download)) && !popupWindow
                    .isShowing()) {
                manageImage.setEnabled(true);
            }
        } else if ("upload0".equals(messageEvent.getMessage())) {
            if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Upload))) {
                manageImage.setEnabled(false);
            }
        } else if ("upload1".equals(messageEvent.getMessage())) {
            if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Upload)) && !popupWindow
                    .isShowing()) {
                manageImage.setEnabled(true);
            }
        } else if ("download".equals(messageEvent.getMessage())) {
            // Full exit from download edit mode, the same steps as the back button plus unlocking
            // paging and resetting the title. It runs whatever page is current.
            dfragment.clearAllTaskId();
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
            DownLoadTaskListAdaper.isEditModeDown = false;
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
            UpLoadTaskListAdaper.isEditModeUp = false;
            ufragment.startTimer();
            ufragment.closeMargin();
            manageLayout.setVisibility(View.VISIBLE);
            tvAll.setVisibility(View.GONE);
            mViewPager.setScroll(true);
            setTabLayoutEnable(true);
            tvTitle.setText(getString(R.string.DM_Netdisk_Task_List_Title));
        } else if ("openDownloadEditMode".equals(messageEvent.getMessage())) {
            // Enters edit mode like the popup item, but the title starts at one selected and the
            // delete button is left as it is.
            dfragment.stopTimer();
            DownLoadTaskListAdaper.isEditModeDown = true;
            dfragment.setMargin();
            manageLayout.setVisibility(View.GONE);
            titlebar_left.setImageResource(R.drawable.sel_upload_close);

            tvAll.setVisibility(View.VISIBLE);
            mViewPager.setScroll(false);
            setTabLayoutEnable(false);
            tvTitle.setText("已选1");
        } else if ("openUploadEditMode".equals(messageEvent.getMessage())) {
            ufragment.stopTimer();
            UpLoadTaskListAdaper.isEditModeUp = true;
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

    /**
     * GETs the uinfo method with the stored token and device id. A vip_type other than 2 leads to
     * the speedstatus check; a vip_type of 2 leaves the banner in its layout state. A failed
     * request or an unparseable reply ends in the empty onError, so failures leave the banner
     * untouched.
     */
    private void checkBaiduUser() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=uinfo&clienttype=111&channel=airdisk&access_token=" +
                        OkHttpUtils
                                .access_token + "" +
                        "&device_id=" + OkHttpUtils.device_id + "&client_id=" + OkHttpUtils.client_id);
                subscriber.onNext(responseStr);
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
                        // getInteger returns an Integer that is unboxed here, so a reply without
                        // vip_type throws; the Subscriber's error path then receives it.
                        int vip_type = JSON.parseObject(s).getInteger("vip_type");

                        if (vip_type != 2) {
                            checkIsorNotSpeed();
                        }
                    }
                });

    }

    /**
     * Filled from the speedstatus reply. freq_cnt is also decremented locally by speed() and read
     * by WeakHandler when a trial ends; duration, in seconds, sets the trial-end delay.
     */
    int could_experience;
    int freq_cnt;
    int duration;

    /**
     * Fetches the speed-up status and sets up the banner. A could_experience of 0 shows the
     * open-VIP label (Icon2); any other value shows the free-trial label (Icon), which a tap turns
     * into a speed() call.
     */
    private void checkIsorNotSpeed() {
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=speedstatus&clienttype=111&channel=airdisk" +
                        "&access_token=" + OkHttpUtils
                        .access_token + "&device_id=" + OkHttpUtils.device_id);
                subscriber.onNext(responseStr);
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
                        // The body is parsed three times, once per field; a missing field throws
                        // on unboxing before any view is updated.
                        could_experience = JSON.parseObject(s).getInteger("could_experience");
                        freq_cnt = JSON.parseObject(s).getInteger("freq_cnt");
                        duration = JSON.parseObject(s).getInteger("duration");


                        if (could_experience == 0) {
                            tvOpenBaiduVip.setText(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon2));
                        } else {
                            tvOpenBaiduVip.setText(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon));
                        }
                        // The banner is shown unless the user closed it earlier on the same
                        // calendar day.
                        if (isSameDay()) {
                            rlBaiduVip.setVisibility(View.GONE);
                        } else {
                            rlBaiduVip.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Compares the saved close time with now by year and day of year, in the default time zone;
     * month1 and month2 actually hold the year. For example, closing at 09:00 and checking at
     * 23:00 the same day gives true, while a close late last night gives false. With no saved time
     * the default 0L maps to 1970, so the result is false.
     */
    private boolean isSameDay() {
        long spTime = (long) SPUtils.get(this, "baidu_vip_close_time", 0l);
        Date date1 = new Date(spTime);
        Date date2 = new Date(System.currentTimeMillis());
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        int month1 = cal1.get(Calendar.YEAR);
        int day1 = cal1.get(Calendar.DAY_OF_YEAR);
        cal2.setTime(date2);
        int month2 = cal2.get(Calendar.YEAR);
        int day2 = cal2.get(Calendar.DAY_OF_YEAR);
        if(month1 == month2 && day1 == day2){
            return true;

        }else{
            return false;
        }

    }

    private void speed() {
        // The remaining trial count is lowered locally before the request and is not read back
        // from the server. For example, with freq_cnt 2 it becomes 1, and the trial-end label
        // later offers another trial; from 1 it becomes 0, and the label offers VIP instead.
        freq_cnt--;


        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=speed&clienttype=111&channel=airdisk" +
                        "&access_token=" + OkHttpUtils
                        .access_token + "&device_id=" + OkHttpUtils.device_id);
                subscriber.onNext(responseStr);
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

                    // Marks the trial as running. The Icon2 label makes a tap open the VIP screen
                    // until the handler fires, which happens after duration seconds; for example,
                    // a duration of 300 gives a 300000 ms delay.
                    @Override
                    public void onNext(String s) {
                        tvBaiduMessage.setText(getString(R.string.DM_Netdisk_Task_Vip_Free_Ing));
                        tvOpenBaiduVip.setText(getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon2));
                        myHandler.sendEmptyMessageDelayed(1, duration * 1000);
                    }
                });
    }

    /**
     * Listeners are reattached on every open because the popup content is reused. The failed-clear
     * item is enabled only when the current page reports at least one failed task; for example, a
     * download page with 0 failed tasks greys it out.
     */
    private void showMoreDialog() {
        TextView baiduTaskClearAll = (TextView) contentView.findViewById(R.id.baidu_task_clear_ing);
        baiduTaskClearAll.setOnClickListener(this);
        TextView baiduTaskClearFail = (TextView) contentView.findViewById(R.id.baidu_task_clear_fail);
        if (mAdapter.getItem(mViewPager.getCurrentItem()).getArguments().getString("title").equals(getString(R.string.DM_Netdisk_Task_Download))) {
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
        baiduTaskClearFail.setOnClickListener(this);
        TextView baiduTaskMultiselect = (TextView) contentView.findViewById(R.id.baidu_task_multiselect);
        baiduTaskMultiselect.setOnClickListener(this);
        TextView baiduTaskClear = (TextView) contentView.findViewById(R.id.baidu_task_cancle);
        baiduTaskClear.setOnClickListener(this);
        // Showing the overlay together with the non-outside-touchable popup stops taps from
        // reaching the page behind it while the menu is open.
        view.setVisibility(View.VISIBLE);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        // This is where the manage button is enabled again after it was disabled in onClick.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setVisibility(View.GONE);
                manageImage.setEnabled(true);
            }
        });

        popupWindow.showAtLocation(mViewPager, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Host is generic, but handleMessage casts it to TaskListActivity, so it must only be built
     * with this activity.
     */
    static class WeakHandler<T> extends Handler {
        private final WeakReference<T> host;

        public WeakHandler(T host) {
            this.host = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {

            // The activity may already be collected when a delayed message arrives, so the message
            // is dropped.
            if (host.get() == null) {
                return;
            }
            TaskListActivity t = (TaskListActivity) host.get();
            switch (msg.what) {

                case 1:
                    // Ends the trial display. With trials left, the Icon3 label lets a tap start
                    // another speed-up; with none left, Icon4 sends taps to the VIP screen.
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

    @Override
    protected void onDestroy() {
        // tvTitle is static and may already point at a newer instance's title; it is cleared only
        // if it is still this instance's view, so a newer screen keeps its reference.
        if (tvTitle == findViewById(R.id.titlebar_title)) {
            tvTitle = null;
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



}
