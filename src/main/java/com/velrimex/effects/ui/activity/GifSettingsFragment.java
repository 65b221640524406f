/*
 * Lets the user tune a GIF overlay effect on a preference screen and keeps a copy of each value in
 * SpUtils. onCreatePreferences inflates the screen, caches the sliders, registers this fragment as
 * its own SharedPreferences listener and runs each refresh method once, so titles and SpUtils
 * copies match the stored values before anything changes. After that, onSharedPreferenceChanged
 * reruns the matching refresh for each changed key. Choosing images needs a server lookup held in
 * vipState and a storage permission first; it then opens a Matisse picker that uses request code
 * 1002.
 */
package com.velrimex.effects.ui.activity;

import http.api.client.ApiClient;
import http.api.client.rx.RxSchedulers;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.velrimex.effects.R;
import com.velrimex.effects.api.ApiObserver;
import com.velrimex.effects.api.ApiService;
import com.velrimex.effects.bean.Lookup;
import com.velrimex.effects.ui.amain.VipActivity;
import com.velrimex.effects.utils.AccessibilityController;
import com.velrimex.effects.utils.AppUtils;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.utils.ToastUtils;
import com.velrimex.effects.view.LoadingDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class GifSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Preference pathPreference;
    private SharedPreferences preferences;
    private SeekBarPreference sizePreference;
    private SeekBarPreference speedPreference;
    private SeekBarPreference alphaPreference;
    private SeekBarPreference offsetPreference;
    private SeekBarPreference durationPreference;
    /**
     * Result of the "vip_effects_gif" lookup: 0 until a lookup succeeds, 1 when its content is
     * "Y", 2 for any other content. State 2 lets every user pick up to 20 images.
     */
    private int vipState = 0;

    /**
     * 选择显示的GIF图片
     */
    private void pickGif() {
        // While the state is unknown, the tap only starts the lookup, with a loading dialog, and
        // opens nothing. The picker can open on a later tap. A failed lookup leaves 0, so the next
        // tap queries again.
        if (vipState == 0) {
            // 未查询vip状态
            loadVipStatus(true);
        } else {
            // The permission result is bound to this fragment's lifecycle through AutoDispose, so
            // it is dropped if the fragment goes away first.
            new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(granted -> {
                if (granted) {
                    checkVipLimit();
                } else {
                    ToastUtils.showLongToast("选择GIF图片需要读取存储权限！");
                }
            });
        }
    }

    /**
     * 预览GIF图片
     */
    private void previewGif() {
        // Sends the same command a reset sends after writing its defaults.
        AccessibilityController.getInstance().sendCommand(104);
    }

    /**
     * 恢复默认参数
     */
    private void resetGifSettings() {
        XPopup.Builder builder = new XPopup.Builder(getActivity());
        builder.popupAnimation(PopupAnimation.ScaleAlphaFromCenter);

        builder.asConfirm("温馨提示", "确定恢复默认参数吗？", "取消", "确定", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                ToastUtils.showShortToast("已经恢复默认参数");
                // Each put whose value actually changes fires onSharedPreferenceChanged. That
                // reruns the matching refresh method, which updates the title and the SpUtils
                // copy.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("gifAlpha", 230);
                editor.putInt("gifSpeed", 50);
                editor.putInt("gifDuration", 2000);
                editor.putInt("gifSize", 250);
                editor.putBoolean("onePlay", true);
                editor.putInt("gifOffset", 10);
                editor.putInt("gifArea", 30);
                editor.apply();
                // The sliders and the switch keep their own values, so they are set to the same
                // defaults, or they would show and drag on from the old ones.
                alphaPreference.setValue(230);
                speedPreference.setValue(50);
                durationPreference.setValue(2000);
                sizePreference.setValue(250);
                ((SwitchPreferenceCompat) findPreference("onePlay")).setChecked(true);
                offsetPreference.setValue(10);
                ((SeekBarPreference) findPreference("gifArea")).setValue(30);
                // The image set lives only in SpUtils, and the change listener has no gifPath
                // case, so its summary is reset here by hand.
                SpUtils.remove("gifPath");
                pathPreference.setSummary("默认图片");
                AccessibilityController.getInstance().sendCommand(104);
            }
        }, null, false).show();
    }

    /**
     * 显示教程
     */
    private void showCourse() {
        ApiClient.create(ApiService.class).getLookup("course_gif").compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(getActivity()))).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(new ApiObserver<Lookup>() {

            @Override
            protected void onSuccess(Lookup data) {

                // The lookup content is opened as a URL; a missing result or empty content falls
                // back to a toast.
                if (data != null && !TextUtils.isEmpty(data.getContent())) {
                    AppUtils.openUrl(data.getContent());
                } else {
                    ToastUtils.showShortBottomToast("暂无教程，请过几天再来看看！");
                }
            }

            @Override
            protected void onFailure(String errorMessage) {
                ToastUtils.showShortToast("查询失败：" + errorMessage);
            }
        });
    }

    /**
     * 检查vip限制
     */
    private void checkVipLimit() {
        // "vip" holds an expiry time in epoch milliseconds. The user counts as VIP only while it
        // lies in the future, so the default 0 means not VIP.
        long vip = SpUtils.get("vip", 0L);
        boolean isVip = vip > System.currentTimeMillis();
        // Non-VIP users see the limit dialog unless vipState is 2. VIP users, and everyone when
        // the state is 2, go straight to a 20-image picker.
        if (!isVip && vipState != 2) {
            XPopup.Builder builder = new XPopup.Builder(getActivity());
            builder.popupAnimation(PopupAnimation.ScaleAlphaFromCenter);
            // The third text labels the cancel button and the fourth the confirm button.
            // Confirming opens a one-image picker; cancelling opens VipActivity.
            ConfirmPopupView confirmPopupView = builder.asConfirm("温馨提示", "VIP用户可以自定义20张图片，普通用户只可以选择一张图片", "立即开通", "继续使用", new OnConfirmListener() {
                @Override
                public void onConfirm() {
                    openGifPicker(1);
                }
            }, new OnCancelListener() {
                @Override
                public void onCancel() {
                    startActivity(new Intent(getActivity(), VipActivity.class));
                }
            }, false);
            // Colors the cancel button, which carries the VIP offer here, so it stands apart from
            // the confirm button.
            confirmPopupView.getCancelTextView().setTextColor(0xFFE64A19);
            confirmPopupView.show();
        } else {
            openGifPicker(20);
        }
    }

    /**
     * 刷新透明度参数
     */
    private void refreshAlpha() {
        // Reads the slider with the same default the reset writes, then copies it into SpUtils
        // under the same key, as the other refresh methods do.
        int alpha = preferences.getInt("gifAlpha", 230);
        alphaPreference.setTitle("图片透明：" + alpha);
        SpUtils.put("gifAlpha", alpha);
    }

    /**
     * 刷新显示区域
     */
    private void refreshArea() {
        SeekBarPreference areaSeekBar = findPreference("gifArea");
        // Continuous updates make the slider write, and fire the listener, while dragging. Without
        // them it acts only on release, so the summary follows the thumb.
        areaSeekBar.setUpdatesContinuously(true);
        int area = preferences.getInt("gifArea", 30);
        areaSeekBar.setSummary("从屏幕底部至" + area + "%高度的区域点击才会显示GIF图片");
        SpUtils.put("gifArea", area);
    }

    /**
     * 刷新播放时长
     */
    private void refreshDuration() {
        int duration = preferences.getInt("gifDuration", 2000);
        // Stored in milliseconds and shown in seconds: 2000 becomes "2.0秒" and 1500 becomes
        // "1.5秒".
        durationPreference.setTitle("播放时长：" + duration / 1000f + "秒");
        SpUtils.put("gifDuration", duration);
    }

    /**
     * 刷新高度偏移
     */
    private void refreshOffset() {
        int offset = preferences.getInt("gifOffset", 10);
        // Offsets below -100 or above 300 pixels show a warning; inside that range the summary is
        // cleared.
        if (offset < -100 || offset > 300) {
            offsetPreference.setSummary("偏移设置过高，会可能看不见GIF图片，请根据实际情况设置");
        } else {
            offsetPreference.setSummary(null);
        }
        offsetPreference.setTitle("高度偏移：" + offset + "像素");
        SpUtils.put("gifOffset", offset);
    }

    /**
     * 刷新是否一次播放
     */
    private void refreshOnePlay() {
        boolean onePlay = preferences.getBoolean("onePlay", true);
        // In one-play mode the duration slider is disabled, so it can only be changed while the
        // switch is off.
        if (onePlay) {
            durationPreference.setEnabled(false);
        } else {
            durationPreference.setEnabled(true);
        }
        SpUtils.put("onePlay", onePlay);
    }

    /**
     * 刷新图片路径
     */
    private void refreshPathSummary() {
        // An absent or empty set shows the default-image summary; otherwise it shows the number of
        // chosen files.
        Set<String> path = SpUtils.get("gifPath", new HashSet<String>());
        if (path == null || path.size() <= 0) {
            pathPreference.setSummary("默认图片");
        } else {
            pathPreference.setSummary("已选中"+path.size()+"张图片，随机显示");
        }
    }

    /**
     * 刷新图片大小
     */
    private void refreshSize() {
        int size = preferences.getInt("gifSize", 250);
        sizePreference = findPreference("gifSize");
        sizePreference.setTitle("图片大小：" + size + "像素");
        SpUtils.put("gifSize", size);
    }

    /**
     * 刷新图片播放倍数
     */
    private void refreshSpeed() {
        int speed = preferences.getInt("gifSpeed", 50);
        speedPreference = findPreference("gifSpeed");
        // Slider value 50 means 1x: 25 gives 0.5, 50 gives 1.0 and 100 gives 2.0. SpUtils stores
        // this float, not the raw integer.
        speedPreference.setTitle("播放倍数：" + speed / 50f);
        SpUtils.put("gifSpeed", speed / 50f);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a different result code and changes nothing.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            // The set drops duplicate paths, and an empty selection keeps the previous images.
            Set<String> pathSet = new HashSet<>(Matisse.obtainPathResult(data));
            if (pathSet.size()>0) {
                SpUtils.put("gifPath", pathSet);
                pathPreference.setSummary("已选中"+pathSet.size()+"张图片，随机显示");
            }
        }
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.gif_preferences, rootKey);
        // The listener is added once the preferences exist and is removed in onDestroy, so every
        // change made while the fragment lives reaches onSharedPreferenceChanged.
        preferences = getPreferenceManager().getSharedPreferences();
        preferences.registerOnSharedPreferenceChangeListener(this);

        durationPreference = findPreference("gifDuration");
        speedPreference = findPreference("gifSpeed");
        sizePreference = findPreference("gifSize");
        offsetPreference = findPreference("gifOffset");
        pathPreference = findPreference("gifPath");
        alphaPreference = findPreference("gifAlpha");

        durationPreference.setUpdatesContinuously(true);
        speedPreference.setUpdatesContinuously(true);
        sizePreference.setUpdatesContinuously(true);
        offsetPreference.setUpdatesContinuously(true);
        alphaPreference.setUpdatesContinuously(true);

        // These must run after the fields above are assigned, since they write into those
        // preferences; refreshOnePlay relies on durationPreference.
        refreshPathSummary();
        refreshSize();
        refreshSpeed();
        refreshOnePlay();
        refreshDuration();
        refreshOffset();
        refreshAlpha();
        refreshArea();
        // A silent lookup without a dialog, so vipState is usually known before the first tap on
        // the image picker.
        loadVipStatus(false);
    }

    @Override
    public void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {

        if (preference.getKey() != null) {
            switch (preference.getKey()) {
                case "gifPath":
                    pickGif();
                    break;
                case "keyPreview":
                case "keyBottomPreview":
                    previewGif();
                    break;
                case "keyReset":
                    resetGifSettings();
                    break;
                case "keyCourse":
                    showCourse();
                    break;
                default:
                    break;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Keys without a case, such as gifPath, are ignored here.
        switch (key) {
            case "gifSize":
                refreshSize();
                break;
            case "gifSpeed":
                refreshSpeed();
                break;
            case "gifDuration":
                refreshDuration();
                break;
            case "onePlay":
                refreshOnePlay();
                break;
            case "gifOffset":
                refreshOffset();
                break;
            case "gifAlpha":
                refreshAlpha();
                break;
            case "gifArea":
                refreshArea();
                break;
            // This switch has no title to update, so its value is only copied into SpUtils.
            case "gifForceScale":
                SpUtils.put("gifForceScale", sharedPreferences.getBoolean("gifForceScale", false));
                break;
        }
    }

    private void loadVipStatus(boolean clickQuery) {
        // The result reaches the subscriber 500 ms late. The loading dialog is shown only when the
        // lookup comes from a tap.
        ApiClient.create(ApiService.class).getLookup("vip_effects_gif").delay(500, TimeUnit.MILLISECONDS).compose(RxSchedulers.applySchedulers(clickQuery ? LoadingDialog.createLoadingDialog(getActivity()) : null)).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(new ApiObserver<Lookup>() {
            @Override
            protected void onSuccess(Lookup lookup) {
                // A null lookup leaves vipState unchanged, so the next tap on the image picker
                // queries again.
                if (lookup != null) {
                    if (lookup.getContent().equals("Y")) {
                        vipState = 1;
                    } else {
                        vipState = 2;
                    }
                }
            }

            @Override
            protected void onFailure(String errorMessage) {
                ToastUtils.showShortToast("查询失败：" + errorMessage);
            }
        });
    }

    private void openGifPicker(int count) {
        // Only GIFs are listed, and count caps the selection: 1 or 20, as chosen in checkVipLimit.
        SelectionCreator builder = Matisse.from(getActivity()).choose(MimeType.ofGif());
        builder.countable(true);
        builder.maxSelectable(count);
        builder.gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size));
        builder.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        builder.thumbnailScale(0.85f);
        builder.imageEngine(new GlideEngine());
        builder.showSingleMediaType(true);
        // Uses request code 1002, the value onActivityResult checks for.
        builder.forResult(1002);
    }
}
