/*
 * Shows a list of strings, one per row, in a plain ListView layout, with each new list set through
 * setData.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One text row per entry, for the operation lists shown in a DMPopup.
 */
public class PopupAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Starts empty so getCount works before setData is called.
     */
    private List<String> mData = new ArrayList<>();

    public PopupAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> data) {
        // The list is kept as given, not copied; null becomes an empty list.
        mData = data == null ? new ArrayList<String>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of simple_list_item_1 is a TextView, so the cast holds for inflated and reused
        // views alike.
        TextView view = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(mData.get(position));
        return view;
    }
}
