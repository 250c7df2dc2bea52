/*
 * Backs the picture-browsing screen by paging picture files of the view's folder from the device.
 * Every loaded DMFile is kept in curDataList, and that list is regrouped into ImageFolder entries
 * for the view. Loads, deletions and selection marking all touch curDataList under a lock on that
 * list, because they run on I/O or computation threads while results are delivered on the main
 * thread. curPageIndex carries the next page number between loads, and a non-append load resets
 * it. A bus listener registered at construction reacts to vault and disconnect events, and every
 * subscription lives in mSubscriptions until stop.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.BasePresenter;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.model.ImageFolder;
import com.zenribex.airdiskhdd.ui.DateImageActivity;
import com.zenribex.airdiskhdd.utils.DMFileChangeToImageFolderUtil;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMSupportFunction;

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

public class DataImageActivityP extends BasePresenter<DateImageActivity> {
    /**
     * Holds the bus listener and every background task. After stop unsubscribes it, any
     * subscription added later is unsubscribed at once.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    /**
     * All DMFiles loaded so far across pages, in load order. Every access in this presenter
     * happens inside synchronized (curDataList).
     */
    public List<DMFile> curDataList = new ArrayList<>();
    //控制线程安全
    public volatile int curPageIndex = 0;
    /**
     * Files requested per page. The offset sent to the SDK is curPageIndex * pagerSize, so page 2
     * starts at 400.
     */
    public final int pagerSize = 200;
    public volatile int totalPage = 0;

    /**
     * Registers the bus listener immediately, so events are handled from construction until stop.
     */
    public DataImageActivityP() {
        initListener();
    }

    public void initListener() {
        Subscription s = RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object tmp) {
                        // A vault-password event with ret 0 reloads the items and calls
                        // switchMode(false). Any other vault event with ret 0 calls reOpera. A
                        // DisconnectEvent finishes the view. Vault events with a non-zero ret are
                        // ignored.
                        if (tmp != null) {
                            if (tmp instanceof DeviceValutEvent) {
                                DeviceValutEvent mDeviceValutEvent = (DeviceValutEvent)tmp;
                                if (mDeviceValutEvent.type == DeviceValutEvent.DEVICE_PASSWORD) {
                                    if (mDeviceValutEvent.ret == 0) {
                                        getV().reloadItems();
                                        getV().switchMode(false);
                                    }
                                }else{
                                    if (mDeviceValutEvent.ret == 0) {
                                        getV().reOpera();
                                    }
                                }
                            } else if (tmp instanceof DisconnectEvent) {
                                getV().finish();
                            }

                        }
                    }
                });
        mSubscriptions.add(s);
    }

    /**
     * The view receives true when the firmware supports the vault, because that branch maps to
     * null. Otherwise the firmware version is fetched, and the view receives false unless that
     * version is null.
     */
    public void initFunctionListButton() {
        Subscription mSubscriber = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DMSupportFunction.isSupportVault(BaseValue.supportFucntion);
            }
        })
                .map(new Func1<Boolean, String>() {
                    @Override
                    public String call(Boolean aBoolean) {
                        return aBoolean ? null : DMSdk.getInstance().getFWVersion();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        getV().onCopyTxtShow(s == null);
                    }
                });
        mSubscriptions.add(mSubscriber);
    }


    /**
     * Only the first entry whose path matches is removed. The folder grouping is then rebuilt from
     * the whole remaining list and sent to the view.
     */
    public void notifyItemDelete(final String path) {
        Subscription subscription = Observable.fromCallable(new Callable<ArrayList<ImageFolder>>() {
            @Override
            public ArrayList<ImageFolder> call() {
                synchronized (curDataList) {
                    Iterator<DMFile> sListIterator = curDataList.iterator();
                    while (sListIterator.hasNext()) {
                        DMFile e = sListIterator.next();
                        if (e.mPath.equals(path)) {
                            sListIterator.remove();
                            break;
                        }
                    }
                    return DMFileChangeToImageFolderUtil.changeTo(curDataList, getV());
                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<ImageFolder>>() {
                    @Override
                    public void call(ArrayList<ImageFolder> ret) {
                        getV().onNotifyItemDelete(ret);
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Batch form of the path overload. For each item, only the first entry with the same path is
     * dropped, so a duplicated path loses one copy per matching item. The list lock is held for
     * the whole batch and for the regrouping.
     */
    public void notifyItemDelete(final List<DMFile> deleteItems) {
        Subscription subscription = Observable.fromCallable(new Callable<ArrayList<ImageFolder>>() {
            @Override
            public ArrayList<ImageFolder> call() {
                synchronized (curDataList) {
                    for (DMFile file : deleteItems) {
                        Iterator<DMFile> sListIterator = curDataList.iterator();
                        while (sListIterator.hasNext()) {
                            DMFile e = sListIterator.next();
                            if (e.mPath.equals(file.mPath)) {
                                sListIterator.remove();
                                break;
                            }
                        }
                    }
                    return DMFileChangeToImageFolderUtil.changeTo(curDataList, getV());
                }
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<ImageFolder>>() {
                    @Override
                    public void call(ArrayList<ImageFolder> ret) {
                        getV().onNotifyItemDelete(ret);
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * The current or last page load. loadData checks it so that a second load does not start while
     * one is running.
     */
    Subscription getFileListSubscription;

    /**
     * Result of one load as passed to the view. It carries the regrouped folders of everything
     * loaded so far, whether the load was an append, and whether the end of the listing was
     * reached.
     */
    public static class DataList {
        public List<ImageFolder> list;
        public boolean isAdd;
        public boolean isComplete;

        public DataList(List<ImageFolder> list, boolean isAdd, boolean isComplete) {
            this.list = list;
            this.isAdd = isAdd;
            this.isComplete = isComplete;
        }
    }

    /**
     * Runs on the worker thread at the start of a non-append load, before the first page is
     * requested.
     */
    public void resetPagerParam() {
        curPageIndex = 0;
        totalPage = 0;
    }

    public void loadData(final boolean isAdd,int sortValue) {
        // A call made while a load is still running is dropped, not queued. The subscription
        // counts as finished once its single result has been delivered.
        if (getFileListSubscription == null || getFileListSubscription.isUnsubscribed()) {
            if (!isAdd) {
                getV().setLoadUnComplete();
            }
            getFileListSubscription = Observable.fromCallable(new Callable<DataList>() {
                @Override
                public DataList call() {
                    // A fresh load resets paging and empties curDataList before fetching, so pages
                    // from the previous listing do not mix with the new one.
                    if (!isAdd) {
                        resetPagerParam();
                        synchronized (curDataList) {
                            curDataList.clear();
                        }
                    }
                    boolean isComplete = false;
                    List<DMFile> list = new ArrayList<>();
                    List<ImageFolder> realList = new ArrayList<>();
                    int reTry = 0;
                    DMFilePage mDMFilePage;
                    // retry up to 3 times while the device reports error 10007
                    do {
                        // reTry is incremented before the check, so if the network error repeats
                        // the SDK is asked four times: once, then at reTry 1, 2 and 3.
                        mDMFilePage = DMSdk.getInstance().getFileListInDirByTypeAndPage(DMFileCategoryType.E_PICTURE_CATEGORY, getV().mFolderPath, curPageIndex * pagerSize, pagerSize,sortValue);
                    } while (mDMFilePage != null && mDMFilePage.errorCode == DMRet.ERROR_NETWORK && ++reTry <= 3);
                    // A null page or any other error code leaves list empty. The view then gets an
                    // empty folder list with isComplete false, and the page index stays unchanged.
                    if (mDMFilePage != null && mDMFilePage.errorCode == 0) {
                        if (mDMFilePage.getFiles() != null && mDMFilePage.getFiles().size() > 0) {
                            // Only a non-empty page advances the index, and an empty page marks
                            // the end. With 450 files, for example, requests at offsets 0 and 200
                            // return 200 each, offset 400 returns 50, and the request at 600
                            // returns none and sets isComplete.
                            curPageIndex++;
                        } else {
                            isComplete = true;
                        }
                        list = mDMFilePage.getFiles();
                    }

                    if (list != null && list.size() > 0) {
                        synchronized (curDataList) {
                            curDataList.addAll(list);
                            // The selection flags are set on every loaded entry, the new page
                            // included.
                            for (DMFile d : getV().mSelectedList) {
                                for (DMFile d1 : curDataList) {
                                    if (d1.mPath.equals(d.mPath)) {
                                        d1.selected = true;
                                        break;
                                    }
                                }
                            }
                            // The whole accumulated list is regrouped, not just the new page, so
                            // the view gets the complete folder set each time.
                            realList = DMFileChangeToImageFolderUtil.changeTo(curDataList, getV());
                        }
                    }
                    return new DataList(realList, isAdd, isComplete);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<DataList>() {
                        @Override
                        public void call(DataList d) {
                            getV().onLoadData(d);
                        }
                    });
            mSubscriptions.add(getFileListSubscription);
        }
    }


    /**
     * When the firmware lacks vault support, the view receives null instead of a vault state,
     * together with the files that were passed in.
     */
    public void encryptedFiles(final List<DMFile> files) {
        Subscription subscription = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DMSupportFunction.isSupportVault(BaseValue.supportFucntion);
            }
        })
                .map(new Func1<Boolean, DMIsOpeningVault>() {
                    @Override
                    public DMIsOpeningVault call(Boolean ret) {
                        return ret ? DMSdk.getInstance().isOpeningVault() : null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMIsOpeningVault>() {
                    @Override
                    public void call(DMIsOpeningVault ret) {
                        getV().onEncryptedFiles(ret, files);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * Unlike clear, unsubscribe ends the composite for good. The bus listener stops, and any task
     * started through this presenter afterwards is cancelled as soon as it is added.
     */
    @Override
    public void stop() {
        mSubscriptions.unsubscribe();
    }
}
