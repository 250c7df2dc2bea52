/*
 * Activity that shows QRScanFragment as its root with no transition animation, passing it the
 * bundle given to startActivity. When the image picker started by the fragment returns a picture
 * with RESULT_OK, the activity forwards that picture's Uri to the fragment's requeBcCode. It has
 * no presenter, so newP returns null.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenribex.airdiskhdd.R;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Hosts QRScanFragment; the bundle ("flag": 0 device code, 1 PC login) becomes its arguments. The
 * album picker the fragment starts reports back here.
 */
public class QRScanActivity extends SupportActivity {

    public static void startActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, QRScanActivity.class);
        // The whole bundle travels as one extra under "bundle", and initData reads it back with
        // the same key.
        intent.putExtra("bundle", bundle);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        loadRootFragment(R.id.fl_container, QRScanFragment.newInstance(getIntent().getBundleExtra("bundle")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result arrives at the activity, so it is forwarded by hand. The cast relies on
        // fl_container holding the QRScanFragment loaded in initData.
        if (requestCode == QRScanFragment.IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ((QRScanFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container)).requeBcCode(data.getData());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share_airdisk_root;
    }

    @Override
    protected FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultNoAnimator();
    }

    @Override
    public Object newP() {
        return null;
    }
}
