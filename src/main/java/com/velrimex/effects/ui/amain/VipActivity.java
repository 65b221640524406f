/*
 * Shows the VIP plans with prices fetched from the server and opens the purchase URL for the
 * chosen plan. onCreate starts the load, and a successful reply is cached in payInfo and drawn
 * into the price views. Tapping a card outlines it and sets selectedPlan to 1 for month, 2 for
 * year or 3 for max. The buy button opens the URL for that plan, or starts the load again if no
 * price data has arrived yet.
 */
package com.velrimex.effects.ui.amain;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.card.MaterialCardView;
import com.velrimex.effects.R;
import com.velrimex.effects.api.ApiObserver;
import com.velrimex.effects.api.ApiService;
import com.velrimex.effects.bean.AppPayInfo;
import com.velrimex.effects.utils.AppUtils;
import com.velrimex.effects.utils.ToastUtils;
import com.velrimex.effects.view.LoadingDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import http.api.client.ApiClient;
import http.api.client.rx.RxSchedulers;

import java.util.HashMap;
import java.util.Map;

public class VipActivity extends AppCompatActivity {

    @BindView(R.id.cv_max)
    MaterialCardView cv_max;
    @BindView(R.id.cv_month)
    MaterialCardView cv_month;
    @BindView(R.id.cv_year)
    MaterialCardView cv_year;
    @BindView(R.id.tv_max_price)
    TextView tv_max;
    @BindView(R.id.tv_year_price)
    TextView tv_year;
    @BindView(R.id.tv_month_price)
    TextView tv_month;
    @BindView(R.id.tv_original_price)
    TextView tv_original;
    @BindView(R.id.tv_hint_content)
    TextView tv_content;
    /**
     * Starts at 3, so buying without tapping a card opens the max URL.
     */
    private int selectedPlan = 3;
    /**
     * Stays null until a load succeeds; clickBuy checks it to decide between buying and reloading.
     */
    private AppPayInfo payInfo;

    private void loadPayInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("code", "effects");
        ApiClient.create(ApiService.class)
                .getPayInfo(params)
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(this)))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<AppPayInfo>() {
                    @Override
                    protected void onSuccess(AppPayInfo data) {
                        if (data != null) {
                            payInfo = data;
                            showPrices();
                        } else {
                            ToastUtils.showLongBottomToast("未查询到商品购买信息！");
                        }
                    }

                    @Override
                    protected void onFailure(String message) {
                        ToastUtils.showLongBottomToast(message);
                    }
                });
    }

    private void showPrices() {
        tv_max.setText("¥" + payInfo.getMaxPrice() + " / 永久");
        tv_year.setText("¥" + payInfo.getYearPrice() + " / 年");
        tv_month.setText("¥" + payInfo.getMonthPrice() + " / 月");
        // The shown original price is the max price divided by 0.3 and truncated; for example,
        // 29.9 gives 99.67, shown as 99.
        tv_original.setText("原价:" + (int) (payInfo.getMaxPrice() / 0.3));

        tv_content.setText(payInfo.getPayContent());
    }

    @OnClick(R.id.btn_open)
    public void clickBuy() {
        // Without price data the tap only starts another load, so the user has to tap again to
        // buy.
        if (payInfo == null) {
            loadPayInfo();
            return;
        }

        switch (selectedPlan) {
            case 1:
                AppUtils.openUrl(payInfo.getMonthUrl());
                break;

            case 2:
                AppUtils.openUrl(payInfo.getYearUrl());
                break;

            case 3:
                AppUtils.openUrl(payInfo.getMaxUrl());
                break;

            // Reached only if selectedPlan holds a value other than 1 to 3.
            default:
                ToastUtils.showShortToast("请选择您要购买的会员时长！");
                break;
        }
    }

    @OnClick({R.id.cv_max, R.id.cv_year, R.id.cv_month})
    public void clickCard(View view) {
        // All three outlines are cleared first, with 0 meaning transparent, so only the tapped
        // card ends up outlined.
        cv_max.setStrokeColor(0);
        cv_month.setStrokeColor(0);
        cv_year.setStrokeColor(0);
        cv_max.postInvalidate();
        cv_year.postInvalidate();
        cv_month.postInvalidate();
        // An id not listed here leaves every card unoutlined and selectedPlan unchanged.
        switch (view.getId()) {
            case R.id.cv_month:
                cv_month.setStrokeColor(0xFFF8E2B1);
                selectedPlan = 1;
                break;

            case R.id.cv_year:
                cv_year.setStrokeColor(0xFFF8E2B1);
                selectedPlan = 2;
                break;

            case R.id.cv_max:
                cv_max.setStrokeColor(0xFFF8E2B1);
                cv_max.postInvalidate();
                selectedPlan = 3;
                break;
        }
    }

    @OnClick(R.id.iv_close)
    public void clickClose() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        ButterKnife.bind(this);
        setStatusBarColor(this, 0xFF333333);
        // The original price is drawn struck through.
        tv_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        loadPayInfo();
    }

    public void setStatusBarColor(Activity activity, int statusColor) {
        // Below Lollipop the status bar is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(statusColor);
        }
    }
}
