/*
 * Fills each cell of the colour grid from a ColorBean: the swatch view takes the bean's colour int
 * as its background and the label shows its name.
 */
package com.velrimex.effects.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velrimex.effects.R;
import com.velrimex.effects.bean.ColorBean;

/**
 * Colour grid of the background-colour dialog: a swatch and its name.
 */
public class ColorAdapter extends BaseQuickAdapter<ColorBean, BaseViewHolder> {

    public ColorAdapter() {
        super(R.layout.item_color);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ColorBean item) {
        holder.setBackgroundColor(R.id.colorSwatch, item.getColor());
        holder.setText(R.id.colorName, item.getColorStr());
    }
}
