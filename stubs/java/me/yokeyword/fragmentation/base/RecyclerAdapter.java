// Stand-in for the MVP kit's RecyclerAdapter: a RecyclerView adapter over a data list with an item callback.
package me.yokeyword.fragmentation.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    public List<T> data = new ArrayList<>();
    protected RecyclerItemCallback<T, VH> recItemClick;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (data != null && !data.isEmpty()) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void addData(int position, List<T> data) {
        if (data != null && !data.isEmpty()) {
            this.data.addAll(position, data);
            notifyDataSetChanged();
        }
    }

    public void removeElement(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public RecyclerItemCallback<T, VH> getRecItemClick() {
        return recItemClick;
    }

    public void setRecItemClick(RecyclerItemCallback<T, VH> recItemClick) {
        this.recItemClick = recItemClick;
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }
}
