/*
 * Shows discovered devices in a RecyclerView, one swipeable row per device, and reports row
 * actions through a listener. Each bind fills the row from the device's type and status fields.
 * For remote or shared devices, when the phone has a network, it also starts an RxJava request on
 * the io scheduler for the device's online state. Results are handled on the main thread and
 * update the row only if its IP view still carries the same position tag. The pending Subscription
 * is kept per IP view so a rebind can cancel it. Applying a result also writes the device's onLine
 * field and tells the listener when that state was never known before.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.model.BCDeviceInfo;
import com.zenribex.airdiskhdd.model.BCDeviceInfoData;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.view.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.yokeyword.fragmentation.base.RecyclerAdapter;
import me.yokeyword.fragmentation.kit.KnifeKit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DeviceListAdapter extends RecyclerAdapter<DMAllDevice, DeviceListAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Receives delete, restart, reconnect and first-status events; delete and confirm taps do
     * nothing while it is null.
     */
    public onSwipeListener mOnSwipeListener;
    /**
     * Slide-in animation shared by every row; it is loaded once in the constructor and played on a
     * row's confirm button.
     */
    private Animation AnimLeftIn;

    /**
     * Pending status request per IP TextView. Weak keys let a discarded view be collected along
     * with its entry, and Collections.synchronizedMap makes each single map operation
     * synchronized. Entries are removed when a row is rebound and when a result is applied.
     */
    private Map<TextView, Subscription> requestCache = Collections.synchronizedMap(new WeakHashMap<TextView, Subscription>());

    public DeviceListAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        AnimLeftIn = AnimationUtils.loadAnimation(context,
                R.anim.rigth_slide_enter);

    }

    public void setOnSwipeListener(onSwipeListener mOnSwipeListener) {
        this.mOnSwipeListener = mOnSwipeListener;
    }

    /**
     * Enabled state applied to every row's content area and delete button at bind time; a change
     * reaches a row only when it is rebound, which setAllItemsEnabled triggers.
     */
    boolean mAllEnabled;

    public boolean isAllItemsEnabled() {
        return mAllEnabled;
    }

    /**
     * Closes any open swipe menu first, then marks rows 0 to getItemCount()-1 as changed so each
     * row is rebound and reads the new flag; with 5 items the call is notifyItemRangeChanged(0,
     * 5).
     */
    public void setAllItemsEnabled(boolean enable) {
        closeOpenMenu();
        mAllEnabled = enable;
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * getViewCache returns the row layout cached by SwipeMenuLayout, or null when there is none;
     * only a non-null row is closed with quickClose.
     */
    private void closeOpenMenu() {
        //当重新刷新时如果有打开的条目则关闭
        SwipeMenuLayout current = SwipeMenuLayout.getViewCache();
        if (current != null) {
            current.quickClose();
        }
    }

    /**
     * Closes any open row menu, runs the incoming list through filterData and inserts the result
     * at position through the base adapter.
     */
    @Override
    public void addData(int position, List<DMAllDevice> data) {
        //当重新刷新时如果有打开的条目则关闭
        closeOpenMenu();

        List<DMAllDevice> list = filterData(data);

        super.addData(position, list);
    }

    /**
     * Single row type, so onCreateViewHolder ignores viewType and every device uses the same
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Inflates the row without attaching it to parent, because RecyclerView attaches it itself.
     * The layout root must be a SwipeMenuLayout, since onBindViewHolder casts itemView to one.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //获取布局文件
        View view = inflater.inflate(R.layout.device_dialog_listview_item, parent, false);
        //创建ViewHolder
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    /**
     * Binds a row in a fixed order. It sets the enabled state, puts position and holder tags on
     * the IP view, installs the click handlers, then sets the name, icon and swipe rules by type
     * and the status indicator. Next it cancels any earlier status request for this view, fills
     * the IP area and, for non-LAN devices with network, starts a new request. The row click uses
     * the position captured at bind, while the confirm, restart and connect buttons call
     * getAdapterPosition at tap time.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        //获取Item滑动布局对象
        final SwipeMenuLayout layout = (SwipeMenuLayout) viewHolder.itemView;
        viewHolder.rlty_content.setEnabled(isAllItemsEnabled());
        viewHolder.btnDelete.setEnabled(isAllItemsEnabled());
        //绑定数据
        viewHolder.textviewIp.setTag(R.id.item_position, position);
        viewHolder.textviewIp.setTag(R.id.item_viewhodler, viewHolder);
        final DMAllDevice item = data.get(position);
        viewHolder.rlty_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap goes to the base adapter's item-click listener with action code 0 and
                // the position captured at bind.
                if (getRecItemClick() != null) {
                    getRecItemClick().onItemClick(position, item, 0, viewHolder);
                }
            }
        });
        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first delete tap only reveals the confirm button with the slide-in
                // animation. Cancelling resets the shared animation before it is started on this
                // row. Removal waits for the confirm tap.
                if (null != mOnSwipeListener) {
                    AnimLeftIn.cancel();
                    viewHolder.btn_confirm.startAnimation(
                            AnimLeftIn);

                    viewHolder.btn_confirm.setVisibility(View.VISIBLE);
                }
            }
        });

        viewHolder.btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnSwipeListener) {
                    mOnSwipeListener.onDel(viewHolder.getAdapterPosition(), item);
                }
            }
        });

        // Each time the swipe menu closes, the confirm button is hidden again, so the next opening
        // starts from the plain delete button.
        layout.setSwipeSwitchListener(new SwipeMenuLayout.SwipeSwitchListener() {
            @Override
            public void endMenuClosed(SwipeMenuLayout swipeMenuLayout) {
                viewHolder.btn_confirm.setVisibility(View.GONE);
            }
        });

        viewHolder.btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the row menu before the listener call; the listener gets the holder's
                // current adapter position.
                layout.quickClose();
                mOnSwipeListener.onRestart(viewHolder.getAdapterPosition(), item);
            }
        });

        viewHolder.btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.quickClose();
                mOnSwipeListener.onReConnect(viewHolder.getAdapterPosition(), item);


            }
        });
        // A null or empty SSID shows the placeholder "--".
        if (item.ssid != null && !item.ssid.equals("")) {
            viewHolder.textviewSsid.setText(item.ssid);
        } else {
            viewHolder.textviewSsid.setText("--");
        }

        // LAN rows have swiping disabled; remote and shared rows enable left swipe. All three use
        // the same setIos(true) setting.
        if (item.type == DMAllDevice.LAN) {
            viewHolder.iv_device_icon.setImageResource(R.drawable.lan_device);
            layout.setIos(true)
                    .setLeftSwipe(false)
                    .setSwipeEnable(false);
        } else if (item.type == DMAllDevice.REMOTE) {
            viewHolder.iv_device_icon.setImageResource(R.drawable.remote_device);
            layout.setIos(true)
                    .setLeftSwipe(true)
                    .setSwipeEnable(true);
        } else if (item.type == DMAllDevice.SHARE) {
            viewHolder.iv_device_icon.setImageResource(R.drawable.share_device);
            layout.setIos(true)
                    .setLeftSwipe(true)
                    .setSwipeEnable(true);
        }
        // statu 0 hides both indicators, 1 shows the progress bar, and any other value shows the
        // status icon; for example, statu 2 leaves only iv_device_statu visible.
        if (item.statu == 0) {
            viewHolder.iv_device_statu.setVisibility(View.GONE);
            viewHolder.pb_device_statu.setVisibility(View.GONE);
        } else if (item.statu == 1) {
            viewHolder.iv_device_statu.setVisibility(View.GONE);
            viewHolder.pb_device_statu.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_device_statu.setVisibility(View.VISIBLE);
            viewHolder.pb_device_statu.setVisibility(View.GONE);
        }

        // Cancels the request started by this view's previous binding, so its result cannot arrive
        // after the view has been reused. The map entry is removed in the same call.
        Subscription s = requestCache.remove(viewHolder.textviewIp);
        if (s != null) {
            s.unsubscribe();
        }

        // LAN devices show their IP directly and never query their online status.
        if (item.type == DMAllDevice.LAN) {
            viewHolder.textviewIp.setText(item.ip);
            viewHolder.textviewIp.setVisibility(View.VISIBLE);
        } else {
            // Remote and shared rows depend on the phone's network. Without a network the device
            // is shown offline with only the connect button, item.onLine is left unchanged and no
            // request is made.
            if (BrothersApplication.getInstance().isHasNetwork()) {
                // With a network, the row is first drawn from the cached onLine value. NONE and
                // ONLINE hide the text and show both buttons; OUTLINE shows the offline text and
                // hides restart. A fresh query then starts and may overwrite this.
                if (item.onLine == DMAllDevice.OnLineStatu.NONE) {
                    //手机有网络
                    viewHolder.textviewIp.setText("");
                    viewHolder.textviewIp.setVisibility(View.GONE);
                    viewHolder.btn_restart.setVisibility(View.VISIBLE);
                    viewHolder.btn_connect.setVisibility(View.VISIBLE);
                } else if (item.onLine == DMAllDevice.OnLineStatu.OUTLINE) {
                    viewHolder.textviewIp.setText(getString(R.string.DM_MDNS_Device_Status_Offline));
                    viewHolder.textviewIp.setVisibility(View.VISIBLE);
                    viewHolder.btn_restart.setVisibility(View.GONE);
                    viewHolder.btn_connect.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.textviewIp.setText("");
                    viewHolder.textviewIp.setVisibility(View.GONE);
                    viewHolder.btn_restart.setVisibility(View.VISIBLE);
                    viewHolder.btn_connect.setVisibility(View.VISIBLE);
                }
                getOnLineStatu(position, item, viewHolder.textviewIp);
            } else {
                //手机无网络
                viewHolder.textviewIp.setText(getString(R.string.DM_MDNS_Device_Status_Offline));
                viewHolder.textviewIp.setVisibility(View.VISIBLE);
                viewHolder.btn_restart.setVisibility(View.GONE);
                viewHolder.btn_connect.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Copies datas into a new list. Every branch of the online and type checks adds the device, so
     * order and size are kept; an empty input gives an empty list.
     */
    private List<DMAllDevice> filterData(List<DMAllDevice> datas) {
        List<DMAllDevice> tempFilterDatas = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            DMAllDevice device = datas.get(i);
            if (device.onLine == DMAllDevice.OnLineStatu.ONLINE) {
                if (device.type == DMAllDevice.LAN) {
                    tempFilterDatas.add(device);
                } else if (device.type == DMAllDevice.REMOTE) {
                    tempFilterDatas.add(device);
                } else {
                    tempFilterDatas.add(device);
                }
            } else {
                tempFilterDatas.add(device);
            }
        }
        return tempFilterDatas;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        //ip 或者其他文字
        @BindView(R.id.tv_device_dialog_listview_item_ssid)
        TextView textviewSsid;
        @BindView(R.id.tv_device_dialog_listview_item_ip)
        TextView textviewIp;

        @BindView(R.id.pb_device_statu)
        ProgressBar pb_device_statu;
        @BindView(R.id.iv_device_statu)
        ImageView iv_device_statu;
        @BindView(R.id.iv_device_icon)
        ImageView iv_device_icon;
        @BindView(R.id.smContentView)
        RelativeLayout rlty_content;

        @BindView(R.id.llyt_content)
        LinearLayout llyt_content;
        @BindView(R.id.btnDelete)
        Button btnDelete;

        @BindView(R.id.btn_confirm)
        Button btn_confirm;

        @BindView(R.id.btn_restart)
        Button btn_restart;

        @BindView(R.id.btn_connect)
        Button btn_connect;

        public ViewHolder(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

    /**
     * Does nothing when item is null or has no bcCode. Otherwise it looks up the device by bcCode
     * on the io scheduler and handles the result on the main thread. Both success and error end in
     * fillData, with null info on error. The Subscription is stored under textView so the next
     * bind of that view can cancel it.
     */
    public void getOnLineStatu(int position, DMAllDevice item, TextView textView) {
        if (null != item && !TextUtils.isEmpty(item.bcCode)) {
            Subscription s = ObeserverHelper.getObeserverOnDeviceInfoByBcCode(item.bcCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BCDeviceInfo>() {
                        @Override
                        public void call(BCDeviceInfo bcDeviceInfo) {

                            fillData(position, item, textView, bcDeviceInfo);

                            // Debug output to standard out; the row was already updated by
                            // fillData above.
                            System.out.println("getDeviceInfoByBC ErrorCode=  " + bcDeviceInfo.getErrorCode());

                            if (bcDeviceInfo.getData() != null) {
                                System.out.println("getDeviceInfoByBC online= " + bcDeviceInfo.getData().getOnline());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            fillData(position, item, textView, null);
                        }
                    });
            requestCache.put(textView, s);
        }
    }

    private void fillData(int position, DMAllDevice item, TextView textView, BCDeviceInfo bcDeviceInfo) {

        // Records whether the status was unknown before this result. It is read before item.onLine
        // is overwritten below, so onGetOnline fires only for a device's first result.
        boolean isGetOnline = false;
        //是否从未获取过状态
        if (item.onLine == DMAllDevice.OnLineStatu.NONE) {
            isGetOnline = true;
        }

        final TextView currentTv = textView;
        // Views are updated only if the tag still holds this position, meaning the view was not
        // rebound to another row while the request ran. For example, a request for position 3
        // whose view now carries tag 7 skips the view updates.
        if (textView != null && position == (Integer) currentTv.getTag(R.id.item_position)) {
            ViewHolder viewHolder = (ViewHolder) currentTv.getTag(R.id.item_viewhodler);
            if (bcDeviceInfo != null) {
                // Only errorCode 0 with non-null data and online true marks the device ONLINE. A
                // non-zero code, missing data, an offline flag or a failed request (null info)
                // each mark it OUTLINE and show the offline text.
                if (bcDeviceInfo.getErrorCode() == 0) {
                    BCDeviceInfoData current = bcDeviceInfo.getData();
                    if (current != null) {
                        //请求成功刷新view
                        if (current.getOnline()) {
                            item.onLine = DMAllDevice.OnLineStatu.ONLINE;
                            currentTv.setVisibility(View.GONE);
                            currentTv.setText("");
                            viewHolder.btn_restart.setVisibility(View.VISIBLE);
                        } else {
                            item.onLine = DMAllDevice.OnLineStatu.OUTLINE;
                            currentTv.setVisibility(View.VISIBLE);
                            currentTv.setText(getString(R.string.DM_MDNS_Device_Status_Offline));
                            viewHolder.btn_restart.setVisibility(View.GONE);
                        }
                    } else {
                        item.onLine = DMAllDevice.OnLineStatu.OUTLINE;
                        currentTv.setVisibility(View.VISIBLE);
                        currentTv.setText(getString(R.string.DM_MDNS_Device_Status_Offline));
                        viewHolder.btn_restart.setVisibility(View.GONE);
                    }
                } else {
                    item.onLine = DMAllDevice.OnLineStatu.OUTLINE;
                    currentTv.setVisibility(View.VISIBLE);
                    currentTv.setText(getString(R.string.DM_MDNS_Device_Status_Offline));
                    viewHolder.btn_restart.setVisibility(View.GONE);
                }
            } else {
                item.onLine = DMAllDevice.OnLineStatu.OUTLINE;
                currentTv.setVisibility(View.VISIBLE);
                currentTv.setText(getString(R.string.DM_MDNS_Device_Status_Offline));
                viewHolder.btn_restart.setVisibility(View.GONE);

            }

        } else {
            // When the view now shows another row, only the model changes, and it is set to
            // ONLINE.
            item.onLine = DMAllDevice.OnLineStatu.ONLINE;
        }
        //首次获取状态的回调

        if (null != mOnSwipeListener) {

            // Runs whether or not the view was updated above, and only when a listener is set.
            if (isGetOnline) {
                mOnSwipeListener.onGetOnline(position, item);
            }

        }

        // The request is finished, so its map entry is dropped and a later bind finds nothing to
        // cancel.
        requestCache.remove(currentTv);
    }

    /**
     * Row actions reported by the adapter. onDel, onRestart and onReConnect get the holder's
     * adapter position at tap time, and onGetOnline gets the position from bind time.
     */
    public interface onSwipeListener {
        void onDel(int position, DMAllDevice dmDevice);

        void onRestart(int position, DMAllDevice dmDevice);

        void onReConnect(int position, DMAllDevice dmDevice);

        void onGetOnline(int position, DMAllDevice dmDevice);
    }
}
