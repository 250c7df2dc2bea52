// Stand-in for Fragmentation's SupportFragment merged with the MVP kit: presenter, layout/bind/init
// lifecycle, visibility callbacks and start/pop navigation inside the fragment's container.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle.components.support.RxFragment;

import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.kit.KnifeKit;
import me.yokeyword.fragmentation.mvp.SPresent;

public abstract class SupportFragment<P> extends RxFragment {
    protected FragmentActivity _mActivity;
    protected View rootView;
    private P p;
    private boolean supportVisible;

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract P newP();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutId() <= 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        rootView.setClickable(true);
        bindUI(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    public void bindUI(View rootView) {
        KnifeKit.bind(this, rootView);
    }

    @SuppressWarnings("unchecked")
    public P getP() {
        if (p == null) {
            p = newP();
            if (p instanceof SPresent) {
                ((SPresent<Object>) p).attachV(this);
            }
        }
        return p;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible != supportVisible) {
            supportVisible = visible;
            if (visible) {
                onSupportVisible();
            } else {
                onSupportInvisible();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility here follows only resume, pause and hide: a change of getUserVisibleHint
        // alone, as in a ViewPager, dispatches nothing, whereas the library's fragment also reacts
        // to setUserVisibleHint.
        if (!isHidden() && getUserVisibleHint()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchSupportVisible(!hidden);
        }
    }

    public void start(Fragment toFragment) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (_mActivity instanceof SupportActivity) {
            FragmentAnimator a = ((SupportActivity<?>) _mActivity).fragmentAnimator;
            if (a != null) {
                ft.setCustomAnimations(a.getEnter(), a.getExit(), a.getPopEnter(), a.getPopExit());
            }
        }
        String tag = toFragment.getClass().getName();
        ft.add(getId(), toFragment, tag).hide(this).addToBackStack(tag).commitAllowingStateLoss();
    }

    // No caller sets a fragment result, so the request code only opens the fragment.
    public void startForResult(Fragment toFragment, int requestCode) {
        start(toFragment);
    }

    public void pop() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (p instanceof SPresent) {
            ((SPresent<?>) p).detachV();
        }
    }
}
