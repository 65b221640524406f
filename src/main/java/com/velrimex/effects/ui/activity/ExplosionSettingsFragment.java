/*
 * Lets the user tune the text explosion effect, shows the current values in preference titles and
 * summaries, and sends the values to the server to get a preview configuration that is passed to
 * AccessibilityController. Each saved change arrives in onSharedPreferenceChanged, which refreshes
 * the matching title or summary and sets needsRefresh so the next preview click makes a new
 * request. The shape, background color and random color options are locked unless the server says
 * they are free or the locally stored VIP expiry lies in the future. vipOnly starts true and is
 * settled asynchronously by checkVipStatus.
 */
package com.velrimex.effects.ui.activity;

import http.api.client.ApiClient;
import http.api.client.rx.RxSchedulers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velrimex.effects.MyApp;
import com.velrimex.effects.R;
import com.velrimex.effects.adapter.ColorAdapter;
import com.velrimex.effects.api.ApiObserver;
import com.velrimex.effects.api.ApiService;
import com.velrimex.effects.bean.ColorBean;
import com.velrimex.effects.bean.Lookup;
import com.velrimex.effects.ui.amain.VipActivity;
import com.velrimex.effects.utils.AccessibilityController;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.utils.ToastUtils;
import com.velrimex.effects.view.LoadingDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文字破碎的设置fragment类
 */

