/*
 * Edits the shared BaseValue.thunderInfo in place from three controls: an upload-speed stepper, a
 * disk-space stepper and a download-directory picker shown in a BottomDialogFragment. Each control
 * updates its text view and, when thunderInfo exists, writes the new value straight into it. The
 * text views, not the fields, hold the working values that the steppers read back. Only the
 * confirm button's warning dialog passes thunderInfo to DMSdk.setThunderInfo, on an io thread, and
 * the result is reported on the main thread. Speed is held within 100..1000000 in steps of 1000
 * and space within 50..200 in steps of 10, and the button at a reached limit is grayed.
 */
package com.zenribex.airdiskhdd.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.ui.widget.BottomDialogFragment;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMFile;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.base.RecyclerItemCallback;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 迅雷设置
 */

public class ThunderDownloadInfoSettingFragment extends SupportFragment {

    @BindView(R.id.tv_download_path)
    TextView tvDownloadPath;

    @BindView(R.id.ed_speed)
    TextView mEdSpeed;
    @BindView(R.id.ed_space)
    TextView mEdSpace;
    @BindView(R.id.iv_speed_plus)
    ImageView ivSpeedPlus;
    @BindView(R.id.iv_speed_minus)
    ImageView ivSpeedMinus;
    @BindView(R.id.iv_space_plus)
    ImageView ivSpacePlus;
    @BindView(R.id.iv_space_minus)
    ImageView ivSpaceMinus;
    /**
     * Directory picker sheet; created once per initData and shown from the download-path row.
     */
    private BottomDialogFragment bdf;
    private String downloadPath;
    /**
     * These mirror the stepper text views; each click re-parses the text before stepping.
     */
    private long maxSpeed;
    private long maxSpace;

