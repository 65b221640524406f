/*
 * Hosts four pages in a ViewPager2 that is driven by a bottom navigation bar, and also runs an
 * update check, a login check and VIP activation from the clipboard. Selecting a tab moves the
 * pager, and changing the page checks the matching tab, so the two stay in step in both
 * directions. The fourth page is gated by requireLogin, which shows a toast and opens the login
 * screen when no token is stored. onCreate binds the views through ButterKnife before
 * setupNavigation and observeViewModel use them, then starts the update request. Each onResume
 * posts a clipboard scan; if the scan finds a code, a dialog opens whose Activate button sends the
 * code to the server and stores the returned expiry.
 */
package com.velrimex.effects.ui.amain;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.gyf.immersionbar.ImmersionBar;
import com.velrimex.effects.MyApp;
import com.velrimex.effects.R;
import com.velrimex.effects.adapter.MyPagerAdapter;
import com.velrimex.effects.api.ApiObserver;
import com.velrimex.effects.api.ApiService;
import com.velrimex.effects.bean.AppUpdate;
import com.velrimex.effects.ui.fragment.CourseFragment;
import com.velrimex.effects.ui.fragment.HomeFragment;
import com.velrimex.effects.ui.fragment.PersonalFragment;
import com.velrimex.effects.ui.fragment.SourceFragment;
import com.velrimex.effects.utils.AuthUtils;
import com.velrimex.effects.utils.ClipboardUtils;
import com.velrimex.effects.utils.SpUtils;
import com.velrimex.effects.utils.ToastUtils;
import com.velrimex.effects.view.LoadingDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.zhihu.matisse.Matisse;

