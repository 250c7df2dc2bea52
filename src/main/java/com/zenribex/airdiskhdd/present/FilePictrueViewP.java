/*
 * Loads the picture library for a view in two shapes and keeps it current as files are uploaded or
 * deleted. List mode pages through all picture files 200 at a time, keeps the pages in currentList
 * and regroups the whole list into ImageFolder groups after each page or delete. Grid mode pages
 * through albums 20 at a time and hands each page on as it arrives. The constructor subscribes to
 * the RxBus so that delete and picture-upload events patch the view's album list in place and
 * redraw it. Work runs off the main thread, results are delivered on it, and subscriptions are
 * collected in one composite that stop() ends.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.BasePresenter;
import com.zenribex.airdiskhdd.event.DelectedDataEvent;
import com.zenribex.airdiskhdd.event.UploadEndEvent;
import com.zenribex.airdiskhdd.model.ImageFolder;
import com.zenribex.airdiskhdd.utils.DMFileChangeToImageFolderUtil;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.FilePictrueView;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMAlbum;
import com.zenribex.dmsdk.model.DMAlbumInfo;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFileSort;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMRet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FilePictrueViewP extends BasePresenter<FilePictrueView> {

    /**
     * Holds the bus listener and running loads so stop() can end them. Finished loads are removed
     * again, and in RxJava 1 remove also unsubscribes, which is what lets the next load start.
     */
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * loadItemsListData checks this and refuses a new list load while this one is still
     * subscribed.
     */
    public Subscription getFileListSubscription;
    Subscription getFolderListSubscription;
    /**
     * Next list page to request. It is advanced on the io thread after a successful non-empty page
     * and reset on a fresh load, hence volatile; page 3 asks for offset 3 * 200 = 600.
     */
    public volatile int curPageIndexList = 0;
    public final int pagerSizeList = 200;

    /**
     * Same role for grid mode, with album pages of 20: page 2 starts at offset 40.
     */
    public volatile int curPageIndexGrid = 0;
    public final int pagerSizeGrid = 20;
    /**
     * Holds every file page loaded so far in list mode. Each new page is appended and the whole
     * list is regrouped, so this must only be cleared on a fresh load. Loads (io) and deletes
     * (main thread) use it under its own lock.
     */
    List<DMFile> currentList = new ArrayList<>();


    public void resetPagerParamForList() {
        curPageIndexList = 0;
    }

    public void resetPagerParamForGrid() {
        curPageIndexGrid = 0;
    }

    /**
     * Subscribing here means bus events are handled from creation until stop().
     */
    public FilePictrueViewP() {
        initListener();
    }


    public void initListener() {
        Subscription subscription = RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o == null) {
                            return;
                        }
                        if (o instanceof DelectedDataEvent) {
                            onRemoveData((DelectedDataEvent) o);
                        } else if (o instanceof UploadEndEvent) {
                            UploadEndEvent event = (UploadEndEvent) o;
                            // Only picture uploads touch the album list; other upload types are
                            // ignored.
                            if (event.type == UploadEndEvent.UPLOAD_PICTRUE) {
                                onAddData(event);
                            }
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Merges a finished upload into the view's album list. If an album already has the destination
     * path, its count grows by the number of uploaded files and its preview is topped up to four
     * files. Otherwise a new album built from the upload is appended. Both steps run off the main
     * thread, and the view is redrawn on it afterward.
     */
    public void onAddData(final UploadEndEvent event) {
        Observable<Boolean> observableOnAddData = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // 需要一个新的文件夹添加
                boolean shouldBeAddNewFolder = true;
                List<DMAlbumInfo> currentImageFolderList = getV().mMulPictrueGroupList;
                Iterator<DMAlbumInfo> iterator = currentImageFolderList.iterator();
                while (iterator.hasNext()) {
                    DMAlbumInfo imageFolder = iterator.next();
                    if (imageFolder.mPath.equals(event.destPath)) {
                        imageFolder.mCount += event.upLoadList.size();
                        Iterator<DMFile> iteratorList = event.upLoadList.iterator();
                        // Starting from the preview's current size means at most 4 - size files
                        // are added: with 1 preview file and 5 uploads, 3 are added.
                        int i = imageFolder.mShowFiles.size();
                        for (; i < 4 && iteratorList.hasNext(); ) {
                            imageFolder.mShowFiles.add(iteratorList.next());
                            i++;
                        }
                        // The break stops at the first album with this path, so any later album
                        // with the same path is left unchanged.
                        shouldBeAddNewFolder = false;
                        break;
                    }
                }
                return shouldBeAddNewFolder;
            }
        });

        Subscription s = observableOnAddData
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Boolean, Void>() {
                    @Override
                    public Void call(Boolean shouldBeAddNewFolder) {
                        if (shouldBeAddNewFolder) {
                            // The album name is the text after the last slash, so /DCIM/Trip gives
                            // Trip. A path whose only slash is at index 0, such as /Trip, keeps
                            // the whole path as the name, and so does a path with no slash.
                            int slashIndex = event.destPath.lastIndexOf("/");
                            String destName = event.destPath;
                            if (slashIndex > 0)
                                destName = event.destPath.substring(slashIndex + 1);
                            // The new album counts all uploaded files and receives the upload list
                            // as its files.
                            getV().mMulPictrueGroupList.add(new DMAlbumInfo(event.upLoadList.size(),
                                    false, 0, 0, destName, event.destPath, event.upLoadList));
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {

                    @Override
                    public void call(Void aVoid) {
                        getV().notifyDataSetChanged();
                    }


                });

        mCompositeSubscription.add(s);

    }


    /**
     * Reacts to a delete in one album. If the deleted count equals the album's count, the album is
     * dropped from the view's list; otherwise its count and preview are refetched from the device.
     * Only DATA_DELETE events for a path present in the list change anything, but the view is
     * redrawn either way.
     */
    private void onRemoveData(final DelectedDataEvent event) {
        Observable<Boolean> observableOnRemoveData = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<DMAlbumInfo> currentImageFolderList = getV().mMulPictrueGroupList;
                boolean requestDataAgain = false;
                Iterator<DMAlbumInfo> iterator = currentImageFolderList.iterator();
                while (iterator.hasNext()) {
                    DMAlbumInfo imageFolder = iterator.next();
                    if (imageFolder.mPath.equals(event.currrentFolderPath)
                            && event.op == DelectedDataEvent.DATA_DELETE) {
                        //证明是全部都删除了，当前文件夹也删除
                        if (event.deleteCount != imageFolder.mCount) {
                            // A partial delete leaves the album in place, and its true count is
                            // not known locally, so it is refetched below.
                            requestDataAgain = true;
                        } else {
                            iterator.remove();
                        }
                        break;
                    }
                }
                return requestDataAgain;
            }
        });
        observableOnRemoveData
                .subscribeOn(Schedulers.computation())
                .map(new Func1<Boolean, Void>() {
                    @Override
                    public Void call(Boolean requestDataAgain) {
                        if (requestDataAgain) {
                            // Asks for the first 4 picture files of the album from offset 0,
                            // matching the four-file preview, and takes the total count from the
                            // same page.
                            DMFilePage mDMFilePage = DMSdk.getInstance().getFileListInDirByTypeAndPage(DMFileCategoryType.E_PICTURE_CATEGORY,
                                    event.currrentFolderPath, 0, 4, 3);
                            // On a null page or any error code, the album keeps its old count and
                            // preview.
                            if ((mDMFilePage != null) && (mDMFilePage.errorCode == 0)) {
                                List<DMAlbumInfo> mCurrentFilesList = getV().mMulPictrueGroupList;
                                Iterator<DMAlbumInfo> iterator = mCurrentFilesList.iterator();
                                while (iterator.hasNext()) {
                                    DMAlbumInfo folder = iterator.next();
                                    if (folder.mPath.equals(event.currrentFolderPath)) {
                                        folder.mCount = mDMFilePage.getTotalCount();
                                        folder.mShowFiles = mDMFilePage.getFiles();
                                        break;
                                    }
                                }
                            }
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        getV().notifyDataSetChanged();
                    }
                });

    }

    /**
     * Loads the next page of all picture files in list mode, or restarts from page 0 when isAdd is
     * false, and hands the regrouped result to the view. A call is ignored while the previous list
     * load is still subscribed.
     */
    public void loadItemsListData(final boolean isAdd) {
        if (null == getFileListSubscription || getFileListSubscription.isUnsubscribed()) {
            Observable<DataList> observable = Observable.fromCallable(new Callable<DataList>() {
                @Override
                public DataList call() throws Exception {
                    //list
                    if (!isAdd) {
                        // The reset and clear run inside the io task, before the fetch, so the
                        // first page lands in an empty list.
                        resetPagerParamForList();
                        synchronized (currentList) {
                            currentList.clear();
                        }
                    }

                    // Sort order comes from saved preferences, newest first by default.
                    int sortValue = SPUtils.get(getV().getContext(), "DMFILE_TIME_SORT_KEY", DMFileSort.SORT_TYPE_TIME_DESC);

                    // 最多重试3次
                    int i = 0;
                    DMFilePage info;
                    // Retries only on ERROR_NETWORK. i becomes 1, 2 and 3 on the retries, and the
                    // next ++i gives 4, which stops the loop, so there are at most four calls.
                    do {
                        info = DMSdk.getInstance().getFileListByTypeAndPage(DMFileCategoryType.E_PICTURE_CATEGORY,
                                curPageIndexList * pagerSizeList, pagerSizeList, sortValue);
                    }
                    while (info != null && info.errorCode == DMRet.ERROR_NETWORK && ++i <= 3);

                    // An empty successful page marks the end. A failed fetch leaves isComplete
                    // false and list null and does not advance the page index.
                    boolean isComplete = false;
                    List<ImageFolder> list = null;
                    if (info != null && info.errorCode == 0) {
                        if (info.getFiles() != null && info.getFiles().size() > 0) {
                            curPageIndexList++;
                        } else {
                            isComplete = true;
                        }
                        List<DMFile> tmpList = info.getFiles();
                        if (tmpList != null && tmpList.size() > 0) {
                            // The deletes change currentList on the main thread.
                            synchronized (currentList) {
                                // For each selected entry, marks the first already-loaded file
                                // with the same path. This pass runs before the new page is
                                // appended, so only earlier pages are checked.
                                List<DMFile> selectedList = getV().mSelectedIDList;
                                for (DMFile file : selectedList) {
                                    for (DMFile tmp : currentList) {
                                        if (tmp.mPath.equals(file.mPath)) {
                                            tmp.selected = true;
                                            break;
                                        }

                                    }
                                }
                                currentList.addAll(tmpList);
                                // The whole accumulated list is regrouped, not just the new page,
                                // so the view receives complete folders each time.
                                list = DMFileChangeToImageFolderUtil.changeTo(currentList, getV().getContext());
                            }
                        }
                    }
                    return new DataList(list, isAdd, isComplete);
                }
            });
            getFileListSubscription = observable.onBackpressureBuffer()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DataList>() {
                        @Override
                        public void call(DataList ret) {
                            getV().onLoadDataWithList(ret);
                            // Removing this load from the composite also unsubscribes it, which
                            // lets the next loadItemsListData call through.
                            mCompositeSubscription.remove(getFileListSubscription);
                        }
                    });
            mCompositeSubscription.add(getFileListSubscription);
        }
    }


    /**
     * Grid counterpart of the list load: fetches the next page of albums, or page 0 when isAdd is
     * false, and delivers only that page. Nothing is accumulated here; isAdd travels with the page
     * to the view.
     */
    public void loadItemsGridData(final boolean isAdd) {
        if (null == getFolderListSubscription || getFolderListSubscription.isUnsubscribed()) {
            Observable<AlbumDataList> observable = Observable.fromCallable(new Callable<AlbumDataList>() {
                @Override
                public AlbumDataList call() throws Exception {
                    //huo去列表的目录封面值
                    if (!isAdd) {
                        resetPagerParamForGrid();
                    }
                    int sortValue = SPUtils.get(getV().getContext(), "DMFILE_SORT_KEY", DMFileSort.SORT_TYPE_TIME_DESC);
                    int i = 0;
                    DMAlbum info;
                    do {
                        // Same retry rule as the list load: at most four calls, retrying only on
                        // ERROR_NETWORK.
                        info = DMSdk.getInstance().getAlbumListByPage(3,
                                curPageIndexGrid * pagerSizeGrid, pagerSizeGrid, sortValue);
                    }
                    while (info != null && info.errorCode == DMRet.ERROR_NETWORK && ++i <= 3);

                    boolean isComplete = false;
                    // The list starts empty rather than null, so the view always gets a list, even
                    // when the fetch fails.
                    List<DMAlbumInfo> list = new ArrayList<>();
                    if (info != null && info.errorCode == 0) {
                        if (info.mDmAlbumInfos != null && info.mDmAlbumInfos.size() > 0) {
                            curPageIndexGrid++;
                        } else {
                            isComplete = true;
                        }
                        if (info.mDmAlbumInfos != null) {
                            list = info.mDmAlbumInfos;
                        }
                    }
                    return new AlbumDataList(list, isAdd, isComplete);
                }
            });
            getFolderListSubscription = observable.onBackpressureBuffer()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AlbumDataList>() {
                        @Override
                        public void call(AlbumDataList dataList) {
                            getV().onLoadDataWithGrid(dataList);
                            // Frees the guard at the top of this method for the next page.
                            mCompositeSubscription.remove(getFolderListSubscription);
                        }
                    });
            mCompositeSubscription.add(getFolderListSubscription);
        }
    }


    /**
     * Removes the first loaded file with this exact path from currentList, regroups what is left
     * and pushes the new folders to the view. The work runs on the main thread, and the lock keeps
     * it from overlapping an io page load.
     */
    public void notifyItemDelete(final String path) {


        Observable<ArrayList<ImageFolder>> observable = Observable.fromCallable(new Callable<ArrayList<ImageFolder>>() {
            @Override
            public ArrayList<ImageFolder> call() {
                // A page load may be changing currentList on an io thread.
                synchronized (currentList) {
                    Iterator<DMFile> sListIterator = currentList.iterator();
                    while (sListIterator.hasNext()) {
                        DMFile file = sListIterator.next();
                        if (file.mPath.equals(path)) {
                            sListIterator.remove();
                            break;
                        }

                    }
                    return DMFileChangeToImageFolderUtil.changeTo(currentList, getV().mContext);
                }

            }
        });
        Subscription subscribe = observable.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<ImageFolder>>() {

                    @Override
                    public void call(ArrayList<ImageFolder> imageFolderList) {
                        getV().notifyDataChangeByDelete(imageFolderList);
                    }
                });

        mCompositeSubscription.add(subscribe);
    }

    /**
     * Batch form of the single delete: each item removes only the first file with its path. An
     * empty batch still regroups and redraws the unchanged list.
     */
    public void notifyItemDelete(final List<DMFile> deleteItems) {
        Observable<ArrayList<ImageFolder>> observable = Observable.fromCallable(new Callable<ArrayList<ImageFolder>>() {
            @Override
            public ArrayList<ImageFolder> call() {

                synchronized (currentList) {
                    for (DMFile deL : deleteItems) {
                        Iterator<DMFile> sListIterator = currentList.iterator();
                        while (sListIterator.hasNext()) {
                            DMFile file = sListIterator.next();
                            if (file.mPath.equals(deL.mPath)) {
                                sListIterator.remove();
                                break;
                            }

                        }
                    }
                    return DMFileChangeToImageFolderUtil.changeTo(currentList, getV().mContext);
                }

            }
        });
        Subscription subscribe = observable.subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<ImageFolder>>() {

                    @Override
                    public void call(ArrayList<ImageFolder> imageFolderList) {
                        getV().notifyDataChangeByDelete(imageFolderList);
                    }
                });

        mCompositeSubscription.add(subscribe);
    }

    /**
     * Result of one list load. list is null when the fetch failed or returned no files, isAdd
     * echoes the request, and isComplete is true only after an empty successful page.
     */
    public static class DataList {
        public DataList(List<ImageFolder> list, boolean isAdd, boolean isComplete) {
            this.list = list;
            this.isAdd = isAdd;
            this.isComplete = isComplete;
        }

        public List<ImageFolder> list;
        public boolean isAdd, isComplete;
    }

    /**
     * Result of one grid load; unlike DataList, its list is never null.
     */
    public static class AlbumDataList {
        public List<DMAlbumInfo> list;
        public boolean isAdd, isComplete;

        public AlbumDataList(List<DMAlbumInfo> list, boolean isAdd, boolean isComplete) {
            this.list = list;
            this.isAdd = isAdd;
            this.isComplete = isComplete;
        }
    }


    /**
     * Ends the bus listener and any running loads. The composite stays unsubscribed, so anything
     * added afterward, including later loads, is unsubscribed at once.
     */
    @Override
    public void stop() {
        mCompositeSubscription.unsubscribe();
        super.stop();
    }

}
