/*
 * Presenter for the disk fix screen that holds a CompositeSubscription, in which subscriptions can
 * be gathered and cancelled together.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.ui.DiskFixActivity;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.subscriptions.CompositeSubscription;

public class DiskFixActivityP extends SPresent<DiskFixActivity> {

    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();
}
