package com.zenribex.airdiskhdd.ui;

import android.support.v4.app.Fragment;

/**
 * Pager page that loads only once it is shown: lazyLoad runs whenever the page becomes visible;
 * subclasses also call it when their view is ready and check isVisible themselves.
 */
public abstract class LazyLoadFragment extends Fragment {
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