    public static ThunderDownloadInfoSettingFragment newInstance() {

        // Empty arguments; the fragment reads everything from BaseValue.thunderInfo.
        Bundle args = new Bundle();

        ThunderDownloadInfoSettingFragment fragment = new ThunderDownloadInfoSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        bdf = new BottomDialogFragment();
        bdf.setCallback(new OnItemClick());
        // Without thunderInfo the fields stay at 0 and null, and the views keep their layout text.
        if (BaseValue.thunderInfo != null) {
            maxSpeed = BaseValue.thunderInfo.getMaxUpSpeed();
            maxSpace = BaseValue.thunderInfo.getMaxDiskUsageGB();
            downloadPath = BaseValue.thunderInfo.getDownloadDir();
            /*刚初始化的时候先与50或100比较，判断按钮背景更改*/
            if (maxSpeed <= 100) {
                // Grays minus at or below the speed floor; for example, 100 grays it, while 1100
                // leaves it as the layout draws it.
                ivSpeedMinus.setBackground(getResources().getDrawable(R.drawable.shape_btn_minus_gray));
            }
            // 1000000 is the ceiling that the plus button steps up to.
            if (maxSpeed >= 1000000) {
                 ivSpeedPlus.setBackground(getResources().getDrawable(R.drawable.shape_btn_plus_gray));
            }
            if (maxSpace <= 50) {
                ivSpaceMinus.setBackground(getResources().getDrawable(R.drawable.shape_btn_minus_gray));
            }
            if (maxSpace >= 200) {
                ivSpacePlus.setBackground(getResources().getDrawable(R.drawable.shape_btn_plus_gray));
            }
            // These texts are what the click handlers parse, so they must stay plain whole
            // numbers.
            mEdSpeed.setText(maxSpeed + "");
            mEdSpace.setText(maxSpace + "");
            tvDownloadPath.setText(downloadPath);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_thunder_download_info_setting;
    }

    @Override
    public Object newP() {
        return null;
    }

    @OnClick({R.id.btn_thunder_setting, R.id.rl_download_path, R.id.iv_speed_plus, R.id.iv_speed_minus, R.id.iv_space_plus, R.id.iv_space_minus})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_speed_plus:
                // parseLong needs the text to be a whole number; a click at the ceiling changes
                // nothing and writes nothing.
                maxSpeed = Long.parseLong(mEdSpeed.getText().toString());
                if (maxSpeed < 1000000) {
                    maxSpeed = maxSpeed + 1000;
                    // Clamp at the ceiling: 999500 + 1000 gives 1000500, which is stored as
                    // 1000000 with plus grayed. Otherwise, for example 100 + 1000 gives 1100, and
                    // minus turns green because a step back is possible again.
                    if (maxSpeed >= 1000000) {
                        maxSpeed = 1000000;
                        ivSpeedPlus.setBackground(getResources().getDrawable(R.drawable.shape_btn_plus_gray));
                    } else {
                        ivSpeedMinus.setBackground(getResources().getDrawable(R.drawable.shape_btn_minus_green));
                    }
                    mEdSpeed.setText(String.valueOf(maxSpeed));
                    // Writes into the shared object only; the device is not told until the confirm
                    // dialog.
                    if (BaseValue.thunderInfo != null) {
                        BaseValue.thunderInfo.setMaxUpSpeed(maxSpeed);
                    }
                }
                break;
            case R.id.iv_speed_minus:
                maxSpeed = Long.parseLong(mEdSpeed.getText().toString());
                if (maxSpeed > 100) {
                    // Steps of 1000, clamped to 100. For example, 600 becomes 100 and grays
                    // minus.
                    maxSpeed = maxSpeed - 1000;
                    if (maxSpeed <= 100) {
                        maxSpeed = 100;
                        ivSpeedMinus.setBackground(getResources().getDrawable(R.drawable.shape_btn_minus_gray));
                    } else {
                        ivSpeedPlus.setBackground(getResources().getDrawable(R.drawable.shape_btn_plus_green));
                    }
                    mEdSpeed.setText(String.valueOf(maxSpeed));
                    if (BaseValue.thunderInfo != null) {
                        BaseValue.thunderInfo.setMaxUpSpeed(maxSpeed);
                    }
                }
                break;
            case R.id.iv_space_plus:
                maxSpace = Long.parseLong(mEdSpace.getText().toString());
                // Below 200 a click adds 10; at 200 the click is ignored.
                if (maxSpace < 200) {
                    // For example, 195 + 10 gives 205, so the value is capped at 200 and plus
                    // grays; 60 + 10 gives 70 and minus turns green.
                    maxSpace = maxSpace + 10;
                    /*当超过200，设置200*/
                    if (maxSpace >= 200) {
                        maxSpace = 200;
                        ivSpacePlus.setBackground(getResources().getDrawable(R.drawable.shape_btn_plus_gray));
                    } else {
                        ivSpaceMinus.setBackground(getResources().getDrawable(R.drawable.shape_btn_minus_green));
                    }
                    mEdSpace.setText(String.valueOf(maxSpace));
                    if (BaseValue.thunderInfo != null) {
                        BaseValue.thunderInfo.setMaxDiskUsageGB(maxSpace);
                    }
                }
                break;
            case R.id.iv_space_minus:
                maxSpace = Long.parseLong(mEdSpace.getText().toString());
                // Above 50 a click subtracts 10 and caps at 50: 55 gives 45, which is stored as 50
                // with minus grayed; 80 gives 70 and plus turns green.
                if (maxSpace > 50) {
                    maxSpace = maxSpace - 10;
                    if (maxSpace <= 50) {
                        maxSpace = 50;
                        ivSpaceMinus.setBackground(getResources().getDrawable(R.drawable.shape_btn_minus_gray));
                    } else {
                        ivSpacePlus.setBackground(getResources().getDrawable(R.drawable.shape_btn_plus_green));
                    }
                    mEdSpace.setText(String.valueOf(maxSpace));
                    if (BaseValue.thunderInfo != null) {
                        BaseValue.thunderInfo.setMaxDiskUsageGB(maxSpace);
                    }
                }
                break;
            case R.id.rl_download_path:
                // Shown through the activity's platform FragmentManager under the tag DF.
                bdf.show(_mActivity.getFragmentManager(), "DF");
                break;
            case R.id.btn_thunder_setting:
                // Nothing is sent to the device until the user confirms this dialog.
                showThunderWarnDialog();
                break;
        }
    }

    /**
     * Warns before applying; the left button's listener does nothing itself, and the right button
     * sends the whole thunderInfo as currently edited.
     */
    private void showThunderWarnDialog() {
        MessageDialog builder = new MessageDialog(getActivity());
        builder.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
        builder.setMessage(getString(R.string.DM_Settings_Thunder_Download_Set_Tip));
        builder.setLeftBtn(getString(R.string.DM_Thunderdownload_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setRightBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The SDK call runs on an io thread so the UI thread is not blocked, and results
                // come back on the main thread where toasts can be shown.
                Observable.fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        return DMSdk.getInstance().setThunderInfo(BaseValue.thunderInfo);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Integer>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // An exception thrown by the SDK call lands here and is reported
                                // like a nonzero result.
                                Toast.makeText(_mActivity, R.string.DM_Settings_Operation_Fail, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Integer integer) {
                                // Only a result of 0 counts as success.
                                if (integer == 0) {
                                    Toast.makeText(_mActivity, R.string.DM_Settings_Operation_Done, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(_mActivity, R.string.DM_Settings_Operation_Fail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        builder.show();
    }

    /**
     * Callback for the directory sheet: a tap stores the file's mPath as the download directory
     * and as the label, then closes the sheet; long presses are ignored.
     */
    public class OnItemClick extends RecyclerItemCallback<DMFile, RecyclerView.ViewHolder> {

        @Override
        public void onItemClick(int position, DMFile data, int childViewType, RecyclerView.ViewHolder holder) {
            tvDownloadPath.setText(data.mPath);
            if (BaseValue.thunderInfo != null) {
                BaseValue.thunderInfo.setDownloadDir(data.mPath);
            }
            bdf.dismiss();
        }

        @Override
        public void onItemLongClick(int position, DMFile data, int childViewType, RecyclerView.ViewHolder holder) {
        }
    }
}
