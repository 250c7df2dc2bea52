// Stand-in for the MVP kit's RecyclerItemCallback: item click callbacks of a RecyclerAdapter.
package me.yokeyword.fragmentation.base;

public abstract class RecyclerItemCallback<T, VH> {
    public void onItemClick(int position, T model, int tag, VH holder) {
    }

    public void onItemLongClick(int position, T model, int tag, VH holder) {
    }
}
