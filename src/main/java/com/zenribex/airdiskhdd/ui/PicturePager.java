/*
 * Fragment page that shows the picture view and loads its items at most once until resetPage
 * clears the flag. onCreateView makes the view and calls lazyLoad, which loads only while the page
 * is visible. reloadItems checks isLoaded, so repeated visibility changes do not fetch again.
 */
package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenribex.airdiskhdd.view.FilePictrueView;
import com.zenribex.airdiskhdd.view.IFileExplorer;

/**
 * The picture category's page of MainFragment: the album grid / date list view FilePictrueView,
 * loaded the first time the page is shown.
 */
public class PicturePager extends LazyLoadFragment implements MainFragment.IPager {
    private FilePictrueView mView;
    /**
     * True once the view has loaded its items; resetPage sets it false, so the next reloadItems or
     * visible lazyLoad fetches again.
     */
    private boolean isLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = new FilePictrueView(getActivity(), this);
        lazyLoad();
        return mView;
    }

    @Override
    protected void lazyLoad() {
        // mView is null before onCreateView, so a visibility change before the view exists does
        // nothing; onCreateView calls lazyLoad again once the view exists.
        if (isVisible && mView != null) {
            reloadItems();
        }
    }

    @Override
    public IFileExplorer getFileView() {
        return mView;
    }

    @Override
    public void resetPage() {
        isLoaded = false;
    }

    @Override
    public void reloadItems() {
        if (!isLoaded && mView != null) {
            mView.reloadItems();
            isLoaded = true;
        }
    }
}
