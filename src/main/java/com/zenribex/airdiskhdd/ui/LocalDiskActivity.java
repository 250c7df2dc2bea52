/*
 * Lists the folders and files of a remote NAS directory and lets the user pick files to upload to
 * Baidu Netdisk. getFiles fetches a listing on an IO thread and, on the main thread, replaces
 * data, rebuilds mFolderArray and refreshes the breadcrumb and list. Taps, long presses,
 * select-all and the check button add or remove path/filesize maps in fs_ids. refreshUI then reads
 * the size of fs_ids to show or hide the bottom bar, and the bar's visibility serves elsewhere as
 * the selection-mode flag. creatUploadTask posts fs_ids and finishes with RESULT_OK; a FinishEvent
 * or back at the root also closes the screen.
 */
package com.zenribex.airdiskhdd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.LocaldiskFileAdaper;
import com.zenribex.airdiskhdd.event.FinishEvent;
import com.zenribex.airdiskhdd.model.LocaldiskFile;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.view.CommonWarningTip;
import com.zenribex.airdiskhdd.view.FolderSelector;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LocalDiskActivity extends SupportActivity
    implements View.OnClickListener {

  private FrameLayout back;
  private RecyclerView recyclerView;
  private XRefreshView swipeRefresh;
  /**
   * Copy of the refresh view's initial layout params, kept so refreshUI can switch its bottom
   * margin between 0 and 300 when the bottom bar appears or hides.
   */
  private FrameLayout.LayoutParams lp;
  private LocaldiskFileAdaper adaper;
  private LinearLayout bottom;
  private TextView tvAll;
  private RelativeLayout selectLayout;
  private ViewGroup mLoadingView;
  /**
   * Entries of the folder on screen, replaced wholesale by each non-empty listing; the selected
   * flag on these objects must stay in step with fs_ids.
   */
  private List<LocaldiskFile> data = new ArrayList<>();
  private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
  /**
   * One map per selected file with keys "path" and "filesize"; it is sent as the upload "list",
   * and whether it is empty decides selection mode in refreshUI.
   */
  private List<Map<String, Object>> fs_ids = new ArrayList<>();

  // Empty Layout
  private ImageView mEmptyImageView;
  // 默认空页面中的文本
  private TextView mEmptyText;
  // 默认空页面内容
  private LinearLayout mEmptyLayout;
  private CommonWarningTip warningTip;
  private ImageView ivErrorSend;

  Dialog progressDialog;
  private LayoutInflater mInflater;
  private TextView baiduPath;
  private Button upload_baidu;
  private ImageView titlebar_left;

  private String mRootName;
  /**
   * Breadcrumb bar built from mRootName and mFolderArray, where mFolderArray holds the current
   * folder's path segments without the leading empty one, e.g. "/a/b" is [a, b] and the root is an
   * empty array.
   */
  private FolderSelector mPathView;

  // 二级目录
  private String[] mFolderArray;

  @Override public int getLayoutId() {
    return R.layout.activity_local_disk;
  }

  @Override public Object newP() {
    return null;
  }

  /**
   * Wires the adapter callbacks, views, refresh and breadcrumb listeners, then loads the root and
   * registers for EventBus; initEmptyConfig must run after swipeRefresh is looked up because it
   * sets the empty view on it.
   */
  @Override @SuppressLint("NewApi") public void initData(Bundle savedInstanceState) {
    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    adaper = new LocaldiskFileAdaper(LocalDiskActivity.this);
    adaper.setItemClickListener(new LocaldiskFileAdaper.OnItemClickListener() {

      // Outside selection mode a folder tap opens it and a file tap only shows a toast; in
      // selection mode a file tap toggles its selection and a folder tap does nothing.
      @Override public void onItemClick(View view, int position,
          LocaldiskFileAdaper.FileViewHolder holder) {
        LocaldiskFile netdiskFile = data.get(position);
        // The listing marks folders with isdir "1" and files with "0".
        if ("1".equals(netdiskFile.getIsdir())
            && LocalDiskActivity.this.bottom.getVisibility() == View.GONE) {
          getFiles(netdiskFile.getPath(), false);
        } else if ("0".equals(netdiskFile.getIsdir())) {
          if (LocalDiskActivity.this.bottom.getVisibility() == View.VISIBLE) {
            if (netdiskFile.isSelected()) {
              // Removal matches by map value, which works because the stored path went through
              // selectionPath unchanged.
              for (int i = 0; i < fs_ids.size(); i++) {
                if (fs_ids.get(i)
                    .containsValue(netdiskFile.getPath())) {
                  fs_ids.remove(i);
                }
              }
            } else {
              Map<String, Object> tempMap = new HashMap();
              tempMap.put("path", selectionPath(netdiskFile.getPath()));
              tempMap.put("filesize", netdiskFile.getSize());
              fs_ids.add(tempMap);
            }
            // The flag is flipped only after fs_ids is updated, so a selected file is always one
            // with a map in fs_ids.
            netdiskFile.setSelected(!netdiskFile.isSelected());
            adaper.setData(data);
            holder.mSelectedButton.setSelected(netdiskFile.isSelected());

            ((TextView) findViewById(R.id.titlebar_title)).setText("已选" + fs_ids.size());
            refreshUI();
          } else {
            Toast.makeText(LocalDiskActivity.this,
                getString(R.string.DM_Netdisk_File_Net_Surpport_View), Toast.LENGTH_SHORT)
                .show();
          }
        }
      }
    });

    adaper.setItemLongClickListener(new LocaldiskFileAdaper.OnItemLongClickListener() {
      // A long press starts selection mode only when nothing is selected yet: it selects the
      // pressed file, and refreshUI then shows the bottom bar and sets the "已选1" title.
      @Override public void onItemLongClick(View view, int position,
          LocaldiskFileAdaper.FileViewHolder holder) {
        if (LocalDiskActivity.this.fs_ids.size() == 0) {
          LocaldiskFile netdiskFile = data.get(position);
          if ("0".equals(netdiskFile.getIsdir())) {
            Map<String, Object> tempMap = new HashMap();
            tempMap.put("path", selectionPath(netdiskFile.getPath()));
            tempMap.put("filesize", netdiskFile.getSize());
            fs_ids.add(tempMap);
            netdiskFile.setSelected(!netdiskFile.isSelected());
            adaper.setData(data);
            view.setSelected(netdiskFile.isSelected());
            refreshUI();
          }
        }
      }
    });

    adaper.setSelectedButtonClickListener(
        new LocaldiskFileAdaper.OnSelectedButtonClickListener() {
          // Unlike a row tap, the check button toggles whether or not selection mode is on, so it
          // can both enter selection mode and leave it when the last file is deselected.
          @Override public void onSelectedButtonClick(View view, int position) {
            LocaldiskFile netdiskFile = data.get(position);
            if (netdiskFile.isSelected()) {
              for (int i = 0; i < fs_ids.size(); i++) {
                if (fs_ids.get(i)
                    .containsValue(netdiskFile.getPath())) {
                  fs_ids.remove(i);
                }
              }
            } else {
              Map<String, Object> tempMap = new HashMap();
              tempMap.put("path", selectionPath(netdiskFile.getPath()));
              tempMap.put("filesize", netdiskFile.getSize());
              fs_ids.add(tempMap);
            }
            netdiskFile.setSelected(!netdiskFile.isSelected());
            adaper.setData(data);
            view.setSelected(netdiskFile.isSelected());
            ((TextView) findViewById(R.id.titlebar_title)).setText("已选" + fs_ids.size());
            refreshUI();
          }
        });

    ((TextView) findViewById(R.id.titlebar_title)).setText("本地网盘");
    back = (FrameLayout) findViewById(R.id.layout_back);
    titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
    titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
    selectLayout = (RelativeLayout) findViewById(R.id.layout_refresh_scan);
    bottom = (LinearLayout) findViewById(R.id.bottom_up_bar);
    upload_baidu = (Button) findViewById(R.id.btn_upload_baidu);
    baiduPath = (TextView) findViewById(R.id.baidu_text_path);
    baiduPath.setText("上传至：百度网盘/来自：AirDisk");
    upload_baidu.setText(getString(R.string.DM_Netdisk_Task_Upload));
    selectLayout.setVisibility(View.GONE);
    tvAll = (TextView) findViewById(R.id.text_selectall);
    tvAll.setText(getString(R.string.DM_Control_Select));
    tvAll.setOnClickListener(this);
    selectLayout.setOnClickListener(this);
    upload_baidu.setOnClickListener(this);

    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    recyclerView = (RecyclerView) findViewById(R.id.list);
    mLoadingView = (ViewGroup) findViewById(R.id.loading);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adaper);

    swipeRefresh = (XRefreshView) findViewById(R.id.swipe_refresh);
    // Copies the params rather than holding the originals, so margin changes apply only through
    // the setLayoutParams calls in refreshUI.
    lp = new FrameLayout.LayoutParams(swipeRefresh.getLayoutParams());
    swipeRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

      // Rebuilds the current folder's path from mFolderArray, e.g. [a, b] gives "/a/b", and an
      // empty array reloads "/"; passing true stops the pull header instead of toggling the
      // full-screen loading view.
      @Override public void onRefresh(boolean isPullDown) {
        if (mFolderArray != null && mFolderArray.length > 0) {
          StringBuilder sb = new StringBuilder();
          for (int i = 0; i < mFolderArray.length; i++) {
            sb.append("/");
            sb.append(mFolderArray[i]);
          }
          getFiles(sb.toString(), true);
        } else if (mFolderArray.length == 0) {
          getFiles("/", true);
        }
      }

      @Override public void onLoadMore(boolean isSilence) {
      }
    });
    swipeRefresh.setPullRefreshEnable(true); // 禁用或
    // 开启刷新(默认为true，开启)
    swipeRefresh.setMoveForHorizontal(true);
    swipeRefresh.setPinnedTime(800); // 设置下拉刷新头部视图回弹的时间
    // 禁用加载更多功能
    swipeRefresh.setPullLoadEnable(false);
    back.setOnClickListener(this);
    mRootName = "本地网盘";
    mPathView = findViewById(R.id.et_navigate);
    mFolderArray = new String[0];
    mPathView.setFoder(mRootName, mFolderArray);

    // 点击设置回调
    mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
      // Index -1 is the root name and the last index is the folder already shown, which is
      // ignored; with [a, b, c], idx 1 loads "/a/b" and idx -1 loads "/".
      @Override public void onClick(int idx) {
        if (mFolderArray != null && mFolderArray.length - 1 != idx) {
          if (idx == -1 && mFolderArray.length != 0) {
            getFiles("/", false);
          } else if (idx != -1 && mFolderArray.length - 1 > idx) {
            String tempPath = "";
            for (int i = 0; i <= idx; i++) {
              tempPath += ("/" + mFolderArray[i]);
            }
            getFiles(tempPath, false);
          }
        }
      }
    });

    initEmptyConfig();
    // First listing is always the root; mFolderArray starts empty so the breadcrumb shows only the
    // root name until it returns.
    getFiles("/", false);
    EventBus.getDefault().register(LocalDiskActivity.this);
  }

  /**
   * Inflates the placeholder shown when a listing is empty and hands it to the refresh view;
   * getFiles later fills in its icon and text.
   */
  public void initEmptyConfig() {
    // 空页面设置
    mEmptyLayout = (LinearLayout) mInflater.inflate(R.layout.filemanager_typer_dir_empty, null);
    mEmptyText = (TextView) mEmptyLayout.findViewById(R.id.emptyTextView);
    mEmptyImageView = (ImageView) mEmptyLayout.findViewById(R.id.emptyImageView);

    warningTip = (CommonWarningTip) mEmptyLayout.findViewById(R.id.filemanager_warning_tip);
    ivErrorSend = (ImageView) mEmptyLayout.findViewById(R.id.iv_error_send);
    swipeRefresh.setEmptyView(mEmptyLayout);
  }

  /**
   * Returns the path unchanged; every fs_ids entry goes through it, and removal relies on the
   * stored value equalling the raw path.
   */
  private String selectionPath(String s) {
    return s;
  }

  /**
   * isRefresh picks the indicator: true means the pull-to-refresh header is already spinning,
   * false shows mLoadingView, and both result callbacks hide the same one.
   */
  private void getFiles(final String path, boolean isRefresh) {
    if (!isRefresh) {
      mLoadingView.setVisibility(View.VISIBLE);
    }

    mCompositeSubscription.add(Observable.create(new Observable.OnSubscribe<String>() {
      @Override public void call(Subscriber<? super String> subscriber) {
        String encodePath = null;
        try {
          // URL-encodes the whole path with UTF-8, so "/a b" becomes "%2Fa+b" in the query string.
          encodePath = URLEncoder.encode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }

        // Blocking GET made on the IO scheduler set by subscribeOn below; token and device id come
        // from static fields of OkHttpUtils.
        String responseStr = OkHttpUtils.getSync(OkHttpUtils.url
            + "/rest/2.0/xpan/nas?method=list&access_token="
            + OkHttpUtils.access_token
            + "&path="
            + encodePath
            + "&fs_id=1&clienttype=111&channel=airdisk&device_id="
            + OkHttpUtils.device_id);

        // Emits exactly one response string and completes, so onNext runs once per request.
        subscriber.onNext(responseStr);
        subscriber.onCompleted();
      }
    })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<String>() {
          @Override public void onCompleted() {
          }

          // Hides whichever indicator this call showed and toasts the error message, which
          // String.valueOf turns into "null" when absent.
          @Override public void onError(Throwable e) {
            if (isRefresh) {
              swipeRefresh.stopRefresh();
            } else {
              mLoadingView.setVisibility(View.GONE);
            }
            Toast.makeText(LocalDiskActivity.this, String.valueOf(e.getMessage()),
                Toast.LENGTH_SHORT).show();
          }

          @Override public void onNext(String s) {
            if (isRefresh) {
              swipeRefresh.stopRefresh();
            } else {
              mLoadingView.setVisibility(View.GONE);
            }
            // Expects a JSON object whose "list" array holds the folder's entries.
            JSONObject jobj = JSON.parseObject(s);
            JSONArray jsonArray = jobj.getJSONArray("list");
            if (jsonArray.size() > 0) {
              data = JSONObject.parseArray(jsonArray.toJSONString(), LocaldiskFile.class);
              swipeRefresh.enableEmptyView(false);
              // The folder is taken from the first entry's path: "/a/b/x.mp4" splits into ["",
              // "a", "b", "x.mp4"], and dropping the first and last items leaves [a, b].
              String[] array = data.get(0)
                  .getPath()
                  .split("/");
              mFolderArray = Arrays.copyOfRange(array, 1, array.length - 1);
            } else {
              data.clear();
              swipeRefresh.enableEmptyView(true);
              mEmptyImageView.setImageResource(R.drawable.list_empty_icon);
              mEmptyText.setText(R.string.DM_No_File);
              // With no entries the folder comes from the requested path instead: "/a/b" gives [a,
              // b]; Math.min keeps the start index within the array so copyOfRange cannot throw.
              String[] array = path.split("/");
              // "/" splits into an empty array
              mFolderArray = Arrays.copyOfRange(array, Math.min(1, array.length), array.length);
            }
            // Breadcrumb and list are updated only after mFolderArray and data are both set for
            // the new folder.
            mPathView.setFoder(mRootName, mFolderArray);
            adaper.setData(data);
          }
        }));
  }

  /**
   * Shows a non-cancellable 600 by 600 pixel dialog at 0.9 alpha; it is kept in a field so the
   * upload result callback can dismiss it.
   */
  private void showProgessDialog() {
    progressDialog = new Dialog(this);
    progressDialog.setContentView(R.layout.dialog_task_prograss);
    progressDialog.setCancelable(false);
    Window dialogWindow = progressDialog.getWindow();
    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    lp.width = 600; // 宽度
    lp.height = 600; // 高度
    lp.alpha = 0.9f; // 透明度
    dialogWindow.setAttributes(lp);
    progressDialog.show();
  }

  /**
   * Posts the selection to the upload method with a fixed save path; on a response it clears the
   * selection, returns RESULT_OK to the caller and closes the screen.
   */
  private void creatUploadTask() {
    showProgessDialog();
    Map<String, String> formParams = new HashMap<String, String>();
    formParams.put("access_token", OkHttpUtils.access_token);
    formParams.put("clienttype", OkHttpUtils.clienttype);
    formParams.put("channel", OkHttpUtils.channel);
    formParams.put("device_id", OkHttpUtils.device_id);
    formParams.put("save_path", "/来自：AirDisk");
    // Serializes fs_ids to a JSON array text, each element an object with path and filesize.
    formParams.put("list", JSONArray.parseArray(JSON.toJSONString(fs_ids))
        .toJSONString());

    mCompositeSubscription.add(Observable.create(new Observable.OnSubscribe<String>() {
      @Override public void call(Subscriber<? super String> subscriber) {
        String responseStr =
            OkHttpUtils.postSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=upload", formParams);

        subscriber.onNext(responseStr);
        subscriber.onCompleted();
      }
    })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Subscriber<String>() {
          @Override public void onCompleted() {
          }

          @Override public void onError(Throwable e) {
          }

          @Override public void onNext(String s) {
            progressDialog.dismiss();
            JSONObject jobj1 = JSON.parseObject(s);
            String result1 = jobj1.getString("succ_count");
            Toast.makeText(LocalDiskActivity.this,
                getString(R.string.DM_Upload_To_Baidu_Add_Task_Ok), Toast.LENGTH_SHORT)
                .show();
            fs_ids.clear();
            refreshUI();
            // Selected flags are cleared to match the emptied fs_ids before the list is redrawn.
            for (LocaldiskFile netdiskFile : data) {
              netdiskFile.setSelected(false);
            }
            adaper.setData(data);
            Intent intent = new Intent();
            LocalDiskActivity.this.setResult(RESULT_OK, intent);
            LocalDiskActivity.this.finish();
          }
        }));
  }

  /**
   * Must be called after every change to fs_ids: a non-empty list shows the bottom bar, adds a 300
   * bottom margin, disables pull refresh, shows select-all and sets the "已选N" title; an empty list
   * restores the browsing layout.
   */
  private void refreshUI() {
    if (fs_ids.size() > 0) {
      bottom.setVisibility(View.VISIBLE);
      lp.setMargins(0, 0, 0, 300);
      swipeRefresh.setLayoutParams(lp);
      swipeRefresh.setPullRefreshEnable(false);

      tvAll.setVisibility(View.VISIBLE);
      titlebar_left.setImageResource(R.drawable.sel_upload_close);
      ((TextView) findViewById(R.id.titlebar_title)).setText("已选" + fs_ids.size());
    } else {
      bottom.setVisibility(View.GONE);
      tvAll.setVisibility(View.GONE);
      // Resets the label to the select-all text so the next tap on it selects everything again.
      tvAll.setText(getString(R.string.DM_Control_Select));
      lp.setMargins(0, 0, 0, 0);
      swipeRefresh.setLayoutParams(lp);
      swipeRefresh.setPullRefreshEnable(true);
      titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
      ((TextView) findViewById(R.id.titlebar_title)).setText("本地网盘");
    }
  }

  /**
   * Any FinishEvent posted on the default bus closes this screen, delivered on the main thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void handleFinish(FinishEvent finishEvent) {
    finish();
  }

  /**
   * Unsubscribing drops pending listing and upload callbacks so they do not touch views after
   * destroy; unregister pairs with the register in initData.
   */
  @Override protected void onDestroy() {
    mCompositeSubscription.unsubscribe();
    EventBus.getDefault()
        .unregister(LocalDiskActivity.this);
    super.onDestroy();
  }

  /**
   * Back first leaves selection mode, then moves up one folder, and only at the root closes the
   * screen; [a, b] loads "/a", and [a] builds an empty string, which loads "/".
   */
  @Override public void onBackPressedSupport() {
    if (bottom.getVisibility() == View.VISIBLE) {
      fs_ids.clear();
      refreshUI();
      for (LocaldiskFile netdiskFile : data) {
        netdiskFile.setSelected(false);
      }
      adaper.setData(data);
    } else if (mFolderArray != null && mFolderArray.length > 0) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < mFolderArray.length - 1; i++) {
        sb.append("/");
        sb.append(mFolderArray[i]);
      }
      if (sb.toString()
          .equals("")) {
        getFiles("/", false);
      } else {
        getFiles(sb.toString(), false);
      }
    } else {
      finish();
    }
  }

  /**
   * The title-bar back button leaves selection mode or closes the screen, but unlike system back
   * it never moves up a folder.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_upload_baidu:
        creatUploadTask();
        break;
      case R.id.layout_back:
        if (bottom.getVisibility() == View.VISIBLE) {
          fs_ids.clear();
          refreshUI();
          for (LocaldiskFile netdiskFile : data) {
            netdiskFile.setSelected(false);
          }
          adaper.setData(data);
        } else {
          finish();
        }
        break;
      case R.id.text_selectall:
        // Select-all chooses its action from the label text: it rebuilds fs_ids from every entry
        // in data and sets the label to uncheck-all, or clears everything and resets the label.
        if (tvAll.getText()
            .equals(getString(R.string.DM_Control_Select))) {
          fs_ids.clear();
          for (LocaldiskFile netdiskFile : data) {
            netdiskFile.setSelected(true);
            Map<String, Object> tempMap = new HashMap();
            tempMap.put("path", selectionPath(netdiskFile.getPath()));
            tempMap.put("filesize", netdiskFile.getSize());
            fs_ids.add(tempMap);
          }
          tvAll.setText(getString(R.string.DM_Control_Uncheck_All));
        } else if (tvAll.getText()
            .equals(getString(R.string.DM_Control_Uncheck_All))) {
          fs_ids.clear();
          for (LocaldiskFile netdiskFile : data) {
            netdiskFile.setSelected(false);
          }
          tvAll.setText(getString(R.string.DM_Control_Select));
        }
        ((TextView) findViewById(R.id.titlebar_title)).setText("已选" + fs_ids.size());
        adaper.setData(data);
        refreshUI();
        break;
    }
  }
}
