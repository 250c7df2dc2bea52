/*
 * Hosts the share screen: the layout provides a container into which ShareAirDiskCreateFragment is
 * loaded as the root fragment, with fragment transitions turned off.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;

import com.zenribex.airdiskhdd.R;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class ShareAirDiskActivity extends SupportActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        // Places the first fragment into the fl_container view of activity_share_airdisk_root.
        loadRootFragment(R.id.fl_container, new ShareAirDiskCreateFragment());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_airdisk_root;
    }

    @Override
    protected FragmentAnimator onCreateFragmentAnimator() {
        // 设置无动画
        return new DefaultNoAnimator();
    }

    @Override
    public Object newP() {
        return null;
    }
}
