/*
 * Builds one pager page per entry of mPageTypes. instantiateItem records each page in mPages by
 * position, and currentExplorer reaches the visible page's IFileExplorer through it, giving null
 * until that page has a view. Edit state lives in isEditMode and is updated by applyEditMode,
 * either from setEditState or from DirViewStateChangeEvent on RxBus. applyEditMode also redraws
 * the title, the edit button, the back icon and the operation bar. Operations go through
 * FileOperationService, whose end callback leaves edit mode and drops deleted or encrypted files
 * from the current page. RxBus subscriptions and the page map live only as long as the view.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.event.MainEditStatu;
import com.zenribex.airdiskhdd.event.ReSetAllViewEvent;
import com.zenribex.airdiskhdd.event.RemoteDeviceStatuEvent;
import com.zenribex.airdiskhdd.filemanager.EditState;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.model.DirViewStateChangeEvent;
import com.zenribex.airdiskhdd.present.MainFragmentP;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.CommonWarningTip;
import com.zenribex.airdiskhdd.view.DMSortDialog;
import com.zenribex.airdiskhdd.view.FileManagerDirView;
import com.zenribex.airdiskhdd.view.IFileExplorer;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.airdiskhdd.view.UDiskBaseDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMSupportFunction;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * File browser: FilePager pages in a ViewPager (for the device: its folders, then pictures,
 * videos, music and documents; one page for the other types), a title bar with menu/back, edit
 * and eject, and in edit mode a bar of file operations run through FileOperationService. Back
 * leaves edit mode, then goes up a folder.
 */
public class MainFragment extends SupportFragment<MainFragmentP> implements View.OnClickListener {
    /**
     * These types pick the pages. FILE_TYPE_AIRDISK also stands as the page type of the device's
     * folder page, next to the category ordinals.
     */
    public static final int FILE_TYPE_AIRDISK = 100;
    public static final int FILE_TYPE_DOWNLOAD = 101;
    public static final int FILE_TYPE_PATHSELECT = 102;
    public static final int FILE_TYPE_VAULT = 103;
    public static final int FILE_TYPE_ZIP = 104;
    private static final String ARG_FILE_TYPE = "FILE_TYPE";
    private static final String ARG_ROOT_PATH = "ROOT_PATH";
    private static final String ARG_PASSWORD = "PASSWORD";
    /**
     * Preference key that keeps the guide overlay from showing again once it is tapped away.
     */
    private static final String SP_GUIDE_SHOWN = "MAIN_GUIDE_SHOWN";

    /**
     * What this fragment needs from each pager page: its file view, a reset, and a reload.
     */
    public interface IPager {
        IFileExplorer getFileView();

        void resetPage();

        void reloadItems();
    }

    /**
     * Called only when edit mode actually turns on or off, not on every selection change.
     */
    public interface OnEditModeChangeListener {
        void onEditModeChange(boolean isEdit);
    }

    FrameLayout backLayout;
    ImageView backButton;
    Button mButton;
    View layout_guide;
    ImageView iv_safe_exit;
    CommonWarningTip warningTip;

    private int mFileType;
    /**
     * One page type per pager position; getItem, getCount and the tab labels all index by this
     * array.
     */
    private int[] mPageTypes;
    /**
     * Pages by position, filled in instantiateItem and cleared in onDestroyView; a position with
     * no page yet gives null.
     */
    private final SparseArray<IPager> mPages = new SparseArray<>();
    private ViewPager mPager;
    private LinearLayout mTabs;
    private View mEditBar;
    private TextView mTitle;
    private String mTitleText;
    /**
     * Follows the current page's mode, as reported by setEditState, page changes and
     * DirViewStateChangeEvent.
     */
    private boolean isEditMode;
    /**
     * Flipped by the edit button in edit mode and reset whenever edit mode ends; it picks the
     * button text.
     */
    private boolean isAllSelected;
    /**
     * Kept so that a value set before the view exists is applied in initData.
     */
    private boolean isSupportVault;
    private OnEditModeChangeListener mEditListener;
    /**
     * Cleared, not unsubscribed, in onDestroyView; with RxJava 1 clear leaves the composite usable
     * when the view is rebuilt.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * rootPath and password describe the archive for FILE_TYPE_ZIP; the file view reads them
     * from the host's intent extras (ZipAllFileActivity's names).
     */
    public static MainFragment newInstance(int fileType, String rootPath, String password) {
        // For the device and other types, rootPath and password may be null.
        Bundle args = new Bundle();
        args.putInt(ARG_FILE_TYPE, fileType);
        args.putString(ARG_ROOT_PATH, rootPath);
        args.putString(ARG_PASSWORD, password);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main_files;
    }

