/*
 * Shows two GifFragment pages, created with "gif" and "image", in a ViewPager2 with swiping turned
 * off, so pages change through tab taps instead. A TabLayoutMediator gives each tab a custom
 * TextView whose color follows the selected state through a ColorStateList. A page-change callback
 * sets each tab's size and boldness, which a ColorStateList can't change. setupViewPager, called
 * from onCreateView, creates the mediator and registers the callback, and onDestroy releases both.
 * The status bar gets a dark font through ImmersionBar on resume and in the immersion callback,
 * and status_bar_view is sized to the status bar.
 */
package com.velrimex.effects.ui.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.gyf.immersionbar.ImmersionBar;
import com.velrimex.effects.R;
import com.velrimex.effects.adapter.MyPagerAdapter;
import com.velrimex.effects.utils.MyImmersionFragment;

import java.util.ArrayList;
import java.util.List;

public class SourceFragment extends MyImmersionFragment {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.viewPager)
    ViewPager2 viewPager;

    @BindView(R.id.status_bar_view)
    View status_bar_view; // 沉浸式状态栏

    // tab的title列表
    final String[] titles = {"GIF动图", "图片"};
    // tab布局管理器
    private TabLayoutMediator tabLayoutMediator;

    // tab选中后的文本颜色
    private int selectedColor;
    // tab未选中时的文本颜色
    private int unselectedColor;

    // tab选中后的文本尺寸
    private int selectedTextSize = 20;
    // tab未选中时的文本尺寸
    private int unselectedTextSize = 15;

    /**
     * Walks every tab and casts its custom view to TextView, so it relies on onConfigureTab having
     * set one for each tab. For example, selecting position 1 makes tab 1 20sp and bold, and tab 0
     * 15sp and regular.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                TextView customView = (TextView) tab.getCustomView();
                if (tab.getPosition() == position) {
                    customView.setTextSize(selectedTextSize);
                    customView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    customView.setTextSize(unselectedTextSize);
                    customView.setTypeface(Typeface.DEFAULT);
                }
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Releases the mediator and callback created in setupViewPager; both fields are assigned
        // only there, which onCreateView runs.
        tabLayoutMediator.detach();
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_source, container, false);
        ButterKnife.bind(this, view);
        setupViewPager();
        return view;
    }

    /**
     * 创建2个tab页面
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(GifFragment.newInstance("gif"));
        fragmentList.add(GifFragment.newInstance("image"));
        return fragmentList;
    }

    private void setupViewPager() {
        // The colors are read before the mediator is attached, because attach calls
        // onConfigureTab, which copies them into each tab's ColorStateList. Changing the fields
        // afterwards would not affect tabs already built.
        unselectedColor = getResources().getColor(R.color.font_base_color_dark);
        selectedColor = Color.BLACK;

        viewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        // Swipe gestures are turned off; taps on tabs still switch pages through the mediator.
        viewPager.setUserInputEnabled(false);

        // 设置ViewPager的Adapter
        viewPager.setAdapter(new MyPagerAdapter(getActivity(), createFragments()));

        // 创建TabLayoutMediator对象
        tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                TextView textView = new TextView(getContext());
                // The first matching state set wins: a selected tab gets selectedColor, and the
                // empty set matches every other state, giving unselectedColor.
                int[][] states = {{android.R.attr.state_selected}, {}};
                int[] colors = {selectedColor, unselectedColor};
                ColorStateList colorStateList = new ColorStateList(states, colors);
                textView.setText(titles[position]);
                textView.setTextSize(unselectedTextSize);  // 设置初始未选中的文本大小
                textView.setTextColor(colorStateList);
                tab.setCustomView(textView);
            }
        });
        // 将TabLayout与ViewPager进行关联
        tabLayoutMediator.attach();

        // 添加页面切换的回调
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        setupStatusBar();
    }

    @Override
    public void initImmersionBar() {
        setupStatusBar();
    }

    private void setupStatusBar(){
        // Returns while the views aren't bound yet, since titleBar needs the bound
        // status_bar_view.
        if(status_bar_view==null){
            return;
        }
        // 设置状态栏高度
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.white_s)  //修改flyme OS状态栏字体颜色
                .statusBarDarkFont(true,0.5f)
                .titleBar(status_bar_view)
                .init();
    }
}
