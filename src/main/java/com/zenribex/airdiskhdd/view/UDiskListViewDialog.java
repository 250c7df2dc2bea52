package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.DeviceListAdapter;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.utils.NpaLinearLayoutManager;
import com.zenribex.dmsdk.model.DMDevice;

import me.yokeyword.fragmentation.base.RecyclerItemCallback;

/**
 * 列表 dialog
 */
public class UDiskListViewDialog extends UDiskBaseDialog {

    private MyItemClickListener myItemClickListener;

    public void setMyItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }

    /**
     * Lists devices from the caller's adapter in a RecyclerView 325 dp wide, cancellable with
     * back. Row content and updates belong to the adapter; its item click is set to call
     * clickListener.
     */
    public UDiskListViewDialog(Context context,
                               int buttonType, DeviceListAdapter adapter,
                               MyItemClickListener clickListener) {

        super(context);
        super.initView(buttonType, R.layout.dialog_listview);

        setMyItemClickListener(clickListener);
        setWidthDip(325);
        RecyclerView recyclerView = (RecyclerView) getCustomView().findViewById(R.id.lv_content);
        LinearLayoutManager llm = new NpaLinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        // 设置adapter
        recyclerView.setAdapter(adapter);
        // A tapped row reaches the caller's listener with its device.
        adapter.setRecItemClick(new RecyclerItemCallback<DMAllDevice, DeviceListAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMAllDevice model, int tag, DeviceListAdapter.ViewHolder holder) {
                if (myItemClickListener != null) {
                    myItemClickListener.onClick(UDiskListViewDialog.this, position, new DMDevice(model.ssid, model.ip, model.mac, model.model));
                }
            }
        });
        setCancelable(true);
    }

    public interface MyItemClickListener {
        /**
         * which and deviceInfo identify the chosen row and its device.
         */
        public void onClick(DialogInterface dialog, int which, DMDevice deviceInfo);
    }
}
