/*
 * Lets the user report a problem: they pick an error scene from a list, optionally add a
 * description and contact details, and send the app's log. The Send button calls
 * zipLogAndSharedto(). That method runs one RxJava chain which requests storage permission, finds
 * the log, zips it and uploads it with the description through ErrorSendTask. The chain moves
 * between the io and main threads at each step. The chosen scene is stored in errorTypeScene by
 * the list's click callback and read when the description is built. The running chain is kept so
 * repeated taps are ignored and onDestroy can cancel it. A layout listener hides the Send button
 * while the soft keyboard is open.
 */
package com.zenribex.airdiskhdd.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.RecordLogHandler;
import com.zenribex.airdiskhdd.adapter.ErrorTypeListAdapter;
import com.zenribex.airdiskhdd.filemanager.ErrorSendTask;
import com.zenribex.airdiskhdd.utils.ZipUtil;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.base.RecyclerItemCallback;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ErrorSendActivity extends SupportActivity {

    @BindView(R.id.recyclerview_error_type)
    RecyclerView mRecycleView;

    @BindView(R.id.btn_error_send)
    Button btnErrorSend;

    @BindView(R.id.et_other_error_describe)
    EditText etOtherError;

    @BindView(R.id.et_concat_info)
    EditText etConcatInfo;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    private ErrorTypeListAdapter adapter;
    /**
     * Null until the first list click, then the selected label or an empty string; it is put into
     * the description as it is.
     */
    private String errorTypeScene;
    private CircleProgressDialog mCircleDialog;
    private ErrorSendTask mErrorSendTask;
    /**
     * The current send run. While it is non-null and still subscribed, a new tap is ignored; once
     * it has finished it is removed from mSubscriptions before a new run replaces it.
     */
    private Subscription zipLogAndSharedtoS = null;
    /**
     * Holds the send run so onDestroy can cancel it with clear().
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    public int getLayoutId() {
        return R.layout.activity_error_send;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
        initRecycle();
    }

    @Override
    public Object newP() {
        return null;
    }

    /**
     * Bound to the Send button by the generated ErrorSendActivity_ViewBinding.
     */
    @OnClick({R.id.btn_error_send})
    void click(View v) {
        switch (v.getId()) {

            case R.id.btn_error_send:
                zipLogAndSharedto();
                break;
        }
    }

    private void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        FrameLayout back = (FrameLayout) findViewById(R.id.layout_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //监听键盘
        etOtherError.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Treats the keyboard as open when the hidden part of the window is more than a
                // third of the root height. With a root height of 1920 and a visible frame bottom
                // of 1000, the difference is 920, which is above 640, so the button is hidden.
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);
                boolean visible = heightDifference > screenHeight / 3;
                if(visible){
                    //键盘升起
                    btnErrorSend.setVisibility(View.GONE);

                } else {
                    //键盘落下
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btnErrorSend.setVisibility(View.VISIBLE);
                        }
                    }, 300);

                }
            }
        });

    }

    private void initRecycle() {
        adapter = new ErrorTypeListAdapter(this);
        adapter.setRecitemClick(new RecyclerItemCallback<String, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, String model, int tag, RecyclerView.ViewHolder holder) {
                super.onItemClick(position, model, tag, holder);
                // A non-empty item selects that scene and enables Send; an empty one clears the
                // scene and disables Send.
                if(!TextUtils.isEmpty(model)) {
                    errorTypeScene = model;
                    btnErrorSend.setEnabled(true);
                }else {
                    errorTypeScene = "";
                    btnErrorSend.setEnabled(false);
                }
            }
        });
        mRecycleView.setAdapter(adapter);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        // The list does not take part in nested scrolling with its parent.
        mRecycleView.setNestedScrollingEnabled(false);
    }

    /**
     * RxPermissions emits true only when both permissions are granted. The io step then finds the
     * log file, the main-thread step shows the zipping dialog, the next io step writes the zip,
     * and the final main-thread Subscriber reports the result or starts the upload.
     */
    public void zipLogAndSharedto() {
        if (zipLogAndSharedtoS != null) {
            if (!zipLogAndSharedtoS.isUnsubscribed())
                return;
            else
                mSubscriptions.remove(zipLogAndSharedtoS);
        }

        zipLogAndSharedtoS = new RxPermissions(this)
                .request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .observeOn(Schedulers.io())
                .map(new Func1<Boolean, File>() {
                    @Override
                    public File call(Boolean aBoolean) {

                        // Throwing here sends the chain straight to onError, which shows the
                        // no-permission toast.
                        if (!aBoolean) {
                            throw new RuntimeException("no Permissions");
                        }

                        // A missing path or a missing file gives null instead of an error. Null
                        // makes the later steps skip the dialog and the zip, and onNext shows the
                        // empty-log message.
                        if (RecordLogHandler.PATH_LOGCAT != null) {
                            File f = new File(RecordLogHandler.PATH_LOGCAT);
                            if ((f != null) && f.exists()) {
                                return f;
                            }
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {

                        if (file != null)
                            showCircleDialog();

                        return file;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        File mDestFile = null;

                        if (file != null) {
                            try {
                                // The zip always goes to the same name in the external storage
                                // root. Any earlier copy is deleted first, so only the current log
                                // is sent.
                                mDestFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HDDAppLogForAndroid.zip");
                                if (mDestFile != null) {
                                    if (mDestFile.exists()) {
                                        mDestFile.delete();
                                    }
                                    mDestFile.createNewFile();
                                    ZipUtil.zip(file, mDestFile);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mDestFile = null;
                            }
                        }
                        return mDestFile;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every RuntimeException shows the no-permission toast, including one that
                        // is not about permissions. Other errors show nothing.
                        if (e != null && e instanceof RuntimeException)
                            Toast.makeText(ErrorSendActivity.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(File mFile) {

                        if (mFile == null) {
                            MessageDialog dialog = new MessageDialog(ErrorSendActivity.this, MessageDialog.TYPE_ONE_BUTTON);
                            dialog.setTitleContent(getString(R.string.DM_Settings_More_Send_Log_Done));
                            dialog.setMessage(getString(R.string.DM_Settings_More_Send_Log_Null));
                            dialog.setLeftBtn(getString(R.string.DM_Control_Definite), (minterface, arg1) -> {
                            });
                            dialog.show();
                        } else {
                            // The scene line always comes first. The extra-description and contact
                            // lines are added, each after a newline, only when their fields are
                            // non-empty; with scene "A" and only contact "B", the result is the
                            // scene line for A followed by the contact line for B.
                            String descrypt = "问题场景:"+errorTypeScene;
                            if(etOtherError.getText().toString().length() > 0){
                                descrypt += "\n补充内容:"+etOtherError.getText().toString();
                            }
                            if(etConcatInfo.getText().toString().length() > 0){
                                descrypt += "\n联系方式:"+etConcatInfo.getText().toString();
                            }

                            // restlt true with code 200 shows success. restlt true with another
                            // code shows failure with the code in parentheses and a Retry button.
                            // restlt false shows failure without a code. Retry calls execute()
                            // again on the object stored in mErrorSendTask.
                            mErrorSendTask = new ErrorSendTask(ErrorSendActivity.this, mFile, descrypt).execute((restlt, code, message) -> {
                                if (restlt) {
                                    if (code == 200) {
                                        MessageDialog dialog = new MessageDialog(ErrorSendActivity.this, MessageDialog.TYPE_ONE_BUTTON);
                                        dialog.setTitleContent(getString(R.string.DM_Settings_More_Send_Log_Done));
                                        dialog.setMessage(getString(R.string.DM_Settings_More_Send_Log_Done_Txt));
                                        dialog.setLeftBtn(getString(R.string.DM_Control_Definite), (minterface, arg1) -> {
                                        });
                                        dialog.show();
                                    } else {
                                        MessageDialog dialog = new MessageDialog(ErrorSendActivity.this);
                                        dialog.setTitleContent(getString(R.string.DM_Settings_More_Send_Log_Done));
                                        dialog.setMessage(getString(R.string.DM_Settings_More_Send_Log_Fail) + "(" + code + ")");
                                        dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), (a, b) -> {
                                        });
                                        dialog.setRightBtn(getString(R.string.DM_Settings_More_Send_Log_Fail_Retry), (minterface, arg1) -> {
                                            mErrorSendTask.execute();
                                        });
                                        dialog.show();
                                    }
                                } else {
                                    MessageDialog dialog = new MessageDialog(ErrorSendActivity.this);
                                    dialog.setTitleContent(getString(R.string.DM_Settings_More_Send_Log_Done));
                                    dialog.setMessage(getString(R.string.DM_Settings_More_Send_Log_Fail));
                                    dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), (a, b) -> {
                                    });
                                    dialog.setRightBtn(getString(R.string.DM_Settings_More_Send_Log_Fail_Retry), (minterface, arg1) -> {
                                        mErrorSendTask.execute();
                                    });
                                    dialog.show();
                                }
                            });
                        }

                        // Closes the zipping dialog as soon as the upload has been started; the
                        // upload result arrives later through the callback.
                        closeCircleDialog();
                    }
                });

        mSubscriptions.add(zipLogAndSharedtoS);
    }

    @Override
    protected void onDestroy() {
        // clear() cancels a run still in progress so its callbacks do not reach this destroyed
        // screen, and the composite stays usable.
        mSubscriptions.clear();
        closeCircleDialog();
        super.onDestroy();
    }


    private void showCircleDialog() {
        // The dialog is created once, cannot be cancelled by the user, and is reused until
        // closeCircleDialog drops it.
        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
            mCircleDialog.setContentText(getString(R.string.DM_Settings_More_Send_Log_Zipping));
            mCircleDialog.setUnCancelable();
        }
        mCircleDialog.show();
    }

    private void closeCircleDialog() {
        // The reference is dropped only when the dialog was showing; a hidden instance is kept for
        // the next show.
        if (mCircleDialog != null) {
            if (mCircleDialog.isShowing()) {
                mCircleDialog.dismiss();
                mCircleDialog = null;
            }
        }
    }
}
