/*
 * Shows a full-screen dialog that pages through a group of images, loads each page through Glide
 * with a progress ring and a reload button, and offers copy or upload, share and delete actions
 * for the current image. onCreateView reads the source kind from the arguments and takes the file
 * list and start index from FileOperationHelper's static fields. fillData turns each DMFile into a
 * URL in imageUrls, and initViews then wires the pager, the buttons and an RxBus subscription that
 * closes the dialog on disconnect or password change. Most actions are handed to the attached
 * OnImagePagerDialogListener as ImagePagerStatu objects. The one done here is copying an image
 * already in Glide's cache into the download folder. mDatas, imageUrls and pagerPosition are read
 * together by index, and the subscriptions gathered in mSubscriptions are released in onDestroy.
 */
package com.zenribex.airdiskhdd.ui.imagereader;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.model.ImagePagerStatu;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.utils.GlideUrlCacheKeyByMac;
import com.zenribex.airdiskhdd.utils.ProgressManager;
import com.zenribex.airdiskhdd.utils.SDCardUtil;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.airdiskhdd.view.MsgWidthCheckBoxDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMStorageInfo;
import com.gyf.immersionbar.ImmersionBar;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tutk.IOTC.P2PInitTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.kit.KnifeKit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements View.OnClickListener so that one onClick, switching on the view id, handles the back,
 * copy, share and delete buttons.
 */
