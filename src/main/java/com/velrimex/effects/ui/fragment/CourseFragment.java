/*
 * Shows a vertical list of courses fetched from the API 20 at a time, under a header that shows
 * the course title string. Loading starts when the view is created, pull-to-refresh reloads page
 * 1, and scrolling to the end requests the next page. The page field is shared by both paths: it
 * is set on every request and rolled back when a later page fails, so a retry asks for the same
 * page again. Tapping a course cover opens that course's comment string as a URI with ACTION_VIEW.
 */
package com.velrimex.effects.ui.fragment;

import http.api.client.ApiClient;
import http.api.client.rx.RxSchedulers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.velrimex.effects.R;
import com.velrimex.effects.adapter.CourseAdapter;
import com.velrimex.effects.api.ApiService;
import com.velrimex.effects.api.ApiObserver;
import com.velrimex.effects.bean.CourseBean;
import com.velrimex.effects.utils.DensityUtils;
import com.velrimex.effects.utils.MyImmersionFragment;
import com.velrimex.effects.utils.ToastUtils;
import com.velrimex.effects.view.SpacesItemDecoration;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseFragment extends MyImmersionFragment {
    @BindView(R.id.rv_course)
    RecyclerView rv_course;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Host activity, captured in onCreateView before initView runs; it is the context for header
     * inflation, dp conversion and the layout manager.
     */
    private Activity activity;

    private CourseAdapter adapter;
    /**
     * Number of the page most recently requested; 0 until the first load, then 1 or higher.
     */
    private int page = 0;
    /**
     * Set only by createHeaderView and also passed to ImmersionBar as the title bar, so it is null
     * until initView has run.
     */
    private TextView headerView;

    //创建头部
    private View createHeaderView() {
        // The cast requires the root of the contentview layout to be a TextView, otherwise it
        // throws ClassCastException.
        headerView = (TextView) LayoutInflater.from(activity).inflate(R.layout.contentview, null);
        if (null != headerView) {
            headerView.setText(getString(R.string.course));
        }
        return headerView;
    }

    private void initView() {
        // The page-1 handlers in loadPage turn this spinner off on success, on an empty result and
        // on failure.
        swipeRefreshLayout.setRefreshing(true);
        // The request is issued before the adapter is built below, and its result handlers
        // dereference adapter, so initView must finish before they run.
        loadPage(1);
        //设置下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(() -> loadPage(1));

        adapter = new CourseAdapter();
        adapter.addHeaderView(createHeaderView());

        rv_course.addItemDecoration(new SpacesItemDecoration(DensityUtils.dp2px(activity, 10.0F), DensityUtils.dp2px(activity, 10.0F)));
        rv_course.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // Only taps on the cover image reach the child-click listener below.
        adapter.addChildClickViewIds(R.id.iv_cover);
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            try {
                // The course comes from the view's tag, not the position, so CourseAdapter must
                // tag iv_cover; a missing tag, a null comment or no app to handle the URI all end
                // in the catch and are only logged.
                CourseBean courseBean = (CourseBean) view.getTag();
                Uri uri = Uri.parse(courseBean.getComment());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Load-more is not triggered automatically when the first page does not fill the screen.
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        //加载更多监听器
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadPage(page + 1));

        rv_course.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course, container, false);
        // Binding must come before initView, which uses rv_course and swipeRefreshLayout.
        ButterKnife.bind(this, v);

        activity = getActivity();
        initView();
        return v;
    }

    /**
     * 加载分页数据
     */
    private void loadPage(final int _page) {
        // Stored before the request so a load-more fired while this one is pending counts from it;
        // pull-to-refresh resets it to 1.
        page = _page;

        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("page", _page);
        dataMap.put("size", 20);
        dataMap.put("app", "effects");
        ApiClient.create(ApiService.class)
                .getCourses(dataMap)
                .compose(RxSchedulers.applySchedulers(null))
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ApiObserver<List<CourseBean>>() {
                    @Override
                    protected void onSuccess(List<CourseBean> courseBeans) {
                        if (null != courseBeans && courseBeans.size() > 0) {
                            // Page 1 replaces the whole list; later pages are appended and marked
                            // complete so the next load-more can fire.
                            if (_page == 1) {
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.setList(courseBeans);
                            } else {
                                adapter.getLoadMoreModule().loadMoreComplete();
                                adapter.addData(courseBeans);
                            }
                        } else {
                            // A null or empty result stops the spinner and ends load-more, leaving
                            // any existing rows as they are.
                            swipeRefreshLayout.setRefreshing(false);
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        // A failed first page shows the message and keeps the old list; a failed
                        // later page is only marked failed.
                        if (_page == 1) {
                            ToastUtils.showLongBottomToast(msg);
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            // Rolls back so the next load-more retries the same page, e.g. page 4
                            // fails, page becomes 3, the retry requests 4 again.
                            page = _page - 1;
                            adapter.getLoadMoreModule().loadMoreFail();
                        }
                    }
                });
    }

    @Override
    public void initImmersionBar() {
        // The second statusBarDarkFont call repeats the first and adds 0.5 as its alpha argument;
        // titleBar uses headerView, which initView sets.
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .flymeOSStatusBarFontColor(R.color.dark_color)
                .statusBarDarkFont(true, 0.5F)
                .titleBar(headerView)
                .init();
    }
}
