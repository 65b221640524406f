/*
 * Builds the home screen, a vertical list of tool entries that open effect settings, send an
 * effect command, open the feedback dialog or start an activity when tapped. initView creates the
 * adapter, title view and click handler once the layout is bound, and the status bar is styled
 * against that title view when the immersion bar is initialised and on each resume. A tap passes
 * through a services check, a login check and a VIP-expiry check before any action runs. Feedback
 * is checked on the client, then posted through ApiService, and the dialog closes only when the
 * request succeeds.
 */
package com.velrimex.effects.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.gyf.immersionbar.ImmersionBar;
import com.velrimex.effects.MyApp;
import com.velrimex.effects.adapter.ToolAdapter;
import com.velrimex.effects.api.ApiObserver;
import com.velrimex.effects.api.ApiService;
import com.velrimex.effects.bean.ToolBean;
import com.velrimex.effects.ui.activity.EffectsSettingsActivity;
import com.velrimex.effects.utils.AccessibilityController;
import com.velrimex.effects.utils.AppUtils;
import com.velrimex.effects.utils.AuthUtils;
import com.velrimex.effects.utils.DensityUtils;
import com.velrimex.effects.utils.MyImmersionFragment;
import com.velrimex.effects.utils.RegexUtils;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.utils.ToastUtils;
import com.velrimex.effects.view.LoadingDialog;
import com.velrimex.effects.view.SpacesItemDecoration;
import com.velrimex.effects.R;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import http.api.client.ApiClient;
import http.api.client.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends MyImmersionFragment {

    @BindView(R.id.rv_tool)
    RecyclerView rv_tool;

    /**
     * Set by createTitleView and handed to the adapter as its title. updateStatusBar uses it to
     * pad the status bar and does nothing while it is still null.
     */
    private TextView titleView;
    /**
     * Taken from the host activity in initView and reused by the click handler, the dialog and the
     * title view, so it must be set before any of them run.
     */
    private Context context;

    private ToolAdapter toolAdapter;

    private View createTitleView(){
        // Inflated without a parent because the adapter, not this method, decides where the view
        // is attached.
        titleView = (TextView) LayoutInflater.from(context).inflate(R.layout.title_view, null);
        if (titleView != null) {
            titleView.setText(getString(R.string.app_name));
        }

        return titleView;
    }

    private void updateStatusBar(){
        // initImmersionBar can run before onCreateView has built the title view, so the styling is
        // skipped until it exists.
        if (titleView == null) return;
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.colorPrimary)
                .statusBarDarkFont(true, 0.5f)
                .titleBar(titleView)
                .init();
    }

    private void initView() {

        // Must come before createTitleView below, which inflates with this context.
        context = getActivity();

        toolAdapter = new ToolAdapter();
        toolAdapter.setToolList(createToolList(context));
        // The layout mode is read from preferences, with 100 as the default. onResume reads it
        // again so a change made on another screen takes effect on return.
        toolAdapter.setViewType(SpUtils.getInt("viewType", 100));
        toolAdapter.setTitleView(createTitleView());
        toolAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {

                // Stops every tap, whatever the item, until the services check passes.
                if (!AppUtils.checkServicesReady(context)){
                    return;
                }

                ToolBean toolBean = (ToolBean) adapter.getItem(position);

                // The checks run in order: login first, then VIP. A logged-out user is sent to
                // login even for a VIP item. The VIP check treats the stored value as an expiry
                // time in milliseconds, so the default of 0 or any past time counts as expired.
                if (toolBean.isNeedLogin() && TextUtils.isEmpty(MyApp.getToken())){
                    ToastUtils.showShortToast("请先登录！");
                    AuthUtils.toLogin(getActivity());
                } else if (toolBean.isVip() && SpUtils.getLong("vip", 0L) <= System.currentTimeMillis()){

                    ToastUtils.showLongToast("该功能需要开通VIP才可以使用！");
                } else {
                    // Only items with a positive effect type reach the effect path. All others are
                    // sent on by title or by target class.
                    if (toolBean.getEffectType() > 0){

                        // effect 103 is started directly, the others open their settings page
                        if (toolBean.getEffectType() != 103) {

                            Intent intent = new Intent(context, EffectsSettingsActivity.class);
                            intent.putExtra("effectsType", toolBean.getEffectType());
                            startActivity(intent);
                        } else {
                            AccessibilityController.getInstance().sendCommand(103);
                        }
                    } else {
                        // The feedback item is found by exact title match, so this text must stay
                        // the same as the title set in createToolList.
                        if (toolBean.getTitle().equals("建议反馈")) {
                            showFeedbackDialog();
                        } else {

                            // An item with no target class, such as the placeholder entry, does
                            // nothing when tapped.
                            if (null != toolBean.getClazz()) {
                                Intent intent = new Intent(context, toolBean.getClazz());
                                startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        rv_tool.addItemDecoration(new SpacesItemDecoration(DensityUtils.dp2px(context, 10.0F), DensityUtils.dp2px(context, 10.0F)));
        rv_tool.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        rv_tool.setAdapter(toolAdapter);
    }

    private void showFeedbackDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View inflaterView = LayoutInflater.from(context).inflate(R.layout.feedback_dialog_layout, null);
        AppCompatEditText emailEdit = inflaterView.findViewById(R.id.et_email);
        AppCompatEditText contentEdit = inflaterView.findViewById(R.id.et_content);

        builder.setTitle("建议反馈");
        builder.setView(inflaterView);
        // Kept so submitFeedback can dismiss it after a successful post. A failed check below
        // leaves it open with the user's input intact.
        AlertDialog dialog = builder.show();

        inflaterView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String email = emailEdit.getText().toString();
                String content = contentEdit.getText().toString();

                if (TextUtils.isEmpty(email)){
                    ToastUtils.showToastMessage("请输入邮箱");
                } else if (!RegexUtils.isEmail(email)){
                    ToastUtils.showToastMessage("请输入正确的邮箱格式");
                } else if (TextUtils.isEmpty(content)){
                    ToastUtils.showToastMessage("请输入建议内容");
                } else if (content.length() <= 10){
                    ToastUtils.showToastMessage("内容太短了，请详细描述下吧！");
                } else if (content.length() > 1000){
                    ToastUtils.showToastMessage("内容太长了，最大字数1000 -_-");
                } else {

                    submitFeedback(email, content, dialog);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding has to happen before initView, which uses rv_tool right away.
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after onCreateView, so this guard covers a resume before the
        // view is built. notifyDataSetChanged redraws every row in case the layout mode has
        // changed.
        if (toolAdapter != null){
            toolAdapter.setViewType(SpUtils.getInt("viewType", 100));
            toolAdapter.notifyDataSetChanged();
        }
        updateStatusBar();
    }

    private void submitFeedback(String email, String content, AlertDialog dialog){

        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("content", content);

        // The 500 ms delay keeps the loading dialog visible for at least that long. AutoDispose
        // ties the request to this fragment's lifecycle, so the callbacks below do not run after
        // the fragment is torn down.
        ApiClient.create(ApiService.class)
                .submitFeedback(map)
                .delay(500, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(getActivity())))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<String>() {
                    @Override
                    protected void onSuccess(String s) {
                        ToastUtils.showShortToast("提交建议成功！");
                        dialog.dismiss();
                    }

                    @Override
                    protected void onFailure(String errMsg) {
                        // The dialog stays open on failure so the user can submit again.
                        ToastUtils.showShortToast("提交失败：" + errMsg);
                    }
                });
    }

    /**
     * Builds the fixed tool list in display order, and every entry shares the same title and
     * content colours. Entries with an effect type go through the effect path in the click
     * handler. The feedback and placeholder entries set no effect type and are handled by title or
     * by target class.
     */
    public List<ToolBean> createToolList(Context context){

        List<ToolBean> tbList = new ArrayList<>();
        ToolBean tb1 = new ToolBean();
        tb1.setTitle("文字通用设置");
        tb1.setIcon(R.drawable.ggv1);
        tb1.setTitleColor(ContextCompat.getColor(context, R.color.colorPrimary));
        tb1.setContentColor(ContextCompat.getColor(context, R.color.gray));
        tb1.setEffectType(301);
        tb1.setNeedLogin(true);
        tbList.add(tb1);

        ToolBean tb2 = new ToolBean();
        tb2.setTitle("GIF图片特效");
        tb2.setIcon(R.drawable.ggv1);
        tb2.setTitleColor(ContextCompat.getColor(context, R.color.colorPrimary));
        tb2.setContentColor(ContextCompat.getColor(context, R.color.gray));
        tb2.setEffectType(104);
        tb2.setNeedLogin(true);
        tbList.add(tb2);

        ToolBean tb8 = new ToolBean();
        tb8.setTitle("文字爆炸特效");
        tb8.setIcon(R.drawable.ggv1);
        tb8.setTitleColor(ContextCompat.getColor(context, R.color.colorPrimary));
        tb8.setContentColor(ContextCompat.getColor(context, R.color.gray));
        tb8.setEffectType(202);
        tb8.setNeedLogin(true);
        tbList.add(tb8);

        ToolBean tb3 = new ToolBean();
        tb3.setTitle("闪电特效");
        tb3.setIcon(R.drawable.ggv1);
        tb3.setTitleColor(ContextCompat.getColor(context, R.color.colorPrimary));
        tb3.setContentColor(ContextCompat.getColor(context, R.color.gray));
        tb3.setEffectType(100);
        tbList.add(tb3);

        ToolBean tb4 = new ToolBean();
        tb4.setTitle("文字飘飘特效");
        tb4.setIcon(R.drawable.ggv1);
        tb4.setTitleColor(ContextCompat.getColor(context, R.color.colorPrimary));
        tb4.setContentColor(ContextCompat.getColor(context, R.color.gray));
        tb4.setEffectType(201);
        tbList.add(tb4);

        ToolBean tb5 = new ToolBean();
        tb5.setTitle("爱心发射特效");
        tb5.setIcon(R.drawable.ggv1);
        tb5.setTitleColor(ContextCompat.getColor(context, R.color.colorPrimary));
        tb5.setContentColor(ContextCompat.getColor(context, R.color.gray));
        tb5.setEffectType(102);
        tbList.add(tb5);

        ToolBean tb7 = new ToolBean();
        tb7.setTitle("建议反馈");
        tb7.setContent("如果您对软件有好的建议或好的想法，都可以在这里留言反馈！");
        tb7.setIcon(R.drawable.iv_feedback);
        tb7.setTitleColor(ContextCompat.getColor(context, R.color.colorPrimary));
        tb7.setContentColor(ContextCompat.getColor(context, R.color.gray));
        tb7.setNeedLogin(true);
        tbList.add(tb7);

        ToolBean tb9 = new ToolBean();
        tb9.setTitle("敬请期待");
        tb9.setContent("新特效正在开发中...");
        tb9.setIcon(R.drawable.iv_qrcode);
        tb9.setTitleColor(ContextCompat.getColor(context, R.color.colorPrimary));
        tb9.setContentColor(ContextCompat.getColor(context, R.color.gray));
        tb9.setNeedLogin(true);
        tbList.add(tb9);

        return tbList;
    }

    @Override
    public void initImmersionBar() {
        // Delegates to the same styling used on resume, which does nothing until the title view
        // exists.
        updateStatusBar();
    }
}