import http.api.client.ApiClient;
import http.api.client.rx.RxSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    static {
        // The static block runs once, when the class loads and before any instance exists, and
        // lets AppCompat load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Filled in by MainActivity_ViewBinding during ButterKnife.bind; the fields are
     * package-private so that class can assign them, and they stay null until then.
     */
    @BindView(R.id.nav_view)
    BottomNavigationView navView;
    @BindView(R.id.viewPager)
    ViewPager2 viewPager;
    private MainViewModel viewModel;
    /**
     * Remembers the checked tab so the next page change can uncheck it; before the first change it
     * is null, and item 0 is unchecked instead.
     */
    private MenuItem selectedMenuItem;

    private void setupNavigation() {
        // A null tint list keeps each icon's own colors.
        navView.setItemIconTintList(null);
        navView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        viewPager.setCurrentItem(0);
                        break;

                    case R.id.navigation_source:
                        viewPager.setCurrentItem(1);
                        break;

                    case R.id.navigation_course:
                        viewPager.setCurrentItem(2);
                        break;

                    case R.id.navigation_personal:
                        // Without a token the pager stays on its page, the tab stays unselected,
                        // and the login screen opens instead.
                        if (!requireLogin()) {
                            viewPager.setCurrentItem(3);
                        } else {
                            // Returning false leaves the tab unselected, so the bar does not show
                            // the personal tab as active while login opens.
                            return false;
                        }
                        break;
                }
                // Returning true tells the bar to show the tapped item as selected.
                return true;
            }
        });

        // The list order must match the page indexes 0 to 3 used in both listeners and the order
        // of the menu items.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new SourceFragment());
        fragmentList.add(new CourseFragment());
        fragmentList.add(new PersonalFragment());

        MyPagerAdapter pagerAdapter = new MyPagerAdapter(this, fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (selectedMenuItem != null) {
                    selectedMenuItem.setChecked(false);
                } else {
                    navView.getMenu().getItem(0).setChecked(false);
                }
                // This relies on menu order matching page order; for example, page 2 maps to menu
                // item 2, the course tab.
                selectedMenuItem = navView.getMenu().getItem(position);
                selectedMenuItem.setChecked(true);

                // After a swipe to page 3 without a token, requireLogin opens login, and selecting
                // home runs the tab listener, which moves the pager back to page 0.
                if (position == 3 && requireLogin()) {
                    navView.setSelectedItemId(R.id.navigation_home);
                }
            }
        });
    }

    private void observeViewModel() {
        // Scoped to this activity, so the same instance survives a configuration change.
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        viewModel.getResult().observe(this, state -> {
            // Only a positive value sends the user to login; zero and negative values are ignored.
            if (state > 0) {
                AuthUtils.toLogin(this);
                navView.setSelectedItemId(R.id.navigation_home);
            }
        });
    }

    private boolean requireLogin() {
        // A null token and an empty token both count as logged out.
        if (TextUtils.isEmpty(MyApp.getToken())) {
            ToastUtils.showShortToast("请先登录！");
            AuthUtils.toLogin(this);
            // true means the caller must not continue, because login has already been opened.
            return true;
        }
        return false;
    }

    private void checkAppUpdate() {
        Map<String, String> params = new HashMap<>();
        params.put("appCode", "effects");
        // This fixed version is the same string that showUpdateDialog compares against.
        params.put("appVersion", "1.2");

        ApiClient.create(ApiService.class)
                .checkUpdate(params)
                .compose(RxSchedulers.applySchedulers(null))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<AppUpdate>() {
                    @Override
                    protected void onSuccess(AppUpdate data) {
                        if (data != null) {
                            showUpdateDialog(data);
                        }
                    }

                    @Override
                    protected void onFailure(String message) {
                        ToastUtils.showLongBottomToast(message);
                    }
                });
    }

    public void checkClipboardActivation() {
        String clipboard = null;
        try {
            String clip = ClipboardUtils.getText();
            // The length check covers the whole text, not the part after "effects"; when "effects"
            // sits near the end, substring goes past the length and the catch below leaves no
            // code.
            if (TextUtils.isEmpty(clip) || !clip.contains("effects")
                    || clip.length() < 17) {
                return;
            }

            // The code kept is "effects" plus the 10 characters after it, wherever it starts.
            clipboard = clip.substring(clip.indexOf("effects"), clip.indexOf("effects") + 17);
        } catch (Exception e) {
            // An unreadable clipboard means there is no code to offer
            clipboard = null;
        }

        // The dialog opens only when a code was cut out and no exception occurred.
        if (!TextUtils.isEmpty(clipboard)) {
            showActivationDialog(clipboard);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 1001 are handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            List<String> results = Matisse.obtainPathResult(data);
            if (results != null && results.size() > 0) {
                // Only the first returned path is used; any others are ignored.
                viewModel.setActiveCode(results.get(0));
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .keyboardEnable(false)
                .statusBarDarkFont(false)
                .init();
        setContentView(R.layout.activity_main);
        // Binding has to come before setupNavigation, which reads navView and viewPager.
        ButterKnife.bind(this);
        setupNavigation();
        observeViewModel();
        checkAppUpdate();
        AuthUtils.checkLogin(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the decor view so the scan runs after the window is set up; since Android 10,
        // only the focused app may read the clipboard.
        getWindow().getDecorView().post(() -> checkClipboardActivation());
    }

    private void showActivationDialog(String clip) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_input_activation, null);
        AppCompatEditText input = view.findViewById(R.id.input);
        input.setHint("请输入购买的激活码");
        // The field is prefilled with the code cut from the clipboard, and the user can still edit
        // it.
        input.setText(clip);
        builder.setTitle("激活VIP");
        builder.setView(view);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("激活", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String activeCode = input.getText().toString();
                // The button dismisses the dialog either way, so an empty entry shows a toast and
                // closes without a request.
                if (TextUtils.isEmpty(activeCode)) {
                    ToastUtils.showToastMessage("激活码不能为空");
                    return;
                }
                activateVip(activeCode);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void showUpdateDialog(AppUpdate data) {
        // Any server version other than "1.2", whether newer or older, shows the dialog.
        if (!data.getVersion().equals("1.2")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("软件更新");
            builder.setMessage(data.getUpdateContent());
            builder.setCancelable(false);
            // A forced update gets no Cancel button and cannot be dismissed otherwise, so Update
            // is the only way out.
            if (!data.isForceUpdate()) {
                builder.setNegativeButton("取消", null);
            }
            builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri uri = Uri.parse(data.getApkUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    // For a forced update, the activity closes after opening the download link.
                    if (data.isForceUpdate()) {
                        finish();
                    }
                }
            });
            builder.show();
        }
    }

    private void activateVip(String activeCode) {
        Map<String, String> params = new HashMap<>();
        params.put("appCode", "effects");
        params.put("activeCode", activeCode);

        ApiClient.create(ApiService.class)
                .activateVip(params)
                .compose(RxSchedulers.applySchedulers(LoadingDialog.createLoadingDialog(this)))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<Long>() {
                    @Override
                    protected void onSuccess(Long data) {
                        if (data != null) {
                            SpUtils.put("vip", data.longValue());
                            ToastUtils.showShortToast("开通VIP成功!");
                            // Clearing the clipboard keeps the next onResume scan from offering
                            // the same code again.
                            ClipboardUtils.clear();
                            viewModel.setVipExpireTime(data);
                        } else {
                            ToastUtils.showShortBottomToast("激活VIP失败");
                        }
                    }

                    @Override
                    protected void onFailure(String message) {
                        ToastUtils.showLongBottomToast(message);
                    }
                });
    }
}
