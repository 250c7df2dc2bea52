/*
 * Empty presenter binding MainFragment to SPresent; it adds no behavior.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.ui.MainFragment;

import me.yokeyword.fragmentation.mvp.SPresent;

public class MainFragmentP extends SPresent<MainFragment> {
}
