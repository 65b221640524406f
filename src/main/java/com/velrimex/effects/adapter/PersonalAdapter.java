/*
 * Binds each profile menu cell from a PersonalBean: the bean's icon is a drawable resource id set
 * on the image view, and its title goes into the text view.
 */
package com.velrimex.effects.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velrimex.effects.R;
import com.velrimex.effects.bean.PersonalBean;

/**
 * Profile menu grid: one icon and title per cell.
 */
public class PersonalAdapter extends BaseQuickAdapter<PersonalBean, BaseViewHolder> {

    public PersonalAdapter() {
        super(R.layout.item_personal);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PersonalBean item) {
        holder.setImageResource(R.id.iv_personal_icon, item.getIcon())
                .setText(R.id.tv_personal_title, item.getTitle());
    }
}
