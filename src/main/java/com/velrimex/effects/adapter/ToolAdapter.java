/*
 * Binds home tool rows from ToolBean items, setting icon, title and content with their own colours
 * per item, and can place a header view above the rows.
 */
package com.velrimex.effects.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velrimex.effects.R;
import com.velrimex.effects.bean.ToolBean;

import java.util.List;

/**
 * Home tool list. The view type picks the row layout; 100, the card row, is the only one.
 */
public class ToolAdapter extends BaseQuickAdapter<ToolBean, BaseViewHolder> {
    /**
     * Every row reports this one view type; setViewType changes it for all rows at once, while
     * onCreateDefViewHolder inflates item_tool whatever the type.
     */
    private int viewType = 100;

    public ToolAdapter() {
        super(R.layout.item_tool);
    }

    public void setToolList(List<ToolBean> list) {
        setList(list);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Shown above the rows as the list's header.
     */
    public void setTitleView(View view) {
        addHeaderView(view);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return viewType;
    }

    @NonNull
    @Override
    protected BaseViewHolder onCreateDefViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, R.layout.item_tool);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ToolBean item) {
        // The colours are applied as colour ints, not resource ids, since setTextColor takes the
        // value as it is.
        holder.setImageResource(R.id.iv_tool_icon, item.getIcon())
                .setText(R.id.tv_tool_title, item.getTitle())
                .setTextColor(R.id.tv_tool_title, item.getTitleColor())
                .setText(R.id.tv_tool_content, item.getContent())
                .setTextColor(R.id.tv_tool_content, item.getContentColor());
    }
}