public class ExplosionSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The screen's SharedPreferences, set in onCreatePreferences and used by every update method
     * and by onDestroy.
     */
    private SharedPreferences preferences;
    /**
     * True when settings changed since the last successful preview; previewExplosion sends nothing
     * while it is false, so repeated clicks without edits make no request.
     */
    private boolean needsRefresh;
    /**
     * Whether the lookup marks the extra options as VIP-only; starts true so they stay locked
     * until checkVipStatus answers otherwise.
     */
    private boolean vipOnly;
    private Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // Starts true so the first preview always makes a request.
        needsRefresh = true;
        vipOnly = true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.text_explosion_settings, rootKey);
        preferences = getPreferenceManager().getSharedPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Fill in titles and summaries from saved values before the screen is shown; the
        // VIP-dependent ones use the initial vipOnly of true and are refreshed again when the
        // lookup returns.
        updateFadeInDuration();
        updateShakeDuration();
        updateExplosionDuration();
        updateExplosionSize();
        updateExplosionTypeSummary();
        updateBgColorSummary();
        updateColorRandomState();
        // Runs asynchronously; its result can re-enable or re-lock the VIP options after the
        // screen is already visible.
        checkVipStatus();
    }

    @Override
    public void onDestroy() {
        // Removes the registration made in onCreatePreferences so the shared preferences no longer
        // call back into this fragment.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getKey() != null) {
            switch (preference.getKey()) {
                case "keyReset":
                    //恢复默认参数
                    resetDefaults();
                    break;
                case "keyPreview":
                    //参数预览
                    previewExplosion();
                    break;
                case "explosionBgColor":
                    //设置背景颜色
                    showBgColorDialog();
                    break;
                case "textSettings":
                    //打开文字通用设置
                    openTextSettings();
                    break;
            }
        }
        // super is always called, so the library's own click handling still runs after the custom
        // actions.
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys not listed are ignored; every listed key marks the preview stale, and keys with a
        // visible value also refresh their title or summary.
        switch (key) {
            case "explosionSize":
                //文字大小
                needsRefresh = true;
                updateExplosionSize();
                break;
            case "shakeDuration":
                //抖动时长
                needsRefresh = true;
                updateShakeDuration();
                break;
            case "fadeInDuration":
                //淡入时长
                needsRefresh = true;
                updateFadeInDuration();
                break;
            case "explosionDuration":
                //破坏时长
                needsRefresh = true;
                updateExplosionDuration();
                break;
            case "explosionColor":
            // Color and random color have no text to refresh, only the stale flag.
            case "explosionColorRandom":
                needsRefresh = true;
                break;
            case "explosionType":
                //爆炸形状
                needsRefresh = true;
                updateExplosionTypeSummary();
                break;
            case "explosionBgColor":
                //背景颜色
                needsRefresh = true;
                updateBgColorSummary();
                break;

        }
    }

    /**
     * 预览
     */
    private void previewExplosion() {
        // Nothing has changed since the last successful preview, so no request is made.
        if (!needsRefresh) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        //文字大小
        params.put("explosionSize", preferences.getInt("explosionSize", 60));
        //爆炸颜色
        params.put("explosionColor", preferences.getInt("explosionColor", -10534985));
        //颜色随机
        params.put("explosionColorRandom", preferences.getBoolean("explosionColorRandom", false));
        //爆炸形状
        params.put("explosionType", Integer.valueOf(preferences.getString("explosionType", "0")));
        //淡入时长
        params.put("fadeInDuration", preferences.getInt("fadeInDuration", 300));
        //抖动时长
        params.put("shakeDuration", preferences.getInt("shakeDuration", 300));
        //破碎时长
        params.put("explosionDuration", preferences.getInt("explosionDuration", 1500));
        //背景颜色
        params.put("explosionBgColor", preferences.getInt("explosionBgColor", 0));
        // A loading dialog is shown while the request runs, and AutoDispose ends the subscription
        // when this fragment's lifecycle ends so the callbacks do not run afterwards.
        ApiClient.create(ApiService.class).getExplosionConfig(params)
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(getActivity())))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<JSONObject>() {
                    @Override
                    protected void onSuccess(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            // Cleared only on a usable response, so a failed or empty reply lets
                            // the next click retry.
                            needsRefresh = false;
                            // 202 matches the explosion entry in EffectsSettingsActivity's switch;
                            // the server's JSON is passed on as the effect configuration.
                            AccessibilityController.getInstance().showEffect(202, jsonObject);
                        } else {
                            ToastUtils.showLongToast("获取参数失败，请重试！");
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.showLongBottomToast(msg);
                    }
                });
    }

    /**
     * 重置默认参数
     */
    private void resetDefaults() {
        // Writes fixed values for the seven keys below; the background color is left unchanged.
        ToastUtils.showShortToast("已经恢复默认参数");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("fadeInDuration", 300);
        editor.putInt("shakeDuration", 300);
        editor.putInt("explosionDuration", 1500);
        editor.putString("explosionType", "0");
        editor.putInt("explosionColor", -1812694);
        editor.putBoolean("explosionColorRandom", false);
        editor.putInt("explosionSize", 60);
        editor.apply();
        // Closing the screen means the new values appear only after it is reopened, when
        // onCreatePreferences reads them again.
        getActivity().finish();
    }

    /**
     * 颜色列表
     */
    private List<ColorBean> buildColorList() {
        // Pairs each color string with the title at the same index, so the title array must be at
        // least as long as the color array; Color.parseColor expects forms such as "#RRGGBB" and
        // throws on anything else.
        List<ColorBean> colorList = new ArrayList<>();
        String[] colorArr = MyApp.getContext().getResources().getStringArray(R.array.default_color_list);
        String[] colorStrArr = MyApp.getContext().getResources().getStringArray(R.array.default_color_title_list);
        for (int i = 0; i < colorArr.length; i++) {
            ColorBean colorBean = new ColorBean();
            colorBean.setColor(Color.parseColor(colorArr[i]));
            colorBean.setColorStr(colorStrArr[i]);
            colorList.add(colorBean);
        }
        return colorList;
    }

    /**
     * 查询爆炸特效的设置是否为VIP功能
     */
    private void checkVipStatus() {
        // Asks the server whether the explosion extras are VIP-only; unlike the preview request,
        // no loading dialog is passed here.
        ApiClient.create(ApiService.class).getLookup("vip_explosion_type")
                .compose(RxSchedulers.applySchedulers(null))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<Lookup>() {
                    @Override
                    protected void onSuccess(Lookup lookup) {
                        // A null lookup changes nothing, so the options stay as the initial
                        // vipOnly of true left them.
                        if (lookup != null) {
                            String content = lookup.getContent();
                            // Any content other than "Y" means the extras are free: they are
                            // enabled and vipOnly is cleared before the summaries are rebuilt,
                            // since those methods read vipOnly.
                            if (!content.equals("Y")) {
                                enableVipOptions();
                                vipOnly = false;
                                updateExplosionTypeSummary();
                                updateBgColorSummary();
                            } else {
                                // For "Y" the dialog appears only when the stored VIP expiry has
                                // passed, and the three options are then locked or unlocked by
                                // that same expiry check.
                                showVipDialog();
                                vipOnly = true;
                                updateExplosionTypeSummary();
                                updateBgColorSummary();
                                updateColorRandomState();
                            }
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // Failure only shows a toast; vipOnly stays true.
                        ToastUtils.showShortToast("查询失败：" + msg);
                    }
                });
    }


    /**
     * 提示开通vip
     */
    private void showVipDialog() {
        // The "vip" value is compared with the current time in milliseconds as an expiry; the
        // default of 0 always counts as expired.
        if (SpUtils.getLong("vip", 0L) > System.currentTimeMillis()) {
            //您已开通VIP
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("VIP功能");
        builder.setMessage("此页面部分功能需要开通VIP才可以使用，是否需要开通VIP？");
        builder.setPositiveButton("开通VIP", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(context, VipActivity.class));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.showShortToast("我的-页面也可以开通VIP！");
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 无需vip的情况下启用功能
     */
    private void enableVipOptions() {
        // Used when the server marks the extras as free, unlocking them regardless of the local
        // VIP expiry.
        Preference explosionType = findPreference("explosionType");
        if (!explosionType.isEnabled()) {
            explosionType.setEnabled(true);
        }
        Preference bgColor = findPreference("explosionBgColor");
        if (!bgColor.isEnabled()) {
            bgColor.setEnabled(true);
        }
        Preference colorRandom = findPreference("explosionColorRandom");
        if (!colorRandom.isEnabled()) {
            colorRandom.setEnabled(true);
        }
    }

    /**
     * 颜色选择对话框
     */
    private void showBgColorDialog() {
        // The grid set below shows three colors per row.
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_recycler_layout, null);
        RecyclerView recyclerView = customView.findViewById(R.id.recyclerView);
        BaseQuickAdapter<ColorBean, BaseViewHolder> adapter = new ColorAdapter();
        adapter.setList(buildColorList());
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("背景颜色");
        builder.setView(customView);
        AlertDialog dialog = builder.show();
        // Attached after show so the handler can capture the dialog and dismiss it; saving the
        // color triggers onSharedPreferenceChanged, which refreshes the summary and marks the
        // preview stale.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                ColorBean bean = (ColorBean) adapter.getItem(position);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("explosionBgColor", bean.getColor());
                editor.apply();
                dialog.dismiss();
                ToastUtils.showShortToast("选择：" + bean.getColorStr());
            }
        });
    }

    /**
     * 跳到文字通用设置
     */
    private void openTextSettings() {
        Intent intent = new Intent(getContext(), EffectsSettingsActivity.class);
        // 301 makes EffectsSettingsActivity show CommonTextFragment.
        intent.putExtra("effectsType", 301);
        startActivity(intent);
    }

    /**
     * 设置bg
     * 根据vip转态显示bg
     */
    private void updateBgColorSummary() {
        int value = preferences.getInt("explosionBgColor", 0);
        Preference bgColor = findPreference("explosionBgColor");
        // Locked only when the lookup says VIP-only and the local expiry is not in the future;
        // e.g. an expiry of 0 with vipOnly true shows the VIP notice and disables the item.
        if (vipOnly && SpUtils.getLong("vip", 0L) <= System.currentTimeMillis()) {
            bgColor.setSummary("VIP用户可以设置此功能");
            if (bgColor.isEnabled()) {
                bgColor.setEnabled(false);
            }
        } else {
            // Shows the color's title from the list, or the not-set text when the saved value
            // matches no list entry.
            bgColor.setSummary("当前颜色：" + getColorName(value));
            if (!bgColor.isEnabled()) {
                bgColor.setEnabled(true);
            }
        }
    }

    /**
     * 爆炸时长
     */
    private void updateExplosionDuration() {
        int value = preferences.getInt("explosionDuration", 50);
        SeekBarPreference durationPreference = findPreference("explosionDuration");
        // Continuous updates save the value while the bar is dragged, so the title changes live
        // through onSharedPreferenceChanged.
        durationPreference.setUpdatesContinuously(true);
        durationPreference.setTitle("破碎时长：" + value);
    }

    /*
     * 爆炸形状，vip功能
     */
    private void updateExplosionTypeSummary() {
        String value = preferences.getString("explosionType", "0");
        String[] typeNames = MyApp.getContext().getResources().getStringArray(R.array.preference_explosion_type);
        ListPreference typePreference = findPreference("explosionType");
        if (vipOnly && SpUtils.getLong("vip", 0L) <= System.currentTimeMillis()) {
            if (typePreference.isEnabled()) {
                typePreference.setEnabled(false);
            }
            typePreference.setSummary("VIP用户可以设置此功能");
        } else {
            // The saved string is used as an index into the names array, e.g. "2" shows the third
            // name, so it must be a valid index.
            typePreference.setSummary(typeNames[Integer.valueOf(value)]);
            if (!typePreference.isEnabled()) {
                typePreference.setEnabled(true);
            }
        }
    }

    /**
     * 设置淡化时长
     */
    private void updateFadeInDuration() {
        int value = preferences.getInt("fadeInDuration", 50);
        SeekBarPreference fadeInDuration = findPreference("fadeInDuration");
        fadeInDuration.setUpdatesContinuously(true);
        fadeInDuration.setTitle("淡入时长：" + value);
    }


    /**
     * 设置颜色随机是否可用
     */
    private void updateColorRandomState() {
        // Same lock rule as the other VIP options; this one has no summary to change.
        Preference colorRandom = findPreference("explosionColorRandom");
        if (vipOnly && SpUtils.getLong("vip", 0L) <= System.currentTimeMillis()) {
            if (colorRandom.isEnabled()) {
                colorRandom.setEnabled(false);
            }
        } else if (!colorRandom.isEnabled()) {
            colorRandom.setEnabled(true);
        }
    }

    /**
     * 抖动时长
     */
    private void updateShakeDuration() {
        int value = preferences.getInt("shakeDuration", 50);
        SeekBarPreference shakeDuration = findPreference("shakeDuration");
        shakeDuration.setUpdatesContinuously(true);
        shakeDuration.setTitle("抖动时长：" + value);
    }

    /**
     * 文字大小
     */
    private void updateExplosionSize() {
        int value = preferences.getInt("explosionSize", 60);
        SeekBarPreference size = findPreference("explosionSize");
        size.setUpdatesContinuously(true);
        size.setTitle("文字大小：" + value);
    }

    /**
     * Linear search over a freshly built list: the first exact ARGB match wins, and any value not
     * in the list, such as the default 0 unless it is listed, yields the not-set text.
     */
    private String getColorName(int color) {
        List<ColorBean> colorList = buildColorList();
        for (ColorBean bean : colorList) {
            if (bean.getColor() == color) {
                return bean.getColorStr();
            }
        }
        return "未设置";
    }
}
