/*
 * Holds the list of connected clients for a RecyclerView and binds each one to a row showing its
 * name and address. addData swaps in a new list, onBindViewHolder fills a row, and a "me" label
 * shows only on the row whose address equals BaseValue.myIp.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.dmsdk.model.DMClientInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The phones and PCs connected to the device: name and address, with this phone (the address in
 * BaseValue.myIp) marked.
 */
public class ConnectDeviceUserAdapter extends RecyclerView.Adapter<ConnectDeviceUserAdapter.UserHolder> {
    private final Context mContext;
    /**
     * A private copy, so later changes to a list passed to addData are not seen.
     */
    private final List<DMClientInfo> mList = new ArrayList<>();

    public ConnectDeviceUserAdapter(Context context) {
        mContext = context;
    }

    /**
     * Replaces the shown clients with this answer of the device; null means none.
     */
    public void addData(List<DMClientInfo> clients) {
        // Does not notify the view; the caller must call notifyDataSetChanged to redraw.
        mList.clear();
        if (clients != null) {
            mList.addAll(clients);
        }
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(mContext).inflate(R.layout.settings_item_connected_user, parent, false));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        DMClientInfo info = mList.get(position);
        holder.name.setText(info.getName());
        holder.ip.setText(info.getIp());
        // A client with a null address is never marked.
        holder.me.setVisibility(info.getIp() != null && info.getIp().equals(BaseValue.myIp) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Caches the three text views of one row so findViewById runs only when the row is created.
     */
    static class UserHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView ip;
        final TextView me;

        UserHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.settings_client_name);
            ip = (TextView) itemView.findViewById(R.id.settings_client_ip);
            me = (TextView) itemView.findViewById(R.id.settings_client_me);
        }
    }
}