public class ImagePagerDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set to the hosting activity in onCreateView; used for Glide, toasts, animations and the
     * message dialogs.
     */
    public Context mContext;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    /**
     * Assigned (not copied) from FileOperationHelper.mGroupDatas in checkParam, so removing an
     * entry here also removes it from that shared list.
     */
    public ArrayList<DMFile> mDatas;
    /**
     * Holds one URL for each mDatas entry whose mLocation is 0, 1 or 2, in list order. The adapter
     * keeps this same list object, so removals in updateView are seen by the pager.
     */
    List<String> imageUrls = new ArrayList<>();
    ImageViewPager pager;
    /**
     * Index of the shown page, used for both imageUrls and mDatas; starts from
     * FileOperationHelper.imgPostionInAll and is updated in onPageSelected and updateView.
     */
    int pagerPosition = 0;
    @BindView(R.id.tvImageName)
    TextView tvImageName;
    @BindView(R.id.tvImageCount)
    TextView tvImageCount;
    @BindView(R.id.llyt_image_bottom_bar)
    View llyt_image_bottom_bar;
    @BindView(R.id.rlImageInfoBar)
    View rlImageInfoBar;
    @BindView(R.id.top_view)
    View topView;
    public static String CUR_IMAGE_POSITION = "current.image.position";
    public static final String EXIT_WHEN_DETACHED = "exit_when_detached";
    @BindView(R.id.iv_copy)
    ImageView iv_copy;
    @BindView(R.id.iv_share)
    ImageView iv_share;
    @BindView(R.id.iv_delete)
    ImageView iv_delete;
    /**
     * Source kinds passed in the arguments bundle. They decide whether a token is appended to
     * image URLs, which delete op is sent, and whether the bottom action bar is shown.
     */
    public static final int IS_FROM_FileExplorerView = 0;
    public static final int IS_FROM_FileExplorerDirView = 1;
    public static final int IS_FROM_FolderImageActivity = 2;
    public static final int IS_FROM_DropBox = 3;
    public static final int IS_FROM_Vault = 4;
    public static final int IS_FROM_Search = 5;
    /**
     * Defaults to IS_FROM_FileExplorerView and is overwritten from the arguments in onCreateView.
     */
    public int isFrom = 0;
    View rootView;
    private boolean bExit;
    private Animation AnimBottom;
    private Animation AnimTop;
    private ImagePagerAdapter adapter;
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    RxPermissions rxPermissions;
    /**
     * Stays null when neither the activity nor the target fragment implements the interface;
     * share, copy and delete then do nothing beyond their dialogs and permission prompts.
     */
    private OnImagePagerDialogListener onImagePagerDialogListener;

    ImmersionBar mImmersionBar;

    /**
     * Receives each user action as an ImagePagerStatu that carries isFrom, an op code, the current
     * file and an optional destination path.
     */
    public interface OnImagePagerDialogListener {
        void OnImagePagerClick(ImagePagerStatu Statu);
    }

    public ImagePagerDialogFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof OnImagePagerDialogListener) {
            onImagePagerDialogListener = (OnImagePagerDialogListener) context;
        } else {
            Fragment fragment = getTargetFragment();
            if (fragment != null && fragment instanceof OnImagePagerDialogListener) {
                onImagePagerDialogListener = (OnImagePagerDialogListener) fragment;
            }

        }
    }

    /**
     * The Bundle only needs the image-source int; the images themselves come from
     * FileOperationHelper's static fields when the view is created.
     */
    public static ImagePagerDialogFragment newInstance(Bundle arg) {
        ImagePagerDialogFragment f = new ImagePagerDialogFragment();
        f.setArguments(arg);
        return f;
    }

    /**
     * Key under which onSaveInstanceState stores the current page and onCreateView reads it back.
     */
    private static final String STATE_POSITION = "STATE_POSITION";

    /**
     * Expects the bound views, rootView and a filled imageUrls; onCreateView calls it only after
     * checkParam succeeded.
     */
    private void initViews() {

        // Vault images get no action bar; toggleTitleInfoBar also keeps it hidden for Vault when
        // the bars are shown again.
        if (isFrom == IS_FROM_Vault) {
            llyt_image_bottom_bar.setVisibility(View.GONE);
        }
        ivBack.setOnClickListener(this);
        pager = (ImageViewPager) rootView.findViewById(R.id.pager);

        adapter = new ImagePagerAdapter(imageUrls);
        pager.setAdapter(adapter);
        // The page is set before the change listener is added, so this jump does not reach
        // onPageSelected; onCreateView sets the title text itself afterwards.
        pager.setCurrentItem(pagerPosition);
        // ViewPager raises limits below 1 to 1, so the neighbouring pages are still created and
        // start loading.
        pager.setOffscreenPageLimit(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                // Shows a 1-based counter: selecting index 2 of 5 images displays "3/5".
                setImageinfo(imageUrls.get(position), position + 1, imageUrls.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        iv_copy.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        if (imageUrls != null && imageUrls.size() > 0 && imageUrls.get(0).startsWith("http://")) {
            iv_copy.setImageResource(R.drawable.image_copy_selector);
        } else {
            iv_copy.setImageResource(R.drawable.image_upload_selector);
        }

        // Closes the viewer when the device connection drops or the password changes. Events are
        // observed on the main thread because dismiss touches views, and the subscription is kept
        // in mSubscriptions so onDestroy ends it.
        Subscription sub = RxBus.getDefault()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object object) {
                        if (object != null) {
                            if (object instanceof DisconnectEvent) {
                                dismiss();
                            } else if (object instanceof PasswordChangeEvent) {
                                dismiss();
                            }
                        }
                    }
                });
        mSubscriptions.add(sub);
        rxPermissions = new RxPermissions(getActivity());
        // Allows rotation while the viewer is open; onDestroy forces portrait again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }


    /**
     * Succeeds only when the shared list exists and the shared index is below its size; for
     * example a list of 5 with index 5 fails, and onCreateView then dismisses.
     */
    private boolean checkParam() {
        boolean ret = false;
        mDatas = FileOperationHelper.mGroupDatas;
        pagerPosition = FileOperationHelper.imgPostionInAll;
        if (mDatas != null && mDatas.size() > pagerPosition) {
            ret = true;
        }
        return ret;
    }


    /**
     * Builds the URL list again from mDatas, so the shown order always follows the list order.
     */
    private void fillData() {
        imageUrls.clear();
        for (DMFile f : mDatas) {
            // 1: file on the device disk, 0: local file, 2: cloud file
            if (f.mLocation == 1) {
                if (BaseValue.Host.startsWith("127.0.0.1")) {
                    imageUrls.add(FileUtil.encodeUri("http://" + BaseValue.Host + ":" + P2PInitTask.TUTK_LISTEN_LOCAL_PORT + File.separator +  f.getPath()));
                } else {
                    imageUrls.add(FileUtil.encodeUri("http://" + BaseValue.Host + ":80" + File.separator + f.getPath()));
                }

            } else if (f.mLocation == 0) {
                imageUrls.add("file://" + f.getPath());
            } else if (f.mLocation == 2) {
                imageUrls.add(f.getPath());
            }
        }
    }

    private String getFullPath(String path) {
        return null;
    }

    /**
     * The title comes from the URL's file name part and the counter is "position/size", with
     * position already 1-based.
     */
    private void setImageinfo(String path, int position, int size) {
        tvImageName.setText(getImageName(path));
        tvImageCount.setText(position + "/" + size);
    }

    private String getImageName(String path) {
        String filename = FileInfoUtils.getRealFileName(path);
        return FileInfoUtils.decode(filename);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current page so that onCreateView can prefer it over the shared index after
        // recreation.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    /*
        Builds the Glide URL; cloud sources get their headers and full path
     */
    private GlideUrl getGlideRequestUrl(String path) {
        LazyHeaders headers = new LazyHeaders.Builder().build();
        if (isFrom == IS_FROM_DropBox) {
            HashMap<String, String> imagePagerCloudParams = new HashMap<>();
            if (imagePagerCloudParams.size() > 0) {
                LazyHeaders.Builder mBuilder = new LazyHeaders.Builder();
                for (Map.Entry<String, String> entry : imagePagerCloudParams.entrySet()) {
                    mBuilder.addHeader(entry.getKey(), entry.getValue());
                }
                headers = mBuilder.build();
            }
            path = getFullPath(path);
        }
        return new GlideUrl(path, headers);
    }


    /**
     * Builds one page per URL. Each page holds both a SubsamplingScaleImageView for still images
     * and an ImageView for GIFs, and only one of the two is visible.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private List<String> images;
        private LayoutInflater inflater;
        /**
         * Copied from getCount on every notifyDataSetChanged. Once it is positive, getItemPosition
         * answers POSITION_NONE, so ViewPager destroys and rebuilds every page; without this, a
         * page would keep showing an image removed by updateView.
         */
        private int mChildCount = 0;

        ImagePagerAdapter(List<String> images) {
            this.images = images;
            inflater = getActivity().getLayoutInflater();
        }

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (mChildCount > 0) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Besides removing the page, both views' Glide requests are cleared, so a page
            // scrolled away stops loading and gives up its resources.
            container.removeView((View) object);
            SubsamplingScaleImageView scaleImageView = ((View) object).findViewById(R.id.scaleImageView);
            ImageView zoomView = ((View) object).findViewById(R.id.zoomView);

            if (scaleImageView != null) {
                GlideApp.with(ImagePagerDialogFragment.this).clear(scaleImageView);
            }
            if (zoomView != null) {
                GlideApp.with(ImagePagerDialogFragment.this).clear(zoomView);
            }
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.image_item_pager_image, view, false);
            ImageView zoomView = imageLayout.findViewById(R.id.zoomView);
            SubsamplingScaleImageView scaleImageView = imageLayout.findViewById(R.id.scaleImageView);

            // Zoom runs from 1x to 10x, the smallest scale fits the whole image inside the view,
            // and a double tap jumps to 4x.
            scaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);

            scaleImageView.setMaxScale(10);//缩放级别
            scaleImageView.setMinScale(1);
            scaleImageView.setDoubleTapZoomScale(4);
            final CircleProgressView loading = imageLayout.findViewById(R.id.circleView);
            final Button reloading = imageLayout.findViewById(R.id.btn_image_reloading);

            String path = images.get(position);
            if (isFrom != IS_FROM_FileExplorerDirView && isFrom != IS_FROM_DropBox && isFrom != IS_FROM_Vault) {
                path = path + "?token=" + DMSdk.getInstance().token;
            }
            // The suffix is cut at the last '.', after the token was appended, so "a.gif?token=T"
            // gives ".gif?token=T", which still contains GIF. A path with no '.' makes lastIndexOf
            // return -1, and substring(-1) throws StringIndexOutOfBoundsException.
            String pathSuffix = path.substring(path.lastIndexOf("."));
            final boolean isGif = pathSuffix.toUpperCase(Locale.ROOT).contains("GIF");
            if (isGif) {
                zoomView.setVisibility(View.VISIBLE);
                scaleImageView.setVisibility(View.GONE);
            } else {
                zoomView.setVisibility(View.GONE);
                scaleImageView.setVisibility(View.VISIBLE);
            }


            // Only still images toggle the title and action bars on a single tap; the GIF view
            // gets no tap listener here.
            scaleImageView.setOnSingleTapConfirmedListener(() -> toggleTitleInfoBar());
            // The tagged path already includes the token, so a retry requests exactly the URL that
            // failed.
            reloading.setTag(path);
            reloading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        String path = v.getTag().toString();
                        loading.setVisibility(View.VISIBLE);
                        reloading.setVisibility(View.GONE);

                        if (isGif) {
                            displayImage(path, zoomView, loading, reloading);
                        } else {
                            displayImage(path, scaleImageView, loading, reloading);
                        }
                    }
                }
            });
            // Ring shown and reload button hidden before each load; the Glide listeners switch
            // them when the load ends.
            loading.setVisibility(View.VISIBLE);
            reloading.setVisibility(View.GONE);

            if (isGif) {
                displayImage(path, zoomView, loading, reloading);
            } else {
                displayImage(path, scaleImageView, loading, reloading);
            }
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so key and view are
            // compared directly.
            return view.equals(object);
        }

        /**
         * Adapter state is neither saved nor restored; the fragment saves the current page itself
         * under STATE_POSITION.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        /*
            圖片預覽
         */
        public void displayImage(String path, SubsamplingScaleImageView imageView, final CircleProgressView Loading, final Button reloading) {

            // HTTP paths are wrapped in GlideUrlCacheKeyByMac and used as the Glide model, so that
            // class decides the cache key; file paths are passed as plain strings.
            GlideUrlCacheKeyByMac o = new GlideUrlCacheKeyByMac(path);


            // Matches both http and https.
            boolean isHTTP = path.startsWith("http");

            // get glide progress,but thum not have progress , thum is from [HTTP or FILE] ，
            ProgressManager.getInstance().addProgressListener(path,

                    new ProgressManager.OnProgressListener() {

                        private long oldProgress;

                        @Override
                        public void onProgress(long bytesRead, long contentLength, boolean isDone) {
                            // Whole percent of bytes read: 512000 of 2048000 bytes gives 25, and
                            // an unknown length (0 or less) gives 0. The ring is animated for 50
                            // ms only when the percent changes.
                            int tmp = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
                            if (oldProgress != tmp) {
                                Loading.setValueAnimated(tmp, 50);
                                oldProgress = tmp;
                            }
                        }
                    });


            // download Original image
            GlideApp
                    .with(mContext)
                    .downloadOnly()
                    .load(!isHTTP ? path : (GlideUrl) o)
                    .thumbnail(
                            GlideApp.with(ImagePagerDialogFragment.this)
                                    .asFile()
                                    .load(!isHTTP ? path : (GlideUrl) o)
                                    .override(200, 200)
                                    .onlyRetrieveFromCache(true)
                                    .transform(new FitCenter())
                                    .set(Downsampler.IS_USE_THUMB, true)
                                    .set(Downsampler.DOWNSAMPLE_STRATEGY, DownsampleStrategy.CENTER_OUTSIDE))
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            Loading.setVisibility(View.GONE);
                            reloading.setVisibility(View.VISIBLE);
                            if (imageView != null) {
                                imageView.setZoomEnabled(true);
                            }
                            ProgressManager.getInstance().removeProgressListener(path);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            Loading.setVisibility(View.GONE);
                            reloading.setVisibility(View.GONE);
                            if (imageView != null) {
                                imageView.setZoomEnabled(true);
                            }
                            ProgressManager.getInstance().removeProgressListener(path);
                            return false;
                        }
                    })
                    .into(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, Transition<? super File> transition) {
                            assert imageView != null;
                            imageView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                        }
                    });

        }

        /*
    圖片預覽
 */
        public void displayImage(String path, ImageView zoomView, final CircleProgressView Loading, final Button reloading) {

            final GlideUrlCacheKeyByMac o = new GlideUrlCacheKeyByMac(path);

            boolean isHTTP = path.startsWith("http");

            // get glide progress,but thum not have progress , thum is from [HTTP or FILE] ，
            ProgressManager.getInstance().addProgressListener(path,

                    new ProgressManager.OnProgressListener() {

                        private long oldProgress;

                        @Override
                        public void onProgress(long bytesRead, long contentLength, boolean isDone) {
                            int tmp = contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
                            if (oldProgress != tmp) {
                                Loading.setValueAnimated(tmp, 50);
                                oldProgress = tmp;
                            }
                        }
                    });

            // download Original image
            GlideApp
                    .with(getContext())
                    .asGif()
                    .load(!isHTTP ? path : o)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .priority(Priority.IMMEDIATE)
                    .fitCenter()
                    .listener(new RequestListener<GifDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                            Loading.setVisibility(View.GONE);
                            reloading.setVisibility(View.VISIBLE);
                            ProgressManager.getInstance().removeProgressListener(path);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            Loading.setVisibility(View.GONE);
                            reloading.setVisibility(View.GONE);
                            ProgressManager.getInstance().removeProgressListener(path);
                            return false;
                        }
                    })
                    .into(zoomView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog theme must be set here, before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MyDialog);//设置样式

    }


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ImmersionBar is bound to the dialog's own window; onViewCreated then uses topView as the
        // status-bar spacer.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        mImmersionBar = ImmersionBar.with(getActivity(), dialog);
        mImmersionBar.init();
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImmersionBar.statusBarView(topView).init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are bound first, then isFrom is read, then the shared list is
        // checked and converted to URLs. initViews runs only when all of that succeeded.
        rootView = inflater.inflate(R.layout.activity_image_pager, container, false);
        KnifeKit.bind(this, rootView);
        mContext = getActivity();

        Bundle b = getArguments();
        boolean paramIsILLegal = true;
        //如果需要扩展可在这里添加数据
        if (b != null) {
            // Falls back to IS_FROM_FileExplorerView when the bundle has no source kind.
            isFrom = b.getInt("cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_FROM", IS_FROM_FileExplorerView);
        }

        if (checkParam()) {
            fillData();
            paramIsILLegal = false;
        }

        // imageUrls is initialised with the field and never reassigned, so this exit is driven by
        // the checkParam result. The bare root view is returned without wiring so dismiss can
        // close it.
        if (paramIsILLegal || imageUrls == null) {
            dismiss();
            return rootView;
        }

        // A saved page index overrides the shared start index after recreation.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        initViews();
        // The initial title is set here because the page-change listener was not registered when
        // the first page was chosen.
        setImageinfo(imageUrls.get(pagerPosition), pagerPosition + 1, imageUrls.size());
        return rootView;
    }

    /**
     * Hides both bars only when the slide-out animation finishes, so they visibly slide away
     * before becoming GONE. It is attached only to the bottom bar's animation.
     */
    class MyAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            llyt_image_bottom_bar.setVisibility(View.GONE);
            rlImageInfoBar.setVisibility(View.GONE);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    private void toggleTitleInfoBar() {
        // The info bar's visibility decides the direction: a visible bar starts the hide
        // animations, and otherwise the bars are made visible first and then slid in.
        if (rlImageInfoBar.getVisibility() == View.VISIBLE) {
            AnimBottom = AnimationUtils.loadAnimation(mContext, R.anim.buttom_slide_hide_bar_hide);
            AnimTop = AnimationUtils.loadAnimation(mContext, R.anim.top_slide_hide_bar_hide);

            AnimBottom.setAnimationListener(new MyAnimationListener());

            llyt_image_bottom_bar.startAnimation(AnimBottom);
            rlImageInfoBar.startAnimation(AnimTop);
            // The status-bar spacer switches at once, without animation.
            topView.setVisibility(View.GONE);
        } else {
            rlImageInfoBar.setVisibility(View.VISIBLE);
            if (isFrom != IS_FROM_Vault) {
                llyt_image_bottom_bar.setVisibility(View.VISIBLE);
            }

            AnimBottom = AnimationUtils.loadAnimation(mContext, R.anim.buttom_slide_hide_bar_show);
            AnimTop = AnimationUtils.loadAnimation(mContext, R.anim.top_slide_hide_bar_show);

            llyt_image_bottom_bar.startAnimation(AnimBottom);
            rlImageInfoBar.startAnimation(AnimTop);
            topView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ivBack:
                dismiss();
                break;

            case R.id.iv_share:
                // RxPermissions emits a single true only when both storage permissions are
                // granted; a denial shows a toast instead.
                rxPermissions
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    // getSelectedFiles always returns exactly one file, so the
                                    // size check passes whenever mDatas holds the current index.
                                    List<DMFile> l = getSelectedFiles();
                                    if (l != null && l.size() > 0) {
                                        if (onImagePagerDialogListener != null) {
                                            // 0: share
                                            onImagePagerDialogListener.OnImagePagerClick(new ImagePagerStatu(isFrom, ImagePagerStatu.OP_SHARE, l, null));
                                        }
                                    }
                                } else {
                                    Toast.makeText(getActivity(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;

            case R.id.iv_copy:
                rxPermissions
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    downloadFile();
                                } else {
                                    Toast.makeText(getActivity(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;

            case R.id.iv_delete:
                // Prevents stacking a second delete confirmation while one is still showing.
                if (null != builder && builder.isShowing()) {
                    return;
                }
                builder = new MessageDialog(getActivity());
                builder.setTitleContent(getString(R.string.DM_Task_Delete));
                builder.setMessage(getString(R.string.DM_Remind_Operate_Delete_File));
                builder.setLeftBtn(getString(R.string.DM_Control_Cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {
                            }
                        });
                builder.setRightBtn(getString(R.string.DM_Update_Sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int which) {

                                if (onImagePagerDialogListener != null) {
                                    // 4: private delete, 3: delete
                                    if (isFrom == IS_FROM_FileExplorerDirView || isFrom == IS_FROM_DropBox || isFrom == IS_FROM_Vault) {
                                        onImagePagerDialogListener.OnImagePagerClick(new ImagePagerStatu(isFrom, ImagePagerStatu.OP_DELETE_NO_REFRESH, getSelectedFiles(), null));
                                    } else {
                                        onImagePagerDialogListener.OnImagePagerClick(new ImagePagerStatu(isFrom, ImagePagerStatu.OP_DELETE, getSelectedFiles(), null));
                                    }

                                }
                            }
                        });

                builder.show();
                break;

        }

    }

    private void downloadFile() {
        if (onImagePagerDialogListener != null) {
            if (imageUrls.get(0).startsWith("http://")) {
                // adapter.images is the same list as imageUrls, so this is the URL of the page on
                // screen, without a token.
                String sourceFileUrl = adapter.images.get(pager.getCurrentItem());
                String targetFileParentUrl = FileOperationHelper.getInstance().getDownloadPath();
                getImageFile(sourceFileUrl, targetFileParentUrl);

            } else if (BaseValue.Host != null && !"".equals(BaseValue.Host)) {
                // Storage info is fetched on an io thread and handled on the main thread. Only the
                // first storage's mPath is used as the upload destination, and no storage gives a
                // no-disk toast.
                Subscription subscription = Observable.fromCallable(new Callable<DMStorageInfo>() {
                    @Override
                    public DMStorageInfo call() {
                        return DMSdk.getInstance().getStorageInfo();
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DMStorageInfo>() {
                            @Override
                            public void call(DMStorageInfo dmStorageInfo) {
                                if (dmStorageInfo != null && dmStorageInfo.getStorages() != null && dmStorageInfo.getStorages().size() > 0) {
                                    String mDesPath = dmStorageInfo.getStorages().get(0).mPath;
                                    // 2: cloud download
                                    onImagePagerDialogListener.OnImagePagerClick(new ImagePagerStatu(isFrom, ImagePagerStatu.OP_UPLOAD, getSelectedFiles(), mDesPath));
                                } else {
                                    Toast.makeText(mContext, R.string.DM_Remind_Operate_No_Disk, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                mSubscriptions.add(subscription);
            } else {
                Toast.makeText(mContext, R.string.DM_Remind_Notconnect_Device, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns a one-element list holding a copy of the current DMFile, with any "?token" query cut
     * off its path; for example "a.jpg?token=T" becomes "a.jpg". Because index must be above 0, a
     * path that starts with "?token" is kept whole.
     */
    private List<DMFile> getSelectedFiles() {

        List<DMFile> list = new ArrayList<>();
        DMFile d = mDatas.get(pagerPosition);

        int index = d.mPath.indexOf("?token");
        String path = d.mPath;
        if (index > 0) {
            path = d.mPath.substring(0, index);
        }

        // Only the new DMFile's mPath is replaced, so the entry in mDatas keeps its original path
        // string.
        DMFile newFile = new DMFile(d);
        newFile.mPath = path;
        list.add(newFile);
        return list;
    }

    /**
     * Removes the current image from both lists. It closes the viewer when none remain, and
     * otherwise moves back from the end: deleting index 3 of 4 leaves 3 images and sets the
     * position to 2. Then every page is rebuilt.
     */
    public void updateView() {
        removeImage(mDatas, pagerPosition);
        imageUrls.remove(pagerPosition);
        if (mDatas.size() <= 0) {
            dismiss();
        } else {
            if (pagerPosition >= imageUrls.size()) {
                pagerPosition = imageUrls.size() - 1;
            }
            setImageinfo(imageUrls.get(pagerPosition), pagerPosition + 1, imageUrls.size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * List.remove(int) removes by index here, and mDatas is the shared FileOperationHelper list,
     * so that list shrinks as well.
     */
    private void removeImage(List<DMFile> list, int positionInAll) {
        list.remove(positionInAll);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the RxBus, storage-info and cache-lookup subscriptions so their callbacks cannot
        // reach a destroyed fragment.
        mSubscriptions.unsubscribe();
        if (null != builder && builder.isShowing()) {
            builder.dismiss();
            builder = null;
        }
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getTargetFragment() != null) {
            // Tells the target fragment the viewer closed, with request code 0 and the source kind
            // passed as the result code.
            getTargetFragment().onActivityResult(0, isFrom, null);
        }
    }

    /*******
     * download into local disk begin
     ********/

    private void copy(File source, File target) {
        try {
            if (checkSpace(getSelectedFiles().get(0).mSize)) {
                if (source.exists()) {
                    int bytesum = 0;
                    int byteread = 0;
                    InputStream inStream = new FileInputStream(source); //读入原文件
                    FileOutputStream fs = new FileOutputStream(target);
                    // Copies in 1028-byte chunks and writes only the bytes actually read on each
                    // pass, so the last partial chunk is not padded.
                    byte[] buffer = new byte[1028];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();
                    notifySystem(target);
                    String message = getString(R.string.DM_Remind_Operate_Download_Done);
                    // The done message is filled with the file count, always "1" here, and the
                    // target's absolute path.
                    message = String.format(message, String.valueOf(1), target.getAbsolutePath());
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(mContext, R.string.DM_Remind_Operate_Local_NoSize, Toast.LENGTH_SHORT).show();
            }

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("复制文件操作出错");
            Toast.makeText(mContext, R.string.DM_Remind_Operate_Download_Failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Equal sizes pass: 10 bytes free for a 10-byte file returns true.
     */
    private boolean checkSpace(long totalSize) {
        long ava = SDCardUtil.getAvailableSizeOf(FileOperationHelper.getInstance().getLocalRootPath());
        if (ava >= totalSize) {
            return true;
        } else {
            return false;
        }
    }

    private void notifySystem(File destFile) {
        try {
            mContext.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destFile)));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Copies the current device image from Glide's cache when it is there, and otherwise asks the
     * listener to download it. The token is appended by the same rule as in instantiateItem, so
     * the lookup model matches the one used for display.
     */
    private void getImageFile(String sourceFileUrl, String destFileParentUrl) {
        if (isFrom != IS_FROM_FileExplorerDirView && isFrom != IS_FROM_DropBox && isFrom != IS_FROM_Vault) {
            sourceFileUrl = sourceFileUrl + "?token=" + DMSdk.getInstance().token;
        }
        GlideUrlCacheKeyByMac realPath = new GlideUrlCacheKeyByMac(sourceFileUrl);
        boolean isHTTP = sourceFileUrl.startsWith("http");

        File destFileParent = new File(destFileParentUrl);
        // Creates the download folder, together with any missing parents, before anything is
        // copied into it.
        if (!destFileParent.exists()) {
            destFileParent.mkdirs();
        }
        String finalSourceFileUrl = sourceFileUrl;
        // submit().get() blocks until Glide answers, so the lookup runs on an io thread.
        // onlyRetrieveFromCache makes a miss fail fast, and the catch turns that into null.
        Subscription subscription = Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() {
                try {
                    File cacheFile = GlideApp
                            .with(mContext)
                            .downloadOnly()
                            .onlyRetrieveFromCache(true)
                            .load(isHTTP ? realPath : finalSourceFileUrl)
                            .submit()
                            .get();
                    return cacheFile;
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        return null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return null;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        if (file != null) {
                            String fileName = getSelectedFiles().get(0).mName;
                            File localDestFile = new File(FileOperationHelper.getInstance().getDownloadPath() + File.separator + fileName);
                            // When a file with that name already exists, the user chooses between
                            // rename and skip; otherwise the copy goes to the plain name.
                            if (localDestFile.exists()) {
                                onSameFile(file, fileName);
                            } else {
                                copy(file, localDestFile);
                            }
                        } else {
                            // 1: not cached yet, wait for download
                            onImagePagerDialogListener.OnImagePagerClick(new ImagePagerStatu(isFrom, ImagePagerStatu.OP_DOWNLOAD, getSelectedFiles(), null));
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }


    /**
     * The delete confirmation is kept so that onClick can refuse a second one and onDestroy can
     * dismiss it.
     */
    MessageDialog builder;


    /**
     * The left button copies under a new free name via sameFileDownload; the right button skips
     * and leaves the existing file untouched.
     */
    public void onSameFile(File cacheFile, String sourceFilename) {

        final MsgWidthCheckBoxDialog dialog = new MsgWidthCheckBoxDialog(mContext);
        dialog.setCheckText(getString(R.string.DM_Task_Confirm_Operate));
        dialog.setMessage(String.format(getString(R.string.DM_Remind_Operate_SameFile), sourceFilename));
        dialog.setTitleContent(getString(R.string.DM_Public_Tips));
        dialog.setLeftBtn(getString(R.string.DM_Task_Confirm_Rename),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        sameFileDownload(cacheFile, sourceFilename);
                    }
                });
        dialog.setRightBtn(getString(R.string.DM_Task_Confirm_Jump),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                    }
                });
        dialog.show();
    }


    private void sameFileDownload(File sourceFile, String sourceFilename) {
        String newName = "";
        String dir = FileOperationHelper.getInstance().getDownloadPath();
        try {
            // The lambda reports whether a candidate name already exists in the folder, so
            // getFileName can pick one that is free.
            newName = FileOperationHelper.getInstance().getFileName(dir, sourceFilename, (dir1, name) -> {
                File file = new File(dir1 + File.separator + name);
                return file.exists();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        String newPath = "";
        // A separator is added only when the download folder path does not already end with '/'.
        if (dir.endsWith("/")) {
            newPath = dir + newName;
        } else {
            newPath = dir + File.separator + newName;
        }

        copy(sourceFile, new File(newPath));
    }

    /******* download into local disk end ********/
}
