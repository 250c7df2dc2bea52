/*
 * Lets the user pick one of six sort orders for a file list by tapping image toggles: name, size
 * or time, each descending or ascending. On creation it reads the current code from
 * OkHttpUtils.baiduSort and selects the matching toggle. Each tap clears all six toggles and
 * selects the tapped one, so at most one is ever selected. The right button runs saveCurrentSort,
 * which turns the selection back into a code and stores it under "baidu_sort" with SPUtils and in
 * OkHttpUtils.baiduSort, then calls the caller's listener. Builder gathers row visibility, title,
 * type and button settings before the dialog is built.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.utils.SPUtils;

public class BaiduFileSortDialog extends UDiskBaseDialog implements View.OnClickListener {
    private ImageView cb_name_aesc;
    private ImageView cb_name_desc;
    private ImageView cb_size_aesc;
    private ImageView cb_size_desc;
    private ImageView cb_time_aesc;
    private ImageView cb_time_desc;
    private RelativeLayout layout_date;
    private RelativeLayout layout_name;
    private RelativeLayout layout_size;
    private Context mContext;
    private int mOrder;
    private int mType;
    /**
     * Sort code shared with OkHttpUtils.baiduSort: 1 name descending, 2 name ascending, 3 size
     * descending, 4 size ascending, 5 time descending, 6 time ascending.
     */
    int sortValue ;
    boolean sortEnabled = true;
    /**
     * 是否有大小的选项
     */
    boolean showSizeItem = true;
    /**
     * Rows whose flag is false are set GONE in initViews, and the flags are read only there,
     * during construction.
     */
    boolean showDateItem = true;
    boolean showNameItem = true;

    boolean isOnlyTimeSort = false;

    /**
     * Every row stays visible here because the show flags keep their true defaults.
     */
    public BaiduFileSortDialog(Context context, int type) {
        super(context);
        this.mContext = context;
        super.initView(type, R.layout.dialog_sort);
        setCancelable(true);
        initViews();
    }

    /**
     * The builder's settings are copied before initViews runs because initViews reads the show
     * flags; assigning them afterwards would leave all three rows visible.
     */
    public BaiduFileSortDialog(Builder builder) {
        super(builder.context);
        mContext = builder.context;
        this.showDateItem = builder.showDateItem;
        this.showSizeItem = builder.showSizeItem;
        this.showNameItem = builder.showNameItem;
        this.mType = builder.type;
        this.isOnlyTimeSort = builder.isOnlyTimeSort;

        super.initView(builder.type, R.layout.dialog_sort);
        setCancelable(true);
        initViews();
        setTitleContent(builder.title);

        // A button is added only when the builder was given its text; a null listener is allowed,
        // and the wrapper just skips the call.
        if (builder.leftBtnString != null) {
            super.setLeftBtn(builder.leftBtnString, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (builder.leftBtnListenter != null) {
                        builder.leftBtnListenter.onClick(dialog, which);
                    }

                }
            });
        }
        // Calls super.setRightBtn so this class's own override does not wrap it a second time.
        // Saving comes first, so the caller's listener already sees the new OkHttpUtils.baiduSort.
        if (builder.rightBtnString != null) {
            super.setRightBtn(builder.rightBtnString, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveCurrentSort();
                    if (builder.rightBtnListenter != null) {
                        builder.rightBtnListenter.onClick(dialog, which);
                    }

                }
            });
        }
    }


    /**
     * Looks up the six toggles and three rows, makes this dialog the click handler for every
     * toggle, applies row visibility, then marks the stored sort. Both constructors call it after
     * initView has been given dialog_sort.
     */
    private void initViews() {
        View rootView = getCustomView();
        cb_name_aesc = (ImageView) rootView.findViewById(R.id.cb_name_aesc);
        cb_name_desc = (ImageView) rootView.findViewById(R.id.cb_name_desc);
        cb_size_aesc = (ImageView) rootView.findViewById(R.id.cb_size_aesc);
        cb_size_desc = (ImageView) rootView.findViewById(R.id.cb_size_desc);
        cb_time_aesc = (ImageView) rootView.findViewById(R.id.cb_time_aesc);
        cb_time_desc = (ImageView) rootView.findViewById(R.id.cb_time_desc);

        cb_name_aesc.setOnClickListener(this);
        cb_name_desc.setOnClickListener(this);
        cb_size_aesc.setOnClickListener(this);
        cb_size_desc.setOnClickListener(this);
        cb_time_aesc.setOnClickListener(this);
        cb_time_desc.setOnClickListener(this);
        layout_date = (RelativeLayout) rootView.findViewById(R.id.layout_time);
        layout_name = (RelativeLayout) rootView.findViewById(R.id.layout_name);
        layout_size = (RelativeLayout) rootView.findViewById(R.id.layout_size);
        layout_date.setVisibility(showDateItem ? View.VISIBLE : View.GONE);
        layout_name.setVisibility(showNameItem ? View.VISIBLE : View.GONE);
        layout_size.setVisibility(showSizeItem ? View.VISIBLE : View.GONE);
        getCurrentSortInfo();


    }

    @Override
    public void setLeftBtn(CharSequence text, final OnClickListener listener) {
        super.setLeftBtn(text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
            }
        });
    }


    @Override
    public void setRightBtn(CharSequence text, final OnClickListener listener) {
        super.setRightBtn(text, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveCurrentSort();
                listener.onClick(dialog, which);
            }
        });
    }

    /**
     * Clears all six toggles, then selects the one for the current code. A code outside 1 to 6,
     * such as 0, leaves none selected.
     */
    private void getCurrentSortInfo() {
        sortValue = OkHttpUtils.baiduSort;

        cb_name_aesc.setSelected(false);
        cb_name_desc.setSelected(false);
        cb_size_aesc.setSelected(false);
        cb_size_desc.setSelected(false);
        cb_time_aesc.setSelected(false);
        cb_time_desc.setSelected(false);
        switch (sortValue) {
            case 1:
                //name
                cb_name_desc.setSelected(true);
                break;
            case 2:
                cb_name_aesc.setSelected(true);
                break;
            case 3:
                cb_size_desc.setSelected(true);
                break;
            case 4:
                cb_size_aesc.setSelected(true);
                break;
            case 5:
                cb_time_desc.setSelected(true);
                break;
            case 6:
                cb_time_aesc.setSelected(true);
                break;
            default:
                break;
        }
    }


    /**
     * Checks the toggles in a fixed order and keeps the first one selected. Because onClick leaves
     * at most one selected, the order does not change the outcome. If none is selected, sortValue
     * keeps the code read at creation; for example, a stored 0 is written back as 0.
     */
    public void saveCurrentSort() {
        if (cb_name_desc.isSelected()) {
            //name
            sortValue = 1;
        } else if (cb_name_aesc.isSelected()) {
            sortValue = 2;
        } else if (cb_time_desc.isSelected()) {
            sortValue = 5;
        } else if (cb_time_aesc.isSelected()) {
            sortValue = 6;
        } else if (cb_size_desc.isSelected()) {
            sortValue = 3;
        } else if (cb_size_aesc.isSelected()) {
            sortValue = 4;
        }
        // The code is written to both places, so it survives in preferences and the static field
        // reflects it at once.
        SPUtils.put(BrothersApplication.getInstance(), "baidu_sort", sortValue);
        OkHttpUtils.baiduSort = sortValue;
    }


    @Override
    public void onClick(View view) {
        cb_name_aesc.setSelected(false);
        cb_name_desc.setSelected(false);
        cb_size_aesc.setSelected(false);
        cb_size_desc.setSelected(false);
        cb_time_aesc.setSelected(false);
        cb_time_desc.setSelected(false);
        switch (view.getId()) {
            case R.id.cb_name_aesc:
                cb_name_aesc.setSelected(true);
                break;
            case R.id.cb_name_desc:
                cb_name_desc.setSelected(true);
                break;
            case R.id.cb_size_aesc:
                cb_size_aesc.setSelected(true);
                break;
            case R.id.cb_size_desc:
                cb_size_desc.setSelected(true);
                break;
            case R.id.cb_time_aesc:
                cb_time_aesc.setSelected(true);
                break;
            case R.id.cb_time_desc:
                cb_time_desc.setSelected(true);
                break;
            default:
                break;
        }

    }

    public static class Builder {
        Context context;
        /**
         * 是否有大小的选项
         */
        boolean showSizeItem = true;
        boolean showDateItem = true;
        boolean showNameItem = true;
        boolean isOnlyTimeSort = false;
        String leftBtnString;
        OnClickListener leftBtnListenter;
        String rightBtnString;
        String title;
        OnClickListener rightBtnListenter;
        /**
         * Passed to initView as the dialog type; it stays 0 unless setType is called.
         */
        int type;

        public Builder(Context context) {
            this.context = context;
        }

        public BaiduFileSortDialog.Builder showDate(boolean showDateItem) {
            this.showDateItem = showDateItem;
            return this;
        }

        public BaiduFileSortDialog.Builder showSize(boolean showSizeItem) {
            this.showSizeItem = showSizeItem;
            return this;
        }

        public BaiduFileSortDialog.Builder showName(boolean showNameItem) {
            this.showNameItem = showNameItem;
            return this;
        }

        public BaiduFileSortDialog.Builder setTitleContent(String title) {
            this.title = title;
            return this;
        }

        public BaiduFileSortDialog.Builder setType(int type) {
            this.type = type;
            return this;
        }

        public BaiduFileSortDialog.Builder isOnlyTimeSort(boolean isOnlyTimeSort) {
            this.isOnlyTimeSort = isOnlyTimeSort;
            return this;
        }

        public BaiduFileSortDialog.Builder setLeftBtn(String buttonText, OnClickListener listener) {
            leftBtnString = buttonText;
            leftBtnListenter = listener;
            return this;
        }

        public BaiduFileSortDialog.Builder setRightBtn(String buttonText, OnClickListener listener) {
            rightBtnString = buttonText;
            rightBtnListenter = listener;
            return this;
        }


        /**
         * The button wrappers read the builder's listener fields when clicked. A listener set on
         * the builder after build therefore still changes what a click calls, provided the button
         * text was set before build.
         */
        public BaiduFileSortDialog build() {
            return new BaiduFileSortDialog(this);
        }

    }


}
