/*
 * Binds course rows from CourseBean items and takes part in paging through the load-more module.
 */
package com.velrimex.effects.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velrimex.effects.R;
import com.velrimex.effects.bean.CourseBean;

/**
 * Course rows: title and cover. The cover carries its CourseBean as tag for the click handler.
 */
public class CourseAdapter extends BaseQuickAdapter<CourseBean, BaseViewHolder> implements LoadMoreModule {

    public CourseAdapter() {
        super(R.layout.item_course);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CourseBean item) {
        holder.setText(R.id.tv_course_title, item.getTitle());
        ImageView cover = holder.getView(R.id.iv_cover);
        // The bean is stored on the cover view so a click handler can get its course back without
        // a position lookup; Glide then loads the cover URL into that same view.
        cover.setTag(item);
        Glide.with(cover).load(item.getCover()).into(cover);
    }
}