    @Override
    public MainFragmentP newP() {
        return new MainFragmentP();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without the argument the fragment acts as the device view.
        mFileType = getArguments().getInt(ARG_FILE_TYPE, FILE_TYPE_AIRDISK);
        // The device view gets five pages: folders, pictures, videos, music and documents. Every
        // other type gets one page of its own type.
        mPageTypes = mFileType == FILE_TYPE_AIRDISK ? new int[]{FILE_TYPE_AIRDISK,
                DMFileCategoryType.E_PICTURE_CATEGORY.ordinal(), DMFileCategoryType.E_VIDEO_CATEGORY.ordinal(),
                DMFileCategoryType.E_MUSIC_CATEGORY.ordinal(), DMFileCategoryType.E_BOOK_CATEGORY.ordinal()}
                : new int[]{mFileType};
        mTitle = (TextView) rootView.findViewById(R.id.main_title);
        mTabs = (LinearLayout) rootView.findViewById(R.id.main_tabs);
        mEditBar = rootView.findViewById(R.id.main_edit_bar);
        mPager = (ViewPager) rootView.findViewById(R.id.main_pager);
        backLayout.setOnClickListener(this);
        mButton.setOnClickListener(this);
        iv_safe_exit.setOnClickListener(this);
        layout_guide.setOnClickListener(this);
        View search = rootView.findViewById(R.id.main_search);
        // Search and sort are offered only for the device.
        search.setVisibility(mFileType == FILE_TYPE_AIRDISK ? View.VISIBLE : View.GONE);
        // No PATH extra is passed, so the search covers the whole device from "/".
        search.setOnClickListener(v -> startActivity(new Intent(getActivity(), FileSearchActivity.class)));
        View sort = rootView.findViewById(R.id.main_sort);
        sort.setVisibility(mFileType == FILE_TYPE_AIRDISK ? View.VISIBLE : View.GONE);
        sort.setOnClickListener(v -> showSortDialog());
        int[] ops = {R.id.main_op_download, R.id.main_op_copy, R.id.main_op_delete, R.id.main_op_vault};
        for (int id : ops) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        warningTip.setCloseBtnListener(() -> warningTip.closeAnim());
        initTabs();
        // Every page keeps its view: FilePager's subscriptions end with its first view.
        mPager.setOffscreenPageLimit(Math.max(1, mPageTypes.length - 1));
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Pictures get a PicturePager; every other type gets a FilePager that receives its
                // type through PAGER_TYPE.
                if (mPageTypes[position] == DMFileCategoryType.E_PICTURE_CATEGORY.ordinal()) {
                    return new PicturePager();
                }
                FilePager page = new FilePager();
                Bundle args = new Bundle();
                args.putInt(FilePager.PAGER_TYPE, mPageTypes[position]);
                page.setArguments(args);
                return page;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super returns the existing fragment when one is already attached, so after
                // recreation mPages still points at the live pages. Every page must implement
                // IPager for the cast.
                Object page = super.instantiateItem(container, position);
                mPages.put(position, (IPager) page);
                return page;
            }

