/*
 * Shows the signed-in user's profile screen: a nickname and email read from SpUtils preferences, a
 * VIP banner whose text and visibility follow the stored "vip" time value, and a three-column grid
 * of seven menu actions. A tap on a grid item is routed by its title string to a handler. Most
 * handlers make an ApiService request, shown with a loading dialog and scoped with AutoDispose,
 * then show a toast or open another app or screen. The "vip" preference is shared state:
 * activateVip writes it, and updateVipStatus and onClickVip read it. The banner is recomputed on
 * resume and whenever the activity-scoped MainViewModel reports a new VIP expiry, and logout
 * signals that same view model with result 1.
 */
package com.velrimex.effects.ui.fragment;

import http.api.client.ApiClient;
import http.api.client.rx.RxSchedulers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.velrimex.effects.MyApp;
import com.velrimex.effects.R;
import com.velrimex.effects.adapter.PersonalAdapter;
import com.velrimex.effects.api.ApiObserver;
import com.velrimex.effects.api.ApiService;
import com.velrimex.effects.bean.AppPayInfo;
import com.velrimex.effects.bean.AppUpdate;
import com.velrimex.effects.bean.Lookup;
import com.velrimex.effects.bean.PersonalBean;
import com.velrimex.effects.ui.amain.MainViewModel;
import com.velrimex.effects.ui.amain.VipActivity;
import com.velrimex.effects.utils.AppUtils;
import com.velrimex.effects.utils.ClipboardUtils;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.utils.ToastUtils;
import com.velrimex.effects.view.LoadingDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PersonalFragment extends Fragment {

    @BindView(R.id.tv_name)
    AppCompatTextView tv_name;

    @BindView(R.id.tv_comment)
    AppCompatTextView tv_comment;

    @BindView(R.id.tv_vip)
    AppCompatTextView tv_vip;

    @BindView(R.id.cl_vip)
    ConstraintLayout cl_vip;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    // 视图模型
    private MainViewModel viewModel;

    /**
     * Set to the host activity in onCreateView and used for dialogs, the clipboard service and the
     * package name, so it holds a usable value only once the view has been created.
     */
    private Context context;

    private PersonalAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        // Binding has to run before refreshUserInfo, setupRecyclerView and updateVipStatus,
        // because all three write to the bound views; context is assigned first because the grid
        // layout manager and the dialogs use it.
        ButterKnife.bind(this, view);
        context = getActivity();
        refreshUserInfo();
        setupRecyclerView();
        observeViewModel();
        updateVipStatus();
        return view;
    }

    private void setupRecyclerView() {
        // 初始化Adapter
        adapter = new PersonalAdapter();
        adapter.setList(buildMenuItems()); // 数据填充

        // 设置RecyclerView为3列网格布局
        recyclerview.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerview.setAdapter(adapter);

        // 添加点击监听器
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The switch compares against the exact title strings set in buildMenuItems, so a
                // title changed there but not here leaves that item doing nothing, and a title
                // with no matching case is ignored.
                PersonalBean item = (PersonalBean) adapter.getItem(position);
                switch (item.getTitle()) {
                    case "查询激活码":
                        requestPayInfo();
                        break;
                    case "使用激活码":
                        showActivationDialog();
                        break;
                    case "加入QQ群":
                        requestQqGroup();
                        break;
                    case "重新登录":
                        logout();
                        break;
                    case "分享软件":
                        shareApp();
                        break;
                    case "五星好评":
                        // The listing is this app's own package id, and the view intent is
                        // restricted to the given market app package.
                        openMarket(context.getPackageName(), "com.coolapk.market");
                        break;
                    case "软件更新":
                        checkForUpdate();
                        break;
                }
            }
        });
    }

    /**
     * Builds the seven grid entries in display order, which gives rows of 3, 3 and 1 in the
     * three-column grid. Each title also serves as the key the click listener switches on.
     */
    private List<PersonalBean> buildMenuItems() {
        List<PersonalBean> menuItems = new ArrayList<>();

        PersonalBean item1 = new PersonalBean();
        item1.setTitle("使用激活码");
        item1.setIcon(R.drawable.zi_cfxiang);
        menuItems.add(item1);

        PersonalBean item2 = new PersonalBean();
        item2.setTitle("软件更新");
        item2.setIcon(R.drawable.zi_lixian);
        menuItems.add(item2);

        PersonalBean item3 = new PersonalBean();
        item3.setTitle("分享软件");
        item3.setIcon(R.drawable.zi_fenxiang);
        menuItems.add(item3);

        PersonalBean item4 = new PersonalBean();
        item4.setTitle("查询激活码");
        item4.setIcon(R.drawable.zi_yxj);
        menuItems.add(item4);

        PersonalBean item5 = new PersonalBean();
        item5.setTitle("五星好评");
        item5.setIcon(R.drawable.zi_yule);
        menuItems.add(item5);

        PersonalBean item6 = new PersonalBean();
        item6.setTitle("加入QQ群");
        item6.setIcon(R.drawable.zi_qqq);
        menuItems.add(item6);

        PersonalBean item7 = new PersonalBean();
        item7.setTitle("重新登录");
        item7.setIcon(R.drawable.zi_jinghao);
        menuItems.add(item7);

        return menuItems;
    }

    /**
     * An empty or missing preference skips the update and leaves whatever the view already shows,
     * whether that is the layout's text or a value set earlier.
     */
    private void refreshUserInfo() {
        String userName = SpUtils.getString("nickname", "");
        if (!TextUtils.isEmpty(userName)) {
            tv_name.setText(userName);
        }

        String email = SpUtils.getString("bindEmail", "");
        if (!TextUtils.isEmpty(email)) {
            tv_comment.setText("邮箱：" + email);
        }
    }

    private void observeViewModel(){
        // The view model is scoped to the activity, so other fragments of the same activity share
        // it. The observed value itself is ignored and the banner is rebuilt from the "vip"
        // preference, so that preference has to be written before the LiveData changes.
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
        viewModel.getVipExpireTime().observe(this, value -> {
            updateVipStatus();
        });
    }

    /**
     * Sorts the stored "vip" epoch-millisecond value into three cases: below the current time
     * (this includes the default 0), above a fixed cutoff, or in between. For example, a value one
     * day in the future is neither below now nor above the cutoff, so the banner shows that day as
     * yyyy-MM-dd and stays visible.
     */
    private void updateVipStatus() {
        long vip = SpUtils.getLong("vip", 0L);
        if (vip < System.currentTimeMillis()) {
            tv_vip.setText("开通会员");
            cl_vip.setVisibility(View.VISIBLE);
        } else if (vip > 4121066417000L) {
            tv_vip.setText("永久会员");
            cl_vip.setVisibility(View.GONE);
        } else {
            tv_vip.setText(AppUtils.formatTime(vip, "yyyy-MM-dd"));
            cl_vip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the "eff_qq" entry and passes its content to openQqGroup as the key. A null
     * response or empty content shows a toast instead.
     */
    private void requestQqGroup() {
        // A new loading dialog is created for each request and handed to the scheduler
        // transformer. The AutoDispose scope ties the subscription to this fragment's lifecycle,
        // so the callbacks stop once the fragment is torn down. The other requests in this class
        // follow the same pattern.
        ApiClient.create(ApiService.class).getLookup("eff_qq")
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(getActivity())))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<Lookup>() {

                    @Override
                    protected void onSuccess(Lookup response) {
                        if (response != null && !TextUtils.isEmpty(response.getContent())) {
                            openQqGroup(response.getContent());
                        } else {
                            ToastUtils.showShortBottomToast("查询数据为空！");
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.showLongBottomToast(msg);
                    }
                });
    }

    private void showActivationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_text, null);
        final AppCompatEditText editText = dialogView.findViewById(R.id.editText);
        editText.setHint("请输入购买的激活码");
        builder.setTitle("激活VIP");
        builder.setView(dialogView);
        // The dialog can't be dismissed by back or by an outside touch, only by its buttons. An
        // empty code shows a toast and sends no request, and AlertDialog still closes after the
        // button listener runs, so the user has to reopen the dialog to retry.
        builder.setCancelable(false);
        builder.setPositiveButton("激活", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = editText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToastMessage("激活码不能为空");
                    return;
                }

                // 激活功能
                activateVip(content);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void requestPayInfo() {
        // Requests payment info for code "effects" and opens the returned order URL. A null
        // response does nothing visible.
        Map<String, String> options = new HashMap<>();
        options.put("code", "effects");
        ApiClient.create(ApiService.class).getPayInfo(options)
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(getActivity())))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<AppPayInfo>() {

                    @Override
                    protected void onSuccess(AppPayInfo response) {
                        if (response != null) {
                            AppUtils.openUrl(response.getOrderUrl());
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.showLongBottomToast(msg);
                    }
                });
    }

    private void checkForUpdate() {
        Map<String, String> options = new HashMap<>();
        options.put("appCode", "effects");
        // Sends a fixed version "1.2". A null response counts as already up to date, while any
        // non-null response goes to showUpdateDialog, which compares the version again itself.
        options.put("appVersion", "1.2");
        ApiClient.create(ApiService.class).checkUpdate(options)
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(getActivity())))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<AppUpdate>() {

                    @Override
                    protected void onSuccess(AppUpdate response) {
                        if (response != null) {
                            showUpdateDialog(response);
                        } else {
                            ToastUtils.showShortBottomToast("已经是最新版本！");
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.showLongBottomToast(msg);
                    }
                });
    }

    private void shareApp() {
        // Fetches the "eff_share" text, copies it to the clipboard under the label "effects", and
        // then opens a share chooser with the same text as the message body.
        ApiClient.create(ApiService.class).getLookup("eff_share")
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(getActivity())))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<Lookup>() {

                    @Override
                    protected void onSuccess(Lookup response) {
                        if (response != null && !TextUtils.isEmpty(response.getContent())) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("effects", response.getContent());
                            clipboard.setPrimaryClip(clip);
                            ToastUtils.showShortToast("已复制到剪切板！");
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "全局指尖特效");
                            intent.putExtra(Intent.EXTRA_TEXT, response.getContent());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(intent, "软件分享"));
                        } else {
                            ToastUtils.showShortBottomToast("查询数据为空！");
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.showLongBottomToast(msg);
                    }
                });
    }

    /**
     * Both the name text and the iv_logout image trigger this rename dialog. A name must be 1 to 8
     * characters as counted by String.length, so "abcdefghi" (9) is rejected. After a rejection
     * the button has still closed the dialog.
     */
    @OnClick({R.id.tv_name, R.id.iv_logout})
    public void clickEditName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_text, null);
        final AppCompatEditText editText = dialogView.findViewById(R.id.editText);
        editText.setHint("请输入昵称");
        builder.setTitle("修改昵称");
        builder.setView(dialogView);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = editText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToastMessage("昵称不能为空");
                    return;
                }
                if (content.length() > 8) {
                    ToastUtils.showToastMessage("昵称长度不能大于8！");
                    return;
                }
                // 调用修改昵称的函数
                changeNickname(content);

            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public void logout() {
        // On success it removes the refresh token, nickname and email preferences and clears the
        // app user, but leaves the "vip" preference in place, so updateVipStatus still reads the
        // previously stored value. viewModel is non-null here because onCreateView runs
        // observeViewModel before any menu tap is possible.
        ApiClient.create(ApiService.class).logout()
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(getActivity())))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<String>() {

                    @Override
                    protected void onSuccess(String data) {
                        ToastUtils.showShortToast("注销成功");
                        // 清除token
                        SpUtils.remove("REFRESH_TOKEN");
                        // 清除用户昵称
                        SpUtils.remove("nickname");
                        // 清除用户绑定邮箱
                        SpUtils.remove("bindEmail");
                        MyApp.setUser(null);
                        updateVipStatus();
                        viewModel.setResult(1);
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.showShortToast("注销失败：" + msg);
                    }
                });
    }

    private void changeNickname(String nickname) {
        // delay without delayError holds the success value back by 500 ms, while an error is
        // passed on without waiting.
        ApiClient.create(ApiService.class).updateNickname(nickname)
                .delay(500, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(getActivity())))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<String>() {

                    @Override
                    protected void onSuccess(String data) {
                        ToastUtils.showShortToast("修改成功");
                        // The name is saved first and the label is then read back from the
                        // preference, so the label matches what refreshUserInfo shows on the next
                        // resume.
                        SpUtils.putString("nickname", nickname);
                        tv_name.setText(SpUtils.getString("nickname", "12"));
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.showShortToast("修改失败：" + msg);
                    }
                });
    }

    @OnClick(R.id.cl_vip)
    public void onClickVipBanner() {
        startActivity(new Intent(getContext(), VipActivity.class));
    }

    /**
     * Uses the same three cases as updateVipStatus. Expired and dated memberships both open
     * VipActivity, and only a value above the permanent cutoff shows a toast instead.
     */
    @OnClick(R.id.iv_vip)
    public void onClickVip() {
        long vip = SpUtils.getLong("vip", 0L);
        if (vip < System.currentTimeMillis()) {
            startActivity(new Intent(getContext(), VipActivity.class));
        } else if (vip > 4121066417000L) {
            ToastUtils.showLongToast("您已是尊贵的永久VIP会员！");
        } else {
            startActivity(new Intent(getContext(), VipActivity.class));
        }
    }

    private void activateVip(String code) {
        Map<String, String> options = new HashMap<>();
        options.put("appCode", "effects");
        options.put("activeCode", code);
        // Sends the app code and the entered activation code. The server's reply becomes the new
        // "vip" value, which updateVipStatus then sorts into its three cases. The clipboard is
        // cleared only after a successful activation.
        ApiClient.create(ApiService.class).activateVip(options)
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(getActivity())))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<Long>() {

                    @Override
                    protected void onSuccess(Long response) {
                        if (response != null) {
                            SpUtils.putLong("vip", response);
                            ToastUtils.showLongToast("开通VIP成功!");
                            ClipboardUtils.clear();
                            // 更新顶部提示框
                            updateVipStatus();
                        } else {
                            ToastUtils.showShortBottomToast("激活VIP失败");
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.showLongBottomToast(msg);
                    }
                });
    }

    /**
     * 跳转到应用市场
     */
    private void openMarket(String pkg, String marketPkg) {
        // Any exception from building or starting the intent is caught and reported with a toast.
        // A typical cause is that no installed activity handles the market URI within the given
        // package.
        try {
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception exception) {
            exception.printStackTrace();
            ToastUtils.showLongToast("请先下载安装酷安，再对本软件评分支持！");
        }
    }

    /****************
     *
     * 发起添加群流程
     *
     * @param key 加群key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean openQqGroup(String key) {
        Intent intent = new Intent();
        // The key is appended as-is to the end of a fixed deep-link URI. If no installed app
        // handles the URI, startActivity throws and the method returns false after the toast.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtils.showShortBottomToast("未安装手Q或安装的版本不支持！");
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the nickname, email and VIP state each time the fragment resumes, so changes
        // made while it was hidden show up.
        refreshUserInfo();
        updateVipStatus();
    }

    private void showUpdateDialog(AppUpdate update) {
        // Shows the dialog only when the server's version string differs from "1.2"; an equal
        // version shows nothing at all, not even a toast. For a forced update the dialog has no
        // cancel button and can't be dismissed otherwise, so the only way out is Update, which
        // opens the APK URL and finishes the host activity.
        if (!update.getVersion().equals("1.2")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("软件更新");
            builder.setMessage(update.getUpdateContent());
            builder.setCancelable(false);
            if (!update.isForceUpdate()) {
                builder.setNegativeButton("取消", null);
            }
            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse(update.getApkUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    if (update.isForceUpdate()) {
                        getActivity().finish();
                    }
                }
            });
            builder.show();
        }
    }

}
