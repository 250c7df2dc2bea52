/*
 * Drives a RecyclerView with a fixed list of eight rows: row 0 is a header, and rows 1 to 7 each
 * show one error-scene string with a select mark. At most one row is selected at a time.
 * selectedPosition records that row so rebinding restores its mark, and preSelectedPos holds the
 * holder currently showing the mark so the next click can clear that view directly. Each click
 * toggles the tapped row and reports it through the optional callback, passing the row's text, or
 * an empty string when the row was deselected.
 */
package com.zenribex.airdiskhdd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.zenribex.airdiskhdd.R;

import java.util.ArrayList;

import me.yokeyword.fragmentation.base.RecyclerItemCallback;
import me.yokeyword.fragmentation.kit.KnifeKit;

public class ErrorTypeListAdapter extends RecyclerView.Adapter {


    public static final int ITEM_HEADER = 1000;
    public static final int ITEM_CONTENT = 1001;

    private LayoutInflater mInflater = null;
    private Context mContext = null;

    /**
     * Optional. Clicks still toggle selection when it is null.
     */
    private RecyclerItemCallback<String, RecyclerView.ViewHolder> recItemClick;
    /**
     * Holds at most one holder: the one whose mark is currently shown as selected.
     */
    private ArrayList<RecyclerView.ViewHolder> preSelectedPos = new ArrayList<>();
    /**
     * -1 means no row is selected. Otherwise it is a content position from 1 to 7.
     */
    private int selectedPosition = -1;


    public void setRecitemClick(RecyclerItemCallback<String, RecyclerView.ViewHolder> recitemClick) {
        this.recItemClick = recitemClick;
    }

    public ErrorTypeListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any other viewType, which getItemViewType never produces.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ITEM_HEADER:
                View headerView = mInflater.inflate(R.layout.item_error_occur_header, parent, false);
                viewHolder = new ItemViewHeader(headerView);
                break;

            case ITEM_CONTENT:
                View contentView = mInflater.inflate(R.layout.item_error_occur_content, parent, false);
                viewHolder = new ItemViewContent(contentView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The header row always shows the same pick-scene string.
        if (holder instanceof ItemViewHeader) {
            ((ItemViewHeader) holder).tvErrorHeader.setText(R.string.DM_Send_Error_Scene_Pick);
        } else {
            final ItemViewContent itemView = (ItemViewContent) holder;
            // Content position n shows scene string n, for n from 1 to 7.
            switch (position) {
                case 1:
                    itemView.tvErrorContent.setText(R.string.DM_Send_Error_Scene_List_1);
                    break;
                case 2:
                    itemView.tvErrorContent.setText(R.string.DM_Send_Error_Scene_List_2);
                    break;
                case 3:
                    itemView.tvErrorContent.setText(R.string.DM_Send_Error_Scene_List_3);
                    break;
                case 4:
                    itemView.tvErrorContent.setText(R.string.DM_Send_Error_Scene_List_4);
                    break;
                case 5:
                    itemView.tvErrorContent.setText(R.string.DM_Send_Error_Scene_List_5);
                    break;
                case 6:
                    itemView.tvErrorContent.setText(R.string.DM_Send_Error_Scene_List_6);
                    break;
                case 7:
                    itemView.tvErrorContent.setText(R.string.DM_Send_Error_Scene_List_7);
                    break;
            }
            // The holder may be recycled from another position, so it is first dropped from
            // preSelectedPos and re-added only when this position is the selected one.
            boolean selected = position == selectedPosition;
            itemView.ivErrorSelect.setSelected(selected);
            preSelectedPos.remove(holder);
            if (selected) {
                preSelectedPos.clear();
                preSelectedPos.add(holder);
            }
            ((ItemViewContent) holder).rlErrorContainer.setOnClickListener(view -> {
                // Reads the current mark before clearing the previous selection. Example: with row
                // 5 selected, tapping row 3 clears row 5's mark, sets selectedPosition to 3 and
                // marks row 3. Tapping row 3 again sets it back to -1 and leaves nothing marked.
                boolean isSelect = itemView.ivErrorSelect.isSelected();
                resetPreItemSelected();
                selectedPosition = isSelect ? -1 : position;


                if(!isSelect){
                    itemView.ivErrorSelect.setSelected(true);
                    preSelectedPos.add(holder);
                }

                // The callback gets the bound position, the row text (or an empty string on
                // deselection), -1 and the holder.
                if (recItemClick != null) {
                    if(!isSelect) {
                        recItemClick.onItemClick(position, itemView.tvErrorContent.getText().toString(), -1, holder);
                    }else{
                        recItemClick.onItemClick(position,"" , -1, holder);
                    }
                }

            });
        }

    }

    @Override
    public int getItemCount() {
        // One header plus the seven scene strings handled in onBindViewHolder.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_HEADER : ITEM_CONTENT;
    }

    /**
     * Clears the mark on the stored holder and empties the list. A stored holder that is not a
     * content holder is left in place.
     */
    private void resetPreItemSelected() {
        if (preSelectedPos.size() > 0) {
            RecyclerView.ViewHolder holder = preSelectedPos.get(0);
            if (holder instanceof ItemViewContent) {
                ((ItemViewContent) holder).ivErrorSelect.setSelected(false);
                preSelectedPos.clear();
            }
        }
    }

    class ItemViewHeader extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_item_error_header)
        TextView tvErrorHeader;

        public ItemViewHeader(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }

    /**
     * ErrorTypeListAdapter$ItemViewContent_ViewBinding sets these three fields from the row view
     * and clears them on unbind.
     */
    class ItemViewContent extends RecyclerView.ViewHolder {
        @BindView(R.id.rl_item_error_container)
        RelativeLayout rlErrorContainer;
        @BindView(R.id.tv_item_error_content)
        TextView tvErrorContent;
        @BindView(R.id.cb_item_error_select)
        ImageView ivErrorSelect;

        public ItemViewContent(View itemView) {
            super(itemView);
            KnifeKit.bind(this, itemView);
        }
    }
}