            @Override
            public int getCount() {
                return mPageTypes.length;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change takes every loaded page out of edit mode, so no hidden page keeps
                // a selection, then resets the bar.
                for (int i = 0; i < mPages.size(); i++) {
                    IFileExplorer explorer = explorerOf(mPages.valueAt(i));
                    if (explorer != null) {
                        explorer.switchMode(EditState.STATE_NORMAL);
                    }
                }
                applyEditMode(false, 0);
                updateTabs();
            }
        });
        // The edit button is hidden when the fragment is used to pick a path.
        mButton.setVisibility(mFileType == FILE_TYPE_PATHSELECT ? View.GONE : View.VISIBLE);
        // The guide shows on the device view until it has been tapped once.
        if (mFileType == FILE_TYPE_AIRDISK && !SPUtils.get(getContext(), SP_GUIDE_SHOWN, false)) {
            layout_guide.setVisibility(View.VISIBLE);
        }
        // Events are handled on the main thread because onEvent touches views.
        mSubscriptions.add(RxBus.getDefault().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onEvent));
        // The safe-exit icon, the vault button and normal mode are applied once the views exist.
        onSupportFunction();
        setSupportVault(isSupportVault);
        applyEditMode(false, 0);
    }

    private void initTabs() {
        // Tabs appear only when there are several pages. Labels are indexed by position, so there
        // are five at most and they follow the device page order.
        mTabs.setVisibility(mPageTypes.length > 1 ? View.VISIBLE : View.GONE);
        int[] labels = {R.string.main_tab_all, R.string.main_tab_pictures, R.string.main_tab_videos,
                R.string.main_tab_music, R.string.main_tab_documents};
        for (int i = 0; i < mPageTypes.length && mPageTypes.length > 1; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(labels[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(14);
            int position = i;
            tab.setOnClickListener(v -> {
                // Tabs do nothing in edit mode, so the selection cannot be left on a hidden page.
                if (!isEditMode) {
                    mPager.setCurrentItem(position);
                }
            });
            // Equal weights share the width evenly among the tabs.
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    /**
     * The selected tab is drawn green and the others grey.
     */
    private void updateTabs() {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == mPager.getCurrentItem() ? 0xFF2E7D32 : 0xFF666666);
        }
    }

    private void onEvent(Object event) {
        // A file view's state change updates the bar with its mode and selection count, where a
        // null list counts as 0.
        if (event instanceof DirViewStateChangeEvent) {
            DirViewStateChangeEvent e = (DirViewStateChangeEvent) event;
            applyEditMode(e.state == EditState.STATE_EDIT, e.selectedList == null ? 0 : e.selectedList.size());
        } else if (event instanceof MainEditStatu) {
            // Only the end of editing is acted on; isEdit true is ignored.
            if (!((MainEditStatu) event).isEdit) {
                setEditState(EditState.STATE_NORMAL);
            }
        } else if (event instanceof ReSetAllViewEvent) {
            reloadAllPages();
        } else if (event instanceof DisconnectEvent) {
            setEditState(EditState.STATE_NORMAL);
        } else if (event instanceof DeviceValutEvent && ((DeviceValutEvent) event).type == DeviceValutEvent.VAULT_PASSWORD
                && ((DeviceValutEvent) event).ret == 0 && isEditMode) {
            onEditOperation(R.id.main_op_vault);
        }
    }

    /**
     * Null before the pager exists, and for a position whose page has not been created.
     */
    private IPager currentPage() {
        return mPager == null ? null : mPages.get(mPager.getCurrentItem());
    }

    private static IFileExplorer explorerOf(IPager page) {
        // Null for a missing page or one with no view, i.e. before its view is made or after it is
        // destroyed.
        return page == null || ((Fragment) page).getView() == null ? null : page.getFileView();
    }

    private IFileExplorer currentExplorer() {
        return explorerOf(currentPage());
    }

    private FileManagerDirView currentDirView() {
        IFileExplorer explorer = currentExplorer();
        // Going up a folder works only when the file view is a FileManagerDirView.
        return explorer instanceof FileManagerDirView ? (FileManagerDirView) explorer : null;
    }

    /**
     * Shows the bar for the given mode and selection count, and tells the listener of a mode
     * change.
     */
    private void applyEditMode(boolean edit, int selected) {
        // changed is computed before the field is updated. Without views the mode is still
        // recorded, but the bar is not drawn and the listener is not called.
        boolean changed = edit != isEditMode;
        isEditMode = edit;
        if (mTitle == null) {
            return;
        }
        if (!edit) {
            isAllSelected = false;
        }
        // The operation bar is only for the device; other types get only the select button.
        mEditBar.setVisibility(edit && mFileType == FILE_TYPE_AIRDISK ? View.VISIBLE : View.GONE);
        // Outside edit mode the button reads "edit"; inside, it reads select or uncheck-all,
        // depending on isAllSelected.
        mButton.setText(!edit ? getString(R.string.main_edit)
                : getString(isAllSelected ? R.string.DM_Control_Uncheck_All : R.string.DM_Control_Select));
        updateTitle(selected);
        updateBackButton();
        if (changed && mEditListener != null) {
            mEditListener.onEditModeChange(edit);
        }
    }

    private void updateTitle(int selected) {
        if (isEditMode) {
            // In edit mode the title is the selection count.
            mTitle.setText(String.format(getString(R.string.DM_Navigation_Upload_Num), String.valueOf(selected)));
        } else {
            // The title set by setTitle wins; otherwise the device name is shown.
            mTitle.setText(mTitleText != null ? mTitleText : BaseValue.DeviceName);
        }
    }

    private void updateBackButton() {
        if (isEditMode) {
            backButton.setImageResource(R.drawable.sel_upload_close);
        } else if (mFileType == FILE_TYPE_AIRDISK) {
            // On the device view this button opens the drawer menu (see onClick), so it shows a
            // menu icon.
            backButton.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        } else {
            backButton.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        }
    }

    public void setTitle(String title) {
        mTitleText = title;
        // Stored even before views exist or while editing; it is shown once the title is redrawn
        // outside edit mode.
        if (mTitle != null && !isEditMode) {
            updateTitle(0);
        }
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
        mEditListener = listener;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * EditState.STATE_EDIT enters edit mode on the current page, STATE_NORMAL leaves it.
     */
    public void setEditState(int state) {
        // Without a current file view only the bar changes, with a selection count of 0.
        IFileExplorer explorer = currentExplorer();
        if (explorer != null) {
            explorer.switchMode(state);
        }
        applyEditMode(state == EditState.STATE_EDIT, 0);
    }

    public List<DMFile> getSelectedFiles() {
        IFileExplorer explorer = currentExplorer();
        // With no file view this returns a new empty list, never null.
        return explorer == null ? new ArrayList<DMFile>() : explorer.getSelectedFiles();
    }

    public boolean isCanToUpper() {
        FileManagerDirView dirView = currentDirView();
        // False when there is no folder view or it is already at its top.
        return dirView != null && dirView.isCanToUpper();
    }

    public void toUpper() {
        FileManagerDirView dirView = currentDirView();
        if (dirView != null) {
            dirView.toUpper();
        }
    }

    /**
     * Loads the current page again.
     */
    public void reLoadItems() {
        // Only a page with a view is reset and reloaded; the title is refreshed either way.
        IPager page = currentPage();
        if (explorerOf(page) != null) {
            page.resetPage();
            page.reloadItems();
        }
        if (mTitle != null && !isEditMode) {
            updateTitle(0);
        }
    }

    /**
     * Marks every page for loading again and loads the current one.
     */
    public void reloadAllPages() {
        // Only pages already created are reset.
        for (int i = 0; i < mPages.size(); i++) {
            mPages.valueAt(i).resetPage();
        }
        setEditState(EditState.STATE_NORMAL);
        reLoadItems();
    }

    /**
     * Back inside the fragment: leaves edit mode, else goes up a folder; false when there is
     * nothing to go back to.
     */
    public boolean onBackPressed() {
        // Edit mode is left before any folder navigation, so one back press never does both.
        if (isEditMode) {
            setEditState(EditState.STATE_NORMAL);
            return true;
        }
        if (isCanToUpper()) {
            toUpper();
            return true;
        }
        return false;
    }

    public void onSupportFunction() {
        // The icon shows only for the device when the device supports safe exit; it is skipped
        // until the view is bound.
        if (iv_safe_exit != null) {
            iv_safe_exit.setVisibility(mFileType == FILE_TYPE_AIRDISK
                    && DMSupportFunction.isSupportSafetyExit(BaseValue.supportFucntion) ? View.VISIBLE : View.GONE);
        }
    }

    public void setSupportVault(boolean isSupport) {
        isSupportVault = isSupport;
        // Before the view exists, only the field is updated.
        if (rootView != null) {
            rootView.findViewById(R.id.main_op_vault).setVisibility(isSupport ? View.VISIBLE : View.GONE);
        }
    }

    public void showWarning(String text) {
        if (warningTip != null) {
            warningTip.show(text);
        }
    }

    public void encryptFiles(List<DMFile> files) {
        // The destination is BaseValue.ValutPath.
        doFileOperation(FileOperationService.OP_ENCRYPT, null, BaseValue.ValutPath, null, files);
    }

    /**
     * Runs op (FileOperationService.OP_*) on files; archive and pwd are for extracting, des is
     * the destination. The end leaves edit mode and drops deleted or encrypted files.
     */
    public void doFileOperation(int op, String archive, String des, String pwd, List<DMFile> files) {
        new FileOperationService(getActivity(), (endOp, result) -> {
            // The file view is read when the operation ends, so it is the page visible at that
            // moment.
            IFileExplorer explorer = currentExplorer();
            setEditState(EditState.STATE_NORMAL);
            // Only deletes and encryptions that finish drop files from the list, and only those in
            // successList; failed ones stay.
            if (explorer != null && (endOp == FileOperationService.DELETE_FINISHED || endOp == FileOperationService.ENCRYPTED_FINISHED)) {
                explorer.removeItems(((FileOperationService.OperationResult) result).successList, endOp);
            }
        }).start(op, files, des, archive, pwd);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Leaves edit mode first. In MainActivity it opens the drawer; in other hosts it goes up a
        // folder, or else lets the activity handle back.
        if (id == R.id.layout_back) {
            if (isEditMode) {
                setEditState(EditState.STATE_NORMAL);
            } else if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).slidingRootNav.openMenu();
            } else if (!onBackPressed()) {
                getActivity().onBackPressed();
            }
        } else if (id == R.id.btn_ok) {
            // btn_ok is the edit/select button, mButton.
            onEditButton();
        } else if (id == R.id.iv_safe_exit) {
            showSafeExitDialog();
        } else if (id == R.id.layout_guide) {
            layout_guide.setVisibility(View.GONE);
            // Stored so the guide never shows again.
            SPUtils.put(getContext(), SP_GUIDE_SHOWN, true);
        } else {
            onEditOperation(id);
        }
    }

    private void onEditButton() {
        // Without a file view the button does nothing.
        IFileExplorer explorer = currentExplorer();
        if (explorer == null) {
            return;
        }
        if (!isEditMode) {
            setEditState(EditState.STATE_EDIT);
        } else {
            // Each tap in edit mode flips between select all and select none, then shows the new
            // count.
            isAllSelected = !isAllSelected;
            if (isAllSelected) {
                explorer.selectAll();
            } else {
                explorer.unselectAll();
            }
            applyEditMode(true, explorer.getSelectedFiles().size());
        }
    }

    private void onEditOperation(int id) {
        // Operations use the current page's selection; none selected only shows a toast.
        List<DMFile> files = getSelectedFiles();
        if (files.isEmpty()) {
            Toast.makeText(getContext(), R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.main_op_download) {
            doFileOperation(FileOperationService.OP_DOWNLOAD, null, null, null, files);
        } else if (id == R.id.main_op_copy) {
            // The copy selection reaches PathSelectActivity through the static
            // FileOperationService.selectedList.
            FileOperationService.selectedList = files;
            startActivity(new Intent(getActivity(), PathSelectActivity.class).putExtra("OP", 0));
        } else if (id == R.id.main_op_delete) {
            MessageDialog dialog = new MessageDialog(getActivity());
            dialog.setTitleContent(getString(R.string.DM_Task_Delete));
            dialog.setMessage(getString(R.string.DM_Remind_Operate_Delete_File));
            dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), null);
            dialog.setRightBtn(getString(R.string.DM_Update_Sure),
                    (d, w) -> doFileOperation(FileOperationService.OP_DELETE, null, null, null, files));
            dialog.show();
        } else if (id == R.id.main_op_vault && isSupportVault && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).getP().checkEncryConfig(files);
        }
    }

    /**
     * Name, size or time, each both ways; the dialog stores the choice under DMFILE_SORT_KEY and
     * logs it, then the list reloads in that order.
     */
    private void showSortDialog() {
        DMSortDialog dialog = new DMSortDialog(getActivity(), UDiskBaseDialog.TYPE_TWO_BUTTON);
        dialog.setTitleContent(getString(R.string.DM_File_Sort));
        dialog.setLeftBtn(getString(R.string.DM_SetUI_Cancel), (d, w) -> { });
        // Confirm reloads every page so the new order applies.
        dialog.setRightBtn(getString(R.string.DM_SetUI_Confirm), (d, w) -> reloadAllPages());
        dialog.show();
    }

    private void showSafeExitDialog() {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitleContent(getString(R.string.DM_Remind_Tips));
        dialog.setMessage(getString(R.string.DM_Safe_Exit_Remind));
        dialog.setLeftBtn(getString(R.string.DM_Safe_Exit_Remind_No), null);
        // Safe exit runs on an io thread; a 0 result announces TUTK_DISCONNECTED on RxBus, and any
        // other code or an error shows the failure toast. The subscription ends when the view is
        // destroyed.
        dialog.setRightBtn(getString(R.string.DM_Safe_Exit_Remind_Yes), (d, w) -> mSubscriptions.add(
                Observable.fromCallable(() -> DMSdk.getInstance().safetyExit())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ret -> {
                            if (ret == 0) {
                                Toast.makeText(getContext(), R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                                RxBus.getDefault().send(new RemoteDeviceStatuEvent(RemoteDeviceStatuEvent.Statu.TUTK_DISCONNECTED));
                            } else {
                                Toast.makeText(getContext(), R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                            }
                        }, e -> Toast.makeText(getContext(), R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show())));
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        // Subscriptions and page references end with the view; instantiateItem fills mPages again
        // when the view is rebuilt.
        mSubscriptions.clear();
        mPages.clear();
        super.onDestroyView();
    }
}
