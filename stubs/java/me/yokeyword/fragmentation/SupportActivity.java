// Stand-in for Fragmentation's SupportActivity merged with the MVP kit: presenter, layout/bind/init
// lifecycle, status bar immersion, runtime permissions and root-fragment navigation.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.kit.KnifeKit;
import me.yokeyword.fragmentation.mvp.SPresent;

/**
 * onCreate inflates the layout only for a positive id, binds views through KnifeKit, ignoring the
 * root view it is given, then runs initData and finally sets up the immersion bar. The presenter
 * is created on the first getP, attached when it is an SPresent, and detached in onDestroy.
 * loadRootFragment adds a fragment only to an empty container. Back pops the back stack, or
 * finishes the activity when the stack is empty.
 */
public abstract class SupportActivity<P> extends RxAppCompatActivity {
    protected ImmersionBar mImmersionBar;
    FragmentAnimator fragmentAnimator;
    private P p;
    private RxPermissions rxPermissions;

    public abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract P newP();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentAnimator = onCreateFragmentAnimator();
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            bindUI(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        }
        initData(savedInstanceState);
        if (useDefaultImmersion()) {
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.fitsSystemWindows(true).init();
        }
    }

    public void bindUI(View rootView) {
        KnifeKit.bind(this);
    }

    public boolean useDefaultImmersion() {
        return true;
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

    public RxPermissions getRxPermissions() {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions(this);
        }
        return rxPermissions;
    }

    protected FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator(android.R.anim.fade_in, android.R.anim.fade_out,
                android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void loadRootFragment(int containerId, Fragment toFragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(containerId) == null) {
            fm.beginTransaction().add(containerId, toFragment, toFragment.getClass().getName())
                    .commitAllowingStateLoss();
        }
    }

    public void pop() {
        getSupportFragmentManager().popBackStack();
    }

    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            pop();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (p instanceof SPresent) {
            ((SPresent<?>) p).detachV();
        }
    }
}
