/*
 * Shows a two-column staggered grid of images of one category, fetched 8 per page with
 * pull-to-refresh, load-more and the same page rollback on failure. The category code comes from
 * the fragment arguments, and it also decides whether saved files are recorded as GIFs. Tapping an
 * image opens a full-screen XPopup viewer over the current list. When the viewer asks
 * ImageLoader.getImageFile for an item, a VIP-only item with an expired or missing VIP time gets
 * an upgrade prompt, and any other item gets a save menu. Saving asks for storage permission,
 * downloads through Glide on a worker thread, copies the file into Pictures/effects and notifies
 * the media scanner; for the gif category the path is also added to a stored set.
 */
package com.velrimex.effects.ui.fragment;

import http.api.client.ApiClient;
import http.api.client.rx.RxSchedulers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;
import com.lxj.xpopup.util.ImageHeaderParser;
import com.lxj.xpopup.util.XPopupUtils;
import com.velrimex.effects.R;
import com.velrimex.effects.adapter.ImageAdapter;
import com.velrimex.effects.api.ApiService;
import com.velrimex.effects.api.ApiObserver;
import com.velrimex.effects.bean.ImageModel;
import com.velrimex.effects.ui.amain.VipActivity;
import com.velrimex.effects.utils.AccessibilityController;
import com.velrimex.effects.utils.DensityUtils;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.utils.ToastUtils;
import com.velrimex.effects.view.StaggeredSpaceItemDecoration;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GifFragment extends Fragment {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    private ImageAdapter adapter;
    private Context context;
    /**
     * Last page requested: set on each load and decremented when a later page fails.
     */
    private int page = 0;
    /**
     * Category code read from the arguments; sent as "code" and compared with "gif" when saving.
     */
    private String type;

    /**
     * Only this factory sets the "type" argument that onCreateView reads without a null check, so
     * create the fragment through it.
     */
    public static GifFragment newInstance(String type) {
        GifFragment fragment = new GifFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView() {
        context = getActivity();
        adapter = new ImageAdapter(context);
        // Two columns, scrolling vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
        recyclerView.addItemDecoration(new StaggeredSpaceItemDecoration(DensityUtils.dp2px(context, 5.0F)));
        adapter.addChildClickViewIds(R.id.iv_avatar);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The cast requires iv_avatar in the item layout to be an AppCompatImageView.
                showImageViewer((AppCompatImageView) view, position);
            }
        });
        adapter.setEmptyView(R.layout.empty_view);
        adapter.setAnimationEnable(true);
        // Items animate every time they are bound, not only on their first appearance.
        adapter.setAnimationFirstOnly(false);
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.SlideInLeft);
        // Load-more may fire even if the first page does not fill the screen, so a short first
        // page can pull page 2 at once.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        //加载更多监听器
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadPage(page + 1));
        recyclerView.setAdapter(adapter);

        // The adapter is attached before the first request, so the result handlers always find it.
        swipeRefreshLayout.setRefreshing(true);
        loadPage(1);
        //设置下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(() -> loadPage(1));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must not be null here; newInstance guarantees that.
        type = getArguments().getString("type");
        View v = inflater.inflate(R.layout.fragment_gif, container, false);
        ButterKnife.bind(this, v);

        initView();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 whenever the fragment resumes with an empty list, e.g. after a first load
        // that failed or returned nothing.
        if (null != adapter && (null == adapter.getData() || adapter.getData().isEmpty()))
            loadPage(1);
    }

    /**
     * 保存图片
     *
     * @param context  上下文
     * @param imageUrl 图片地址
     * @param isGif    是否为动图
     */
    public void saveImage(final Context context, final String imageUrl, final boolean isGif) {
        // A null or empty URL stops with a toast before any thread is started.
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtils.showShortBottomToast("图片地址为空！");
            return;
        }
        // Each call creates its own one-thread executor; shutdown below lets the queued task
        // finish and then ends the thread.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.execute(() -> {
            File sourceFile = null;
            Future<File> futureTarget = Glide.with(context)
                    .downloadOnly()
                    .load(imageUrl)
                    .submit();
            try {
                //这里会阻塞线程
                sourceFile = futureTarget.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag cleared when the exception was thrown.
                Thread.currentThread().interrupt();
            }
            // Null here means the download failed or was interrupted.
            if (null == sourceFile) {
                ToastUtils.showShortBottomToast("图片下载失败！");
                return;
            }
            try {
                // Target folder is the external storage root, then Pictures, then effects; mkdirs
                // creates any missing parents.
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        File.separator + Environment.DIRECTORY_PICTURES + File.separator + "effects";
                File dir = new File(filePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The extension is taken from the image's header bytes, not from the URL.
                String suffix = XPopupUtils.getImageTypeSuffix(ImageHeaderParser.getImageType(new FileInputStream(sourceFile)));
                // The name is the last URL segment plus that extension, e.g. a URL ending in
                // "/abc" whose header gives "gif" is saved as abc.gif.
                File fileDes = new File(filePath, imageUrl.substring(imageUrl.lastIndexOf("/") + 1) + "." + suffix);
                // An existing file is not overwritten, but for the gif category it is still added
                // to the list.
                if (fileDes.exists()) {
                    ToastUtils.showShortBottomToast("图片已存在");
                    if (isGif) {
                        addToGifList(fileDes.getAbsolutePath());
                    }
                    return;
                }
                fileDes.createNewFile();
                XPopupUtils.writeFileFromIS(fileDes, new FileInputStream(sourceFile));
                // Lets the media store index the new file; the completion callback does nothing.
                MediaScannerConnection.scanFile(context, new String[]{fileDes.getAbsolutePath()}, new String[]{"image/" + suffix}, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path,
                                                final Uri uri) {
                    }
                });
                if (isGif) {
                    addToGifList(fileDes.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Any IOException, whatever its cause, is reported with the missing-permission
                // message.
                ToastUtils.showLongToast("没有保存权限，保存功能无法使用！");
            }
        });
        singleThreadExecutor.shutdown();
    }

    private void showImageViewer(AppCompatImageView imageView, int position) {
        List<Object> list = new ArrayList<>();
        // The viewer gets a copy of the current data as plain objects; ImageLoader casts each back
        // to ImageModel.
        list.addAll(adapter.getData());
        new XPopup.Builder(context)
                .dismissOnTouchOutside(false)
                .asImageViewer(imageView, position, list,
                        new OnSrcViewUpdateListener() {
                            @Override
                            public void onSrcViewUpdate(ImageViewerPopupView popupView, int pos) {
                                if (null == adapter) {
                                    return;
                                }
                                // As the user swipes to another image, the grid cell at that
                                // position becomes the view the viewer animates back to, and the
                                // grid scrolls it into view.
                                ImageView snapshotView = (ImageView) adapter.getViewByPosition(pos, R.id.iv_avatar);
                                popupView.updateSrcView(snapshotView);
                                recyclerView.scrollToPosition(pos);
                            }
                        },
                        new ImageLoader())
                .show();
    }

    private void showVipDialog(Context context) {
        // The prompt cannot be closed by touching outside or pressing back; confirming opens
        // VipActivity, and the cancel listener is null.
        new XPopup.Builder(context)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .asConfirm("温馨提示", "该资源需要开通VIP才可使用，您可以开通VIP保存该资源，或者尝试使用其他资源。", "取消", "立即开通",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Uses the fragment's stored context, not the dialog's parameter.
                                startActivity(new Intent(GifFragment.this.context, VipActivity.class));
                            }
                        }, null, false)
                .show();
    }

    private void showSaveDialog(Context context, String imageUrl) {
        new XPopup.Builder(context)
                .hasShadowBg(true)
                .isDarkTheme(false)
                .autoDismiss(true)
                .asCenterList("请选择一项", new String[]{"保存图片"},
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                new RxPermissions(getActivity())
                                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getActivity())))
                                        .subscribe(granted -> {
                                            if (granted) {
                                                // Whether the file counts as a GIF comes from the
                                                // fragment's category, not from the file contents.
                                                saveImage(context, imageUrl, "gif".equals(type));
                                            } else {
                                                ToastUtils.showShortToast("保存图片需要授予软件存储权限！");
                                            }
                                        });
                            }
                        })
                .show();
    }

    private void addToGifList(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Reads the stored set (empty by default), adds the path and writes it back; the same path
        // added twice is kept once.
        Set<String> stringSet = SpUtils.get("gifPath", new HashSet<String>());
        if (null != stringSet) {
            stringSet.add(filePath);
            SpUtils.put("gifPath", stringSet);
            ToastUtils.showShortBottomToast("已加入GIF列表");
            // When the controller reports state 104, that same code is sent to it as a command
            // after the list changes.
            if (AccessibilityController.getInstance().getState() == 104)
                AccessibilityController.getInstance().sendCommand(104);
        }
    }

    /**
     * 加载分页数据
     */
    private void loadPage(final int _page) {
        page = _page;

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("appCode", "effects");
        dataMap.put("page", _page);
        // Eight images per page; the category code limits which images come back.
        dataMap.put("size", 8);
        dataMap.put("code", type);
        ApiClient.create(ApiService.class)
                .getImages(dataMap)
                .compose(RxSchedulers.applySchedulers(null))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<List<ImageModel>>() {
                    @Override
                    protected void onSuccess(List<ImageModel> imageModels) {
                        // The spinner is stopped on every result, whichever page was requested.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (null != imageModels && imageModels.size() > 0) {
                            if (_page == 1) {
                                adapter.setList(imageModels);
                            } else {
                                adapter.getLoadMoreModule().loadMoreComplete();
                                adapter.addData(imageModels);
                            }
                        } else {
                            // An empty result ends load-more on any page; on page 1 existing rows
                            // are kept and the empty layout is set again.
                            adapter.getLoadMoreModule().loadMoreEnd();
                            if (_page == 1) {
                                //没有数据情况下显示数据为空布局
                                adapter.setEmptyView(R.layout.empty_view);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (_page == 1) {
                            ToastUtils.showLongBottomToast(msg);
                            adapter.setEmptyView(R.layout.empty_view);
                        } else {
                            // Rolls back so the next load-more retries the same page number.
                            page = _page - 1;
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }
                });
    }

    /**
     * Inner class so it can open this fragment's VIP and save dialogs.
     */
    public class ImageLoader implements XPopupImageLoader {//图片的加载器

        @Override
        public void loadImage(int position, @NonNull Object path, @NonNull ImageView imageView) {
            // Each item is an ImageModel from the list built in showImageViewer.
            ImageModel imageModel = (ImageModel) path;
            Glide.with(imageView)
                    .load(imageModel.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(new RequestOptions()
                            .placeholder(R.mipmap.icon_logo)
                            .override(Target.SIZE_ORIGINAL)
                    )
                    .into(imageView);
        }

        @Override
        public File getImageFile(@NonNull Context context, @NonNull Object path) {
            try {
                ImageModel imageModel = (ImageModel) path;
                // Blocks VIP items unless the stored "vip" time (default 0) is still in the
                // future, e.g. a value one hour ahead of now passes, while 0 or a past value shows
                // the prompt.
                if (imageModel.getIsVip() != 0 && SpUtils.get("vip", 0L) <= System.currentTimeMillis()) {
                    showVipDialog(context);
                    return null;
                }
                // Every path returns null; saving goes through the dialog instead.
                showSaveDialog(context, imageModel.getImageUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
