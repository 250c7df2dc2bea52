/*
 * Loads directory listings, storage status, archive contents and vault listings from the device
 * SDK or the phone's file system, and hands the results to a FileManagerDirView. Each request runs
 * in an RxJava chain on an io thread, delivers on the main thread, and is added to a
 * CompositeSubscription supplied by the caller, so stop() cancels everything at once.
 * fillDataToList is the central loader: it picks a data source from curFileType, pages through
 * results with curPageIndex, and wraps the outcome in a DataList. Results passed to the view may
 * go on to getPasswordState, which asks the device once per connection whether a password must be
 * set. The notifyItemDelete overloads change the view's backing list on the main thread and then
 * tell the view to refresh.
 */
package com.zenribex.airdiskhdd.present;

import android.text.TextUtils;

import com.zenribex.airdiskhdd.BasePresenter;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.event.SupportFunctionEvent;
import com.zenribex.airdiskhdd.event.UploadEndEvent;
import com.zenribex.airdiskhdd.ui.MainFragment;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.FileManagerDirView;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFileSort;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStorageInfo;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.zenribex.dmsdk.model.DMVaultPath;
import com.zenribex.dmsdk.util.DMFileTypeUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FileManagerDirViewP extends BasePresenter<FileManagerDirView> {
    /**
     * Replaced in the constructor by the caller's composite, so this presenter shares one
     * subscription pool with whoever created it.
     */
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Holds the listing request that is in flight, so a new fillDataToList call can cancel the
     * previous one before it delivers.
     */
    Subscription getFileListSubscription;
    /**
     * Zero-based index of the next page to fetch. The offset sent to the SDK is curPageIndex *
     * pagerSize; for example, index 2 requests items 400 to 599. It is written on the io thread
     * and read by later calls, hence volatile.
     */
    public volatile int curPageIndex = 0;
    public final int pagerSize = 200;
    /**
     * Only ever reset to 0 in this class.
     */
    public volatile int totalPage = 0;
    /**
     * Holds either a MainFragment FILE_TYPE_* constant or a DMFileCategoryType ordinal;
     * fillDataToList tests the MainFragment constants first and treats any other value as a
     * category ordinal.
     */
    public int curFileType;
    public FileManagerDirViewP(int curFileType , CompositeSubscription mCompositeSubscription){
        this.curFileType = curFileType;
        this.mCompositeSubscription = mCompositeSubscription;
        // The event listener is registered here, so every presenter listens to RxBus from
        // construction until the shared composite is unsubscribed.
        initListenter();
    }
    /**
     * Tracks whether a password check has already been started for the current connection;
     * getPasswordState sets it with compareAndSet so only one check runs at a time.
     */
    public AtomicBoolean isFirstTimeOnDeviceConnected = new AtomicBoolean(false);
    /**
     * Set to true when the device reports no classify support, and never set back to false in this
     * class.
     */
    public boolean isManualSort = false;
    /**
     * Subscribes to every RxBus event on the main thread, which lets the handler call view methods
     * directly.
     */
    public void initListenter(){
        Subscription s = RxBus.getDefault().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                if(event!=null){
                    if(event instanceof UploadEndEvent) {
                        UploadEndEvent tmp = (UploadEndEvent) event;
                        switch (tmp.type) {
                            case 3:
                                if(curFileType== DMFileCategoryType.E_BOOK_CATEGORY.ordinal()){
                                }
                                break;
                            case 2:
                                if(curFileType== DMFileCategoryType.E_MUSIC_CATEGORY.ordinal()){
                                }

                                break;
                            case 0:
                                if (curFileType == DMFileCategoryType.E_VIDEO_CATEGORY.ordinal()) {
                                }
                                break;
                        }


                    }else if(event instanceof SupportFunctionEvent){
                        SupportFunctionEvent tmp = (SupportFunctionEvent)event;
                        // A positive mType1 clears the flag, so the next getPasswordState call
                        // queries the device again.
                        if(tmp.mType1>0){
                            isFirstTimeOnDeviceConnected.set(false);
                        }
                    }else  if(event instanceof PasswordChangeEvent){
                        // A password change by any component closes the force-set dialog this
                        // presenter may have opened.
                        getV().closeForceSetPasswordDialog();
                    }
                }
            }
        });
        // Adding to the shared composite ties the listener's lifetime to stop().
        mCompositeSubscription.add(s);
    }

    public void addData(List<DMFile>list){
        getV().notifyItemAdd(list);
    }

    /**
     * Called when a listing starts from scratch (isAdd false); without it, a new folder would be
     * fetched from the previous folder's page offset.
     */
    public void resetPagerParam(){
        curPageIndex = 0;
        totalPage = 0;
    }
    /**
     * Synchronized so concurrent callers cannot both replace getFileListSubscription. isAdd true
     * appends the next page to the current list; false reloads from page 0.
     */
    public synchronized void fillDataToList(final String curPath, final boolean isAdd){
        if(getFileListSubscription!=null){
            // Cancelling the previous load keeps a slow earlier response from overwriting the
            // folder the user has just opened.
            getFileListSubscription.unsubscribe();
        }
            // The emitter body runs again on each retry, so for isAdd false the pager reset is
            // repeated and a retry does not skip a page.
            getFileListSubscription = Observable.create(new Action1<Emitter<DataList>>() {
                @Override
                public void call(Emitter<DataList> emitter) {
                    if(!isAdd){
                        resetPagerParam();
                    }
                    List<DMFile> list = new ArrayList<DMFile>();
                    boolean mountPc = false;
                    // Defaults of rw 1, diskStatus 4 and diskRepair 0 are the values the view
                    // receives when no storage info is read, and they match the values sent from
                    // onError.
                    int rw = 1;
                    int diskStatus = 4;
                    int diskRepair = 0;
                    boolean isComplete = false;
                    boolean retry = false;
                    boolean error = false;

                    // BaseValue.supportFucntion is global state set elsewhere; this call only
                    // reads it.
                    if(!DMSupportFunction.isSupportClassify(BaseValue.supportFucntion)){
                        isManualSort = true;
                    }

                    // The saved sort preference is re-read on every load, with time-descending as
                    // the default when none is stored.
                    int sortValue = SPUtils.get(getV().getContext(), "DMFILE_SORT_KEY", DMFileSort.SORT_TYPE_TIME_DESC);
                    if (curFileType == MainFragment.FILE_TYPE_DOWNLOAD) {
                        // Download listings come from the phone's own storage, not the SDK, and
                        // are sorted by name only when there are at least two entries.
                        list = getDownloadFileData(curPath);
                        if (list != null && list.size() > 1) {
                            FileUtil.sortFileListByName(list);
                        }
                    } else if (curFileType == MainFragment.FILE_TYPE_AIRDISK ||curFileType == MainFragment.FILE_TYPE_PATHSELECT) {
                        // The root of the disk shows storages, not files, and its content depends
                        // on the disk state returned by getStorageInfo.
                        if ("/".equals(curPath)) {
                            DMStorageInfo info = DMSdk.getInstance().getStorageInfo();
                            if (info == null || (info != null && info.errorCode == DMRet.ERROR_NETWORK)) {
                                //异常，重新请求
                                retry = true;
                            } else {
                                if (info != null) {
                                    diskStatus = info.diskStatus;
                                    // Storages are listed only when diskStatus is 4, diskRepair is
                                    // 0 or 2, and the mount status is 1; in every other case the
                                    // list stays empty and the status fields tell the view why.
                                    if (diskStatus == 4) {
                                        diskRepair = info.diskRepair;
                                        if (diskRepair == 0 || diskRepair == 2) {
                                            if (info.getMountStatus() == 1) {
                                                mountPc = false;
                                                if(info!=null && info.getStorages()!=null && info.getStorages().size()>0){
                                                    for(DMStorage storage:info.getStorages()){
                                                        // One read-only storage is enough to hide all of
                                                        // them: with storages [writable A, read-only B], A
                                                        // is added, then B clears the list, giving an empty
                                                        // list and rw 0.
                                                        if(storage.rw==0) {// 0 只读 1可读写
                                                            rw = 0;
                                                            System.out.println("test DMStorage"+rw);
                                                            //只读情况下不显示文件列表
                                                            list.clear();
                                                            break;
                                                        }else {
                                                            list.add(storage);
                                                        }
                                                    }
                                                }
                                            } else if (info.getMountStatus() == 0) {
                                                // Mount status 0 sends an empty list with mountPc
                                                // true.
                                                mountPc = true;
                                            }
                                        }
                                    }

                                }

                            }
                        } else {

                            DMFilePage mDMFilePage;
                            // When BaseValue.model is "Q1" or "Q2", the offset is always -1,
                            // whatever curPageIndex holds; curPageIndex still advances after a
                            // non-empty page.
                            boolean isQ1OrQ2 = BaseValue.model.equals("Q1")||BaseValue.model.equals("Q2");
                            if(isQ1OrQ2){
                                mDMFilePage = DMSdk.getInstance().getFileListByPage(curPath, -1, pagerSize,sortValue);
                            }else {
                                mDMFilePage = DMSdk.getInstance().getFileListByPage(curPath, curPageIndex * pagerSize, pagerSize, sortValue);
                            }

                            if (mDMFilePage == null || (mDMFilePage != null && mDMFilePage.errorCode == DMRet.ERROR_NETWORK)) {
                                //异常，重新请求
                                retry = true;
                            } else {
                                // A non-empty page advances the index for the next call; an empty
                                // or null file list marks the listing as complete.
                                if(mDMFilePage.errorCode==0) {
                                    if (mDMFilePage.getFiles() != null && mDMFilePage.getFiles().size() > 0) {
                                        curPageIndex++;
                                    } else {
                                        isComplete = true;
                                    }
                                    list = mDMFilePage.getFiles();
                                }else if(mDMFilePage.errorCode==DMRet.ERROR_FILE_OVER_COUNT) {
                                    error = true;
                                }

                            }

                        }

                    }else if(curFileType == MainFragment.FILE_TYPE_ZIP){
                        String  archive =  getV().archivePath;
                        String  pwd =  getV().decompressionPwd;
                        if(!TextUtils.isEmpty(archive)) {
                            // Removes the archive path from the browse path to get the path inside
                            // the archive; for example, archive "/a/b.zip" and curPath
                            // "/a/b.zip/docs" give "/docs".
                            String path = curPath.replace(archive, "");
                            DMFilePage mDMFilePage;
                            // The log line prints the password only when it is empty and prints
                            // *** otherwise.
                            System.out.println("压缩包预览 archive==  " + archive + "; curPath== " + curPath + "; path== " + path +"; pwd== " + (TextUtils.isEmpty(pwd) ? pwd : "***") );
                            // An empty password is sent as null so the SDK treats the archive as
                            // unprotected.
                            mDMFilePage = DMSdk.getInstance().getCompressedFileList(curPath, archive, path, TextUtils.isEmpty(pwd)?null:pwd);
                            if (mDMFilePage == null || (mDMFilePage != null && mDMFilePage.errorCode == DMRet.ERROR_NETWORK)) {
                                //异常，重新请求
                                retry = true;
                            } else {
                                if(mDMFilePage.errorCode==0) {
                                    if (mDMFilePage.getFiles() != null && mDMFilePage.getFiles().size() > 0) {
                                        // Archive listings are not paged by offset, but
                                        // curPageIndex still advances on a non-empty result, just
                                        // as in the other branches.
                                        curPageIndex++;
                                    } else {
                                        isComplete = true;
                                    }
                                    list = mDMFilePage.getFiles();
                                }else if(mDMFilePage.errorCode==DMRet.ERROR_FILE_OVER_COUNT) {
                                    //发生错误
                                    error = true;
                                }
                            }
                        }
                    }else if(curFileType == MainFragment.FILE_TYPE_VAULT){
                        DMFilePage mDMFilePage;
                        boolean isQ1OrQ2 = BaseValue.model.equals("Q1")||BaseValue.model.equals("Q2");
                        if(isQ1OrQ2){
                            // Vault listings use the same paging rules as ordinary folders but go
                            // through the encrypted-file API; other error codes leave the list
                            // empty and the listing incomplete.
                            mDMFilePage = DMSdk.getInstance().getEncryptFileListByPage(curPath, -1, pagerSize,sortValue);
                        }else {
                            mDMFilePage = DMSdk.getInstance().getEncryptFileListByPage(curPath, curPageIndex * pagerSize, pagerSize, sortValue);
                        }
                        if (mDMFilePage == null || (mDMFilePage != null && mDMFilePage.errorCode == DMRet.ERROR_NETWORK)) {
                            //异常，重新请求
                            retry = true;
                        } else {
                            if(mDMFilePage.errorCode==0) {
                                if (mDMFilePage.getFiles() != null && mDMFilePage.getFiles().size() > 0) {
                                    curPageIndex++;
                                } else {
                                    isComplete = true;
                                }
                                list = mDMFilePage.getFiles();
                            }
                        }

                    } else {
                        // Any curFileType not matched above is taken as a DMFileCategoryType
                        // ordinal, and the category listing ignores curPath.
                        DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByOrdinal(curFileType);
                        DMFilePage mDMFilePage;
                        boolean isQ1OrQ2 = BaseValue.model.equals("Q1")||BaseValue.model.equals("Q2");
                        if(isQ1OrQ2){
                            mDMFilePage = DMSdk.getInstance().getFileListByTypeAndPage(type, -1, pagerSize,sortValue);
                        }else{
                            mDMFilePage = DMSdk.getInstance().getFileListByTypeAndPage(type, curPageIndex * pagerSize, pagerSize, sortValue);
                        }

                        if (mDMFilePage == null || (mDMFilePage != null && mDMFilePage.errorCode == DMRet.ERROR_NETWORK)) {
                            //异常，重新请求
                            retry = true;
                        } else {
                            if(mDMFilePage.errorCode==0) {
                                if (mDMFilePage.getFiles() != null && mDMFilePage.getFiles().size() > 0) {
                                    curPageIndex++;
                                } else {
                                    isComplete = true;
                                }
                                list = mDMFilePage.getFiles();
                            }
                        }
                    }
                    // A null result or a network error becomes a RetryException, which retryWhen
                    // hands to RetryWithDelay built with 3 and 500; if that gives up, the error
                    // reaches onError.
                    if(retry){
                        emitter.onError(new RetryWithDelay.RetryException("ERROR_NETWORK"));
                    }else {
                        // On success the stream emits one DataList and only completes in the
                        // over-count case, so the subscription stays active until the next load
                        // replaces it or stop() runs.
                        emitter.onNext(new DataList(mountPc,list,isAdd,isComplete,rw,diskStatus,diskRepair));
                        if(error){
                            emitter.onCompleted();
                        }
                    }
                }
            },Emitter.BackpressureMode.BUFFER).retryWhen(new RetryWithDelay(3,500))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DataList>() {
                @Override
                public void onCompleted() {
                    // Reached only after an ERROR_FILE_OVER_COUNT result, because that is the only
                    // case in which the emitter completes.
                    getV().onErrorToast(DMRet.ERROR_FILE_OVER_COUNT);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed load still calls onFillDataToList, with a null list and default
                    // status values, so the view can end its loading state.
                    getV().onFillDataToList(new DataList(false,null,isAdd,false,1,4,0));
                }

                @Override
                public void onNext(DataList d) {
                    getV().onFillDataToList(d);
                }
            });
        mCompositeSubscription.add(getFileListSubscription);
    }
    /**
     * Keeps only the directory entries, in their original order; the list must be non-null.
     */
    protected  List<DMFile> getUdiskFolderFromList(List<DMFile> list){
        List<DMFile> folders = new  ArrayList<>();
        for(DMFile dmFile:list){
            if(dmFile.isDir){
                folders.add(dmFile);
            }
        }

        return folders;

    }
    /**
     * Builds DMFile entries for one local folder. Entries whose length is 0 are left out, and if
     * the path cannot be listed, listFiles returns null and the result is empty.
     */
    private List<com.zenribex.dmsdk.model.DMFile> getDownloadFileData(String path){
        List<com.zenribex.dmsdk.model.DMFile> fileItemList = new ArrayList<>();
        String lastPath = path;
        File fileRoot = new File(lastPath);
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.length()>0;
            }
        };

        File[] files = fileRoot.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                com.zenribex.dmsdk.model.DMFile item;
                if(file.isDirectory()) {
                    // Directories become DMDir objects with isDir set; plain files get a category
                    // type from their file name instead.
                    item = new com.zenribex.dmsdk.model.DMDir();
                    item.isDir = true;
                }else
                {
                    item = new com.zenribex.dmsdk.model.DMFile();
                    item.mType = DMFileTypeUtil.getFileCategoryTypeByName(file.getName());
                }
                item.mLastModify = file.lastModified();
                item.mPath = file.getAbsolutePath();
                item.mSize = file.length();
                item.mName = file.getName();
                // The location is hard-coded to 0 because these entries always come from local
                // storage.
                item.mLocation = 0;// 0手机 1 udisk
                fileItemList.add(item);
            }
        }

        return fileItemList;
    }
    /**
     * Tries to open the archive root with the given password and passes the page, or null after a
     * failure, to onHasCompressedPwd so the view can decide whether the password works.
     */
    public void hasCompressedPwd(DMFile file,String pwd){
        Subscription subscription = Observable.fromCallable(new Callable<DMFilePage>() {
            @Override
            public DMFilePage call() throws Exception {
                // The archive path is built by joining file.getParent() and mName directly, so no
                // separator is added between them.
                String archive = file.getParent() + file.mName;
                DMFilePage mDMFilePage;
                mDMFilePage = DMSdk.getInstance().getCompressedFileList(file.mPath, archive, "/", pwd);
                if(mDMFilePage == null || (mDMFilePage != null && mDMFilePage.errorCode == DMRet.ERROR_NETWORK)) {
                    // Only a null result or a network error is retried, using RetryWithDelay built
                    // with 2 and 200; any other error code is delivered to the view unchanged.
                    throw new RetryWithDelay.RetryException("get valut path fail");
                }
                return mDMFilePage;
            }
        }).
                retryWhen(new RetryWithDelay(2,200)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<DMFilePage>() {
                    @Override
                    public void call(DMFilePage dmFilePage) {
                        getV().onHasCompressedPwd(dmFilePage,file,pwd);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        // Reaching the error handler, including when retries run out, gives the
                        // view a null page along with the same file and password.
                        getV().onHasCompressedPwd(null,file,pwd);
                    }
                });
        mCompositeSubscription.add(subscription);
    }
    /**
     * Fetches the vault location. A null result, vault-not-ready or a network error is retried,
     * and if retrying ends in failure the view gets null.
     */
    public  void getVaultPath(){
        Subscription subscription = Observable.fromCallable(new Callable<DMVaultPath>() {
            @Override
            public DMVaultPath call(){
                DMVaultPath currrent = DMSdk.getInstance().getVaultPath();
                if(currrent == null  || currrent.errorCode == DMRet.ERROR_VAULT_NO_READY || currrent.errorCode==DMRet.ERROR_NETWORK) {
                    throw new RetryWithDelay.RetryException("get valut path fail");
                }
                return currrent;
            }
        }).
                retryWhen(new RetryWithDelay(2,200)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<DMVaultPath>() {
                    @Override
                    public void call(DMVaultPath ret) {
                        getV().onGetVaultPath(ret);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        getV().onGetVaultPath(null);
                    }
                });
        mCompositeSubscription.add(subscription);
    }
    public void notifyItemDelete(final String path){
        // The lock covers only building the subscription. The callable runs later on the main
        // thread (the list backs the adapter), outside this block.
        synchronized (FileManagerDirView.class) {
            Subscription subscription = Observable.fromCallable(new
                                                                        Callable<Integer>() {
                                                                            @Override
                                                                            public Integer call() {
                                                                                // Scans the view's list for the first entry whose
                                                                                // mPath equals path and removes it.
                                                                                ListIterator<DMFile> sListIterator = getV().mFileList.listIterator();
                                                                                int position = -1;
                                                                                while (sListIterator.hasNext()) {
                                                                                    DMFile e = sListIterator.next();
                                                                                    if (e.mPath.equals(path)) {
                                                                                        // After next(), previousIndex() is the index of the
                                                                                        // element just returned, so this is the position the
                                                                                        // adapter must remove; it stays -1 when nothing
                                                                                        // matches, and -1 is still passed to the view.
                                                                                        position = sListIterator.previousIndex();
                                                                                        sListIterator.remove();
                                                                                        break;
                                                                                    }
                                                                                }
                                                                                return position;
                                                                            }
                                                                        }
            ).
                    subscribeOn(AndroidSchedulers.mainThread()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer ret) {
                            getV().notifyItemDelete(ret);
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }
    /**
     * Removes every entry whose path appears in deleteItems and then refreshes the whole list, not
     * single rows.
     */
    public void notifyItemDelete(final List<DMFile> deleteItems){
        synchronized (FileManagerDirView.class) {
            Subscription subscription = Observable.fromCallable(new
                                                                        Callable<Void>() {
                                                                            @Override
                                                                            public Void call() {
                                                                                List<DMFile> sListIterator = getV().mFileList;
                                                                                try {
                                                                                    for (DMFile deleteFile : deleteItems) {
                                                                                        // A new iterator for each deleted item restarts the
                                                                                        // scan, so only the first entry with a given path is
                                                                                        // removed, and the work is the list length times the
                                                                                        // number of deleted items.
                                                                                        Iterator<DMFile> sListIterator1 = sListIterator.iterator();
                                                                                        while (sListIterator1.hasNext()) {
                                                                                            DMFile e = sListIterator1.next();
                                                                                            if (e.mPath.equals(deleteFile.mPath)) {
                                                                                                sListIterator1.remove();
                                                                                                break;
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }catch (Throwable throwable){

                                                                                }

                                                                                return null;
                                                                            }
                                                                        }
            ).
                    subscribeOn(AndroidSchedulers.mainThread()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            System.out.println("notifyItemDelete e:"+e);

                        }

                        @Override
                        public void onNext(Void v) {
                            // Runs after the removal callable returns, so the view refreshes from
                            // the already-changed list.
                            getV().notifyDataSetByDeleteWapper();
                        }
                    });
            mCompositeSubscription.add(subscription);
        }
    }


    /**
     * d is the listing that triggered the check; it is forwarded to deviceHasPassword whenever no
     * dialog is needed, and a null d is never forwarded.
     */
    public void getPasswordState(final DataList d){
        // Only the call that flips the flag from false to true queries the device. Later calls go
        // straight to deviceHasPassword until a SupportFunctionEvent with mType1 > 0 or a failed
        // check clears the flag again.
        if(isFirstTimeOnDeviceConnected.compareAndSet(false,true)) {
            getPasswordStateS = Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call(){
                    // The first step asks whether the device supports passwords, and the map step
                    // fetches the password state only when it does.
                    return DMSupportFunction.isSupportSetPassword(DMSdk.getInstance().getSupportFunction().getType1());
                }}).map(new Func1<Boolean, Integer>() {
                @Override
                public Integer call(Boolean integer) {
                    if(!integer){
                        // An unsupported device ends in the error handler. No dialog is shown,
                        // the listing is passed to deviceHasPassword, and the flag is cleared.
                        throw new RuntimeException("unsupport this function");
                    }
                    return DMSdk.getInstance().getPasswordState();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer ret) {
                            // A state of 0 opens the force-set dialog and does not forward d, so
                            // the listing waits until the view handles the dialog.
                            if (ret == 0) {
                                getV().showForceSetPasswordDialog();
                            } else {
                                if(d!=null) {
                                    getV().deviceHasPassword(d);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Clearing the flag after a failure lets the next listing retry the
                            // check.
                            isFirstTimeOnDeviceConnected.set(false);
                            if(d!=null) {
                                getV().deviceHasPassword(d);
                            }
                        }
                    });
            mCompositeSubscription.add(getPasswordStateS);
        }else {
            if(d!=null) {
                getV().deviceHasPassword(d);
            }

        }
    }

    /**
     * Kept only so the request can be added to the shared composite; nothing here cancels it on
     * its own.
     */
    Subscription getPasswordStateS;
    @Override
    public void stop(){
        // The shared composite is unsubscribed, not cleared, so in RxJava any subscription added
        // to it later is unsubscribed at once; a stopped presenter cannot be restarted.
        mCompositeSubscription.unsubscribe();
        super.stop();
    }
    /**
     * Carries the result of one listing to the view: the files, whether they are appended, whether
     * paging has ended, and the disk state flags read at the root.
     */
    public static  class DataList{
        public DataList(boolean mountPc,List<DMFile>list,boolean isAdd,boolean isComplete,int rw,int initStatus,int diskRepair){
            this.mountPc = mountPc;
            this.list = list;
            this.isAdd = isAdd;
            this.isComplete = isComplete;
            this.rw = rw;
            // initStatus holds the disk status read at the root; the field's default of 4 is
            // always overwritten by this constructor.
            this.initStatus = initStatus;
            this.diskRepair = diskRepair;
        }
        public boolean isAdd;
        /**
         * May be null, for example after a failed load or when the SDK returns no file list.
         */
        public  List<DMFile> list;
        public boolean mountPc;
        public boolean isComplete;
        /**
         * 0 means a storage was read-only and the list was cleared; 1 is the default otherwise.
         */
        public int rw;
        public int initStatus = 4;
        public int diskRepair;
    }
}
