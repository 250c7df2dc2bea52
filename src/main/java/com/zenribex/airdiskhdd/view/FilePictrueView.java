/*
 * Shows pictures in two layouts: an album grid of DMAlbumInfo in a two-column RecyclerView, and a
 * date list of ImageFolder groups in a sticky-header list, each paired with its own XRefreshView
 * for pull-to-refresh and load-more. Tapping the album or date tab leaves edit mode, switches
 * layout and loads data only when that layout's list is still empty. Loading goes through a lazily
 * created presenter, which calls back onLoadDataWithList or onLoadDataWithGrid to refill the lists
 * the adapters were built with. Selections from the adapters go into mSelectedFolderPathList
 * (grid) or mSelectedIDList (date list) and are broadcast over RxBus together with the edit state
 * mState.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.bumptech.glide.Glide;
import com.zenribex.airdiskhdd.BaseView;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.FilePictrueViewGridAdapter;
import com.zenribex.airdiskhdd.adapter.FilePictrueViewListAdapter;
import com.zenribex.airdiskhdd.event.MainEditStatu;
import com.zenribex.airdiskhdd.model.DirViewStateChangeEvent;
import com.zenribex.airdiskhdd.model.ImageFolder;
import com.zenribex.airdiskhdd.present.FilePictrueViewP;
import com.zenribex.airdiskhdd.utils.CollectionUtil;
import com.zenribex.airdiskhdd.utils.DipPixelUtil;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMAlbumInfo;
import com.zenribex.dmsdk.model.DMDir;
import com.zenribex.dmsdk.model.DMFile;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FilePictrueView extends FrameLayout implements IFileExplorer, BaseView<FilePictrueViewP>, FilePictrueViewGridAdapter.OnSelectChangeListener, FilePictrueViewListAdapter.OnSelectOrModeChangeListener
{
    /**
     * Albums for the grid layout; refilled in place with clear/addAll and followed by an adapter
     * notify, never reassigned.
     */
    public List<DMAlbumInfo> mMulPictrueGroupList = new ArrayList<>();
    private FilePictrueViewListAdapter mAdapterList;
    private FilePictrueViewGridAdapter mAdapterGrid;

    /**
     * Grid-layout selection, filled by OnSelectChangeFolder one album at a time or by
     * setGridSelected with DMDir copies of every album.
     */
    private List<DMFile> mSelectedFolderPathList = new ArrayList<>();
    /**
     * Date-layout groups; each ImageFolder's list holds the DMFile pictures whose selected flag
     * setListSelected sets.
     */
    private List<ImageFolder> mPicsUnitList = new ArrayList<>();
    /**
     * Date-layout selection of single pictures, kept separate from the album selection above.
     */
    public ArrayList<DMFile> mSelectedIDList = new ArrayList<>();

    private StickyListHeadersListView mList;
    XRefreshView swipeRefreshList;
    private View mEmptyLayout;

    private RecyclerView mGrid;
    XRefreshView swipe_refresh_grid;
    private View mEmptyLayout1;

    private View mLoadingView;

    private TextView text_album, text_date;

    private LayoutInflater mInflater;

    /**
     * Edit state: 1 is normal and 3 is edit, as mapped in OnModeChange and switchMode; starting at
     * 1 makes switchMode(1) a no-op until edit mode has been entered.
     */
    private int mState = 1;
    /**
     * Starts as the grid layout, matching the album tab that init marks as selected.
     */
    public int mCurUiMode = UI_MODE_GRID;
    public Activity mContext;
    public Fragment mCurFragment;

    private OnPicTypeChangeListener mTypeChangeListener;

    public static final int UI_MODE_GRID = 1;
    public static final int UI_MODE_DATE = 2;



    /**
     * mContext and mCurFragment must be set before init, because init inflates with mContext and
     * hands both to the adapters.
     */
    public FilePictrueView(Activity c, Fragment f)
    {
        super(c);
        mContext = c;
        mCurFragment = f;
        init();
    }



    /**
     * Told UI_MODE_GRID or UI_MODE_DATE when the user taps the other tab; registered through
     * setOnPicTypeChangeListener.
     */
    public interface OnPicTypeChangeListener
    {
        void onTypeChange(int type);
    }


    public interface LoadItemCompleteListener
    {
        void onLoadItemComplete(List<DMFile> imgList);

    }



    public interface EditChangedListener
    {
        void editChanged(List<DMFile> imgList);
    }


    @Override
    public FilePictrueViewP newP()
    {
        return new FilePictrueViewP();
    }


    FilePictrueViewP mPresenter;
    /**
     * Creates and starts the presenter on first use only; init calls this at its end so the
     * presenter exists before any load is requested.
     */
    protected FilePictrueViewP getP()
    {
        if (mPresenter == null)
        {
            mPresenter = newP();
            if (mPresenter != null)
            {
                mPresenter.start(this);
            }
        }
        return mPresenter;
    }


    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Checked on the field, not through getP, so a view that never made a presenter does not
        // create one just to stop it.
        if (mPresenter != null)
        {
            getP().stop();
        }
    }



    /**
     * Grid-adapter callback for one album; after the change the whole current selection is sent
     * with the current edit state.
     */
    @Override
    public void OnSelectChangeFolder(DMFile mPictrueUnit, boolean select)
    {
        if (select)
        {
            mSelectedFolderPathList.add(mPictrueUnit);
        }
        else
        {
            mSelectedFolderPathList.remove(mPictrueUnit);
        }





        RxBus.getDefault().send(new DirViewStateChangeEvent(mState, "", mSelectedFolderPathList));
    }



    /**
     * Date-list callback that passes a batch of pictures, such as one group's pictures; the
     * complete selection list is sent afterwards, not only the change.
     */
    @Override
    public void OnSelectChange(List<DMFile> mPictrueUnit, boolean selected)
    {
        if (selected)
        {
            CollectionUtil.removeAll(mSelectedIDList, mPictrueUnit);
            mSelectedIDList.addAll(mPictrueUnit);
        }
        else
        {
            mSelectedIDList.removeAll(mPictrueUnit);
        }

        RxBus.getDefault().send(new DirViewStateChangeEvent(mState, "", mSelectedIDList));
    }


    @Override
    public void OnModeChange(FilePictrueViewListAdapter.Mode m)
    {
        // Maps the adapter's MODE_EDIT to state 3 and anything else to 1.
        switchMode(m == FilePictrueViewListAdapter.Mode.MODE_EDIT ? 3 : 1);

    }



    /**
     * isAdd false starts over from the first page, isAdd true asks for the next page. A fresh load
     * re-arms the container's load-complete flag so load-more works again after the end was
     * reached earlier. Only the container of the current layout is touched.
     */
    public void reloadItems(boolean showLoadingView, boolean isAdd)
    {
        if(showLoadingView) mLoadingView.setVisibility(View.VISIBLE);
        if (mCurUiMode == UI_MODE_DATE)
        {
            if (!isAdd)
            {
                if (swipeRefreshList.hasLoadCompleted())
                {
                    swipeRefreshList.setLoadComplete(false);
                }
            }
            getP().loadItemsListData(isAdd);
        }
        else if (mCurUiMode == UI_MODE_GRID)
        {
            if (!isAdd)
            {
                if (swipe_refresh_grid.hasLoadCompleted())
                {
                    swipe_refresh_grid.setLoadComplete(false);
                }
            }
            getP().loadItemsGridData(isAdd);
        }
    }



    /**
     * Makes the layout visible first, then loads only when its list is empty. Example: the first
     * tap on the date tab finds mPicsUnitList empty, so reloadItems(true, false) shows the spinner
     * and asks the presenter for list data with isAdd false; a later tap finds groups and just
     * hides the spinner.
     */
    public void switchUIAndLoadData(int mode)
    {
        setUIMode(mode);
        if (mode == UI_MODE_DATE)
        {
            if(mPicsUnitList != null && mPicsUnitList.size() > 0)
            {
                mLoadingView.setVisibility(GONE);
                return;
            }
            reloadItems(true, false);
        }
        else if (mode == UI_MODE_GRID)
        {
            if(mMulPictrueGroupList != null && mMulPictrueGroupList.size() > 0)
            {
                mLoadingView.setVisibility(GONE);
                return;
            }
            reloadItems(true, false);
        }
    }


    /**
     * Only toggles which container is visible; it loads nothing.
     */
    private void setUIMode(int uiMode)
    {
        mCurUiMode = uiMode;
        if (mCurUiMode == UI_MODE_DATE)
        {
            swipeRefreshList.setVisibility(VISIBLE);
            swipe_refresh_grid.setVisibility(GONE);
        }
        else if (mCurUiMode == UI_MODE_GRID)
        {
            swipeRefreshList.setVisibility(GONE);
            swipe_refresh_grid.setVisibility(VISIBLE);
        }
    }



    public int getCurUIMode()
    {
        return mCurUiMode;
    }



    private void init()
    {
        mInflater = LayoutInflater.from(mContext);
        // The inflated layout is added to this FrameLayout by addView at the end of init.
        View v = mInflater.inflate(R.layout.filemanager_typer_pictrue_explorer_view, null);
        mLoadingView = v.findViewById(R.id.loading);
        initListViewConfig(v);
        initRecycleViewConfig(v);
        text_album = (TextView) v.findViewById(R.id.text_album);
        text_date = (TextView) v.findViewById(R.id.text_date);
        // Album tab starts selected because mCurUiMode starts as the grid layout.
        text_album.setSelected(true);
        text_album.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the tab that is already active does nothing.
                if (!text_album.isSelected())
                {
                    MobclickAgent.onEvent(mContext, "Categories_Browse_Image_Album");
                    text_album.setSelected(true);
                    text_date.setSelected(false);
                    if(mTypeChangeListener != null) mTypeChangeListener.onTypeChange(UI_MODE_GRID);
                    // switchMode runs while mCurUiMode still names the layout being left, so that
                    // layout's selection is cleared before the switch.
                    switchMode(1);

                    RxBus.getDefault().send(new MainEditStatu(false));
                    switchUIAndLoadData(UI_MODE_GRID);
                }
            }
        });

        text_date.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!text_date.isSelected())
                {
                    MobclickAgent.onEvent(mContext, "Categories_Browse_Image_Date");
                    text_date.setSelected(true);
                    text_album.setSelected(false);
                    if(mTypeChangeListener != null) mTypeChangeListener.onTypeChange(UI_MODE_DATE);
                    // Same order as the album tab: edit mode is left and the album selection
                    // cleared before switching to the date layout.
                    RxBus.getDefault().send(new MainEditStatu(false));
                    switchMode(1);
                    switchUIAndLoadData(UI_MODE_DATE);
                }
            }
        });

        addView(v);
        // Creates and starts the presenter once the views exist.
        getP();
    }



    private void initListViewConfig(View parent)
    {
        mList = (StickyListHeadersListView) parent.findViewById(R.id.list);
        swipeRefreshList = (XRefreshView) parent.findViewById(R.id.swipe_refresh);
        mAdapterList = new FilePictrueViewListAdapter(mContext, mPicsUnitList, this, mCurFragment);
        mList.setAdapter(mAdapterList);
        // Glide loading pauses only while a finger drags the list; any other state, fling
        // included, resumes it if it was paused.
        mList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            private boolean sIsScrolling = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

                if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                {
                    sIsScrolling = true;
                    Glide.with(mContext).pauseRequests();

                }
                else
                {
                    if (sIsScrolling)
                    {
                        Glide.with(mContext).resumeRequests();
                    }
                    sIsScrolling = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        // Both gestures go through reloadItems, which acts on mCurUiMode; this container is only
        // visible in the date layout.
        swipeRefreshList.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener()
        {

            @Override
            public void onRefresh(boolean isPullDown)
            {
                reloadItems(false, false);
            }



            @Override
            public void onLoadMore(boolean isSilence)
            {
                reloadItems(false, true);
            }
        });
        swipeRefreshList.setPullRefreshEnable(true);
        swipeRefreshList.setPullLoadEnable(true);
        swipeRefreshList.setAutoLoadMore(true);
        swipeRefreshList.setMoveForHorizontal(true);
        swipeRefreshList.setPinnedTime(800);
        swipeRefreshList.setHideFooterWhenComplete(false);
        // Empty view shown by the container when enableEmptyView(true) is called after a load or
        // delete leaves no groups.
        mEmptyLayout = mInflater.inflate(R.layout.filemanager_typer_dir_empty, null);
        swipeRefreshList.setEmptyView(mEmptyLayout);
    }



    private void initRecycleViewConfig(View parent)
    {
        mGrid = (RecyclerView) parent.findViewById(R.id.grid);
        // Half the screen width less 30 dp, matching the two columns below. Example: if dip2px
        // returns 90 for 30 dp on a 1080-px-wide screen, each item is (1080 - 90) / 2 = 495 px.
        int ItemWidth = (Resources.getSystem().getDisplayMetrics().widthPixels-DipPixelUtil.dip2px(getContext(),30))/2;
        mAdapterGrid = new FilePictrueViewGridAdapter(mContext, ItemWidth, mMulPictrueGroupList, this, mCurFragment);
        GridLayoutManager sglm = new GridLayoutManager(mContext, 2);
        mGrid.setLayoutManager(sglm);
        mGrid.setAdapter(mAdapterGrid);

        swipe_refresh_grid = (XRefreshView) parent.findViewById(R.id.swipe_refresh_grid);
        // Same refresh and load-more wiring as the list container; reloadItems picks the grid
        // loader when mCurUiMode is the grid layout.
        swipe_refresh_grid.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener()
        {
            @Override
            public void onRefresh(boolean isPullDown)
            {
                reloadItems(false, false);
            }



            @Override
            public void onLoadMore(boolean isSilence)
            {
                reloadItems(false, true);
            }
        });
        // The load-more footer is given to the grid adapter, not the container.
        mAdapterGrid.setCustomLoadMoreView(new XRefreshViewFooter(mContext));
        swipe_refresh_grid.setPullRefreshEnable(true);
        swipe_refresh_grid.setPullLoadEnable(true);
        swipe_refresh_grid.setAutoLoadMore(true);
        swipe_refresh_grid.setMoveForHorizontal(true);
        swipe_refresh_grid.setPinnedTime(800);
        swipe_refresh_grid.setHideFooterWhenComplete(false);


        mEmptyLayout1 = mInflater.inflate(R.layout.filemanager_typer_dir_empty, null);
        swipe_refresh_grid.setEmptyView(mEmptyLayout1);


        mGrid.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            private boolean sIsScrolling = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Unlike the list, the grid pauses during both dragging and settling and resumes
                // only at idle. isDestroyed exists from API 17 on, so below that Glide is always
                // called; from API 17 on it is skipped once the activity is destroyed.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
                {
                    sIsScrolling = true;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !mContext.isDestroyed())
                        Glide.with(mContext).pauseRequests();
                }
                else if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    if (sIsScrolling && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !mContext.isDestroyed()))
                    {
                        Glide.with(mContext).resumeRequests();
                    }
                    sIsScrolling = false;
                }
            }

        });
    }



    /**
     * Presenter callback for the date layout. For a load-more result the groups are replaced by
     * d.list, not appended to; a null d.list keeps the current groups.
     */
    public void onLoadDataWithList(FilePictrueViewP.DataList d)
    {
        if (d.isAdd)
        {
            if (d.list != null) {mPicsUnitList.clear();mPicsUnitList.addAll(d.list);}

            // Complete marks the end so no further load-more is triggered; otherwise only the
            // footer's loading state is stopped.
            if (d.isComplete)
            {
                swipeRefreshList.setLoadComplete(true);
            }
            else
            {
                swipeRefreshList.stopLoadMore();
            }
        }
        else
        {
            mPicsUnitList.clear();
            if (d.list != null) mPicsUnitList.addAll(d.list);

            if (d.isComplete)
            {
                swipeRefreshList.setLoadComplete(true);
            }
            // A refresh always stops the pull indicator, whether or not more pages remain.
            swipeRefreshList.stopRefresh();
        }

        mAdapterList.notifyDataSetChanged();
        // The spinner is hidden only when the date layout is showing, so a list result does not
        // hide the spinner of a grid load in progress.
        if (mLoadingView.getVisibility() == VISIBLE && mCurUiMode == UI_MODE_DATE)
        {
            mLoadingView.setVisibility(GONE);
        }

        if(mPicsUnitList != null && mPicsUnitList.size() > 0)swipeRefreshList.enableEmptyView(false);
        else swipeRefreshList.enableEmptyView(true);






        // Re-applies the visibility of both containers for the current layout after the data and
        // empty-view changes.
        setUIMode(mCurUiMode);
    }



    /**
     * Replaces the groups after a delete without touching the refresh or load-more state.
     */
    public void notifyDataChangeByDelete(List<ImageFolder> list)
    {
        mPicsUnitList.clear();
        if (list != null) mPicsUnitList.addAll(list);
        mAdapterList.notifyDataSetChanged();

        if(mPicsUnitList != null && mPicsUnitList.size() > 0)swipeRefreshList.enableEmptyView(false);
        else swipeRefreshList.enableEmptyView(true);
    }



    /**
     * Presenter callback for the grid layout. Load-more appends d.list after
     * CollectionUtil.removeAll takes those albums out of the current list; a refresh replaces
     * everything.
     */
    public void onLoadDataWithGrid(FilePictrueViewP.AlbumDataList d)
    {
        if (d.isAdd)
        {
            if (d.list != null) {CollectionUtil.removeAll(mMulPictrueGroupList, d.list);mMulPictrueGroupList.addAll(d.list);}
            if (d.isComplete)
            {
                swipe_refresh_grid.setLoadComplete(true);
            }
            else
            {
                swipe_refresh_grid.stopLoadMore();
            }
        }
        else
        {
            mMulPictrueGroupList.clear();
            if (d.list != null) mMulPictrueGroupList.addAll(d.list);
            if (d.isComplete)
            {
                swipe_refresh_grid.setLoadComplete(true);
            }
            swipe_refresh_grid.stopRefresh();
        }

        mAdapterGrid.notifyDataSetChanged();

        // Hidden only while the grid layout is showing, for the same reason as in
        // onLoadDataWithList.
        if (mLoadingView.getVisibility() == VISIBLE && mCurUiMode == UI_MODE_GRID)
        {
            mLoadingView.setVisibility(GONE);
        }

        if(mMulPictrueGroupList != null && mMulPictrueGroupList.size() > 0)swipe_refresh_grid.enableEmptyView(false);
        else swipe_refresh_grid.enableEmptyView(true);

        setUIMode(mCurUiMode);
    }

    /**
     * Refreshes only the adapter and empty view of the current layout; any value other than the
     * grid layout is treated as the date layout.
     */
    public void notifyDataSetChanged()
    {
        if (mCurUiMode == UI_MODE_GRID)
        {
            mAdapterGrid.notifyDataSetChanged();
            swipe_refresh_grid.enableEmptyView(mMulPictrueGroupList.size() > 0 ? false : true);
        }
        else
        {
            mAdapterList.notifyDataSetChanged();
            swipeRefreshList.enableEmptyView(mPicsUnitList.size() > 0 ? false : true);
        }
    }



    @Override
    public void switchMode(int mode)
    {
        // Does nothing when the state is unchanged. Example: in the date layout with mState 1,
        // switchMode(3) clears every picture's selected flag and mSelectedIDList, puts the list
        // adapter in MODE_EDIT and turns off pull-to-refresh.
        if (mState != mode)
        {
            mState = mode;
            if (mCurUiMode == UI_MODE_DATE)
            {
                setListSelected(false);
                mAdapterList.setMode(mState == 3 ? FilePictrueViewListAdapter.Mode.MODE_EDIT : FilePictrueViewListAdapter.Mode.MODE_NORMAL);
                if (mState == 3)
                {
                    // Pull-to-refresh is turned off only in the date layout's edit mode; the grid
                    // keeps it in both states.
                    swipeRefreshList.setPullRefreshEnable(false);
                }
                else
                {
                    swipeRefreshList.setPullRefreshEnable(true);
                }
            }
            else
            {
                // Entering or leaving edit mode in the grid clears all album selections first.
                setGridSelected(false);
                mAdapterGrid.setmMode(mState == 3 ? FilePictrueViewGridAdapter.Mode.MODE_EDIT : FilePictrueViewGridAdapter.Mode.MODE_NORMAL);
            }
            notifyDataSetChanged();
        }
    }



    public void setOnPicTypeChangeListener(OnPicTypeChangeListener l)
    {
        mTypeChangeListener = l;
    }


    /**
     * Clears the selection, then sets every picture's flag in every group; with true, every
     * picture is also added to mSelectedIDList.
     */
    private void setListSelected(boolean isChoose)
    {
        mSelectedIDList.clear();
        for (int i = 0, size = mPicsUnitList.size(); i < size; i++)
        {
            ImageFolder mPictrueGroup = mPicsUnitList.get(i);
            for (int j = 0, size1 = mPictrueGroup.list.size(); j < size1; j++)
            {
                mPictrueGroup.list.get(j).selected = isChoose;
                if (isChoose) mSelectedIDList.add(mPictrueGroup.list.get(j));
            }
        }
    }



    /**
     * With true, each album is copied into a new DMDir carrying its name, path, size and hidden
     * flag, and these copies form the selection that getSelectedFiles returns.
     */
    private void setGridSelected(boolean isChoose)
    {
        mSelectedFolderPathList.clear();
        for (DMAlbumInfo m : mMulPictrueGroupList)
        {
            m.selected = isChoose;
            if (isChoose)
            {
                DMDir dmDir = new DMDir();
                dmDir.mName = m.mName;
                dmDir.mPath = m.mPath;
                dmDir.mSize = m.mSize;
                dmDir.mHidden = m.mHidden;
                dmDir.mLocation = 1;
                mSelectedFolderPathList.add(dmDir);
            }
        }
    }



    @Override
    public void selectAll()
    {
        // Any layout other than the date layout is handled as the grid.
        if (mCurUiMode != UI_MODE_DATE)
        {
            setGridSelected(true);
            // The full album selection is sent with the current edit state.
            RxBus.getDefault().send(new DirViewStateChangeEvent(mState, "",  mSelectedFolderPathList));
        }
        else
        {
            setListSelected(true);
            RxBus.getDefault().send(new DirViewStateChangeEvent(mState, "",  mSelectedIDList));
        }
        notifyDataSetChanged();
    }

    @Override
    public void unselectAll()
    {
        // Clears the same list selectAll would fill for this layout, then sends the now empty
        // selection.
        if (mCurUiMode != UI_MODE_DATE)
        {
            setGridSelected(false);
            RxBus.getDefault().send(new DirViewStateChangeEvent(mState, "",  mSelectedFolderPathList));
        }
        else
        {
            setListSelected(false);
            RxBus.getDefault().send(new DirViewStateChangeEvent(mState, "",  mSelectedIDList));
        }
        notifyDataSetChanged();
    }

    @Override
    public List<DMFile> getSelectedFiles()
    {
        // Returns a new list, so callers cannot change the internal selection through it.
        return mCurUiMode != UI_MODE_DATE ? new ArrayList<DMFile>(
                mSelectedFolderPathList) : new ArrayList<>(mSelectedIDList);
    }

    @Override
    public void reloadItems()
    {
        // Interface version: always a full reload from the first page with the spinner shown.
        reloadItems(true, false);
    }


    @Override
    public void removeItems(List<DMFile> list, int operation)
    {
        // Only the date layout acts on removals; in the grid layout the call does nothing. An
        // empty or null list returns at once.
        if(mCurUiMode != UI_MODE_GRID) {
            if (list == null || list.size() <= 0) return;
            // A single file is passed to the presenter by its path, several files as the list.
            if(list.size() == 1)getP().notifyItemDelete(list.get(0).mPath);
            else getP().notifyItemDelete(list);
            // If the image pager dialog of the list adapter is showing, it is told to update after
            // the delete.
            if (mAdapterList.imagePagerDialogFragment != null && mAdapterList.imagePagerDialogFragment.getDialog() != null && mAdapterList.imagePagerDialogFragment.getDialog().isShowing()) {
                mAdapterList.imagePagerDialogFragment.updateView();
            }
        }
    }




    public interface OnFileLongClickListener
    {
        boolean onItemClick(AdapterView<?> parent, View view, int position, long id);

        boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
    }
}
