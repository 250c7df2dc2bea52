/*
 * Abstract base activity that adds no behaviour to the platform Activity.
 */
package com.zenribex.airdiskhdd.ui.imagereader;

import android.app.Activity;

public abstract class BaseActivity extends Activity {

}
