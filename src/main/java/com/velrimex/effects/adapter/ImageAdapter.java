/*
 * Binds picture cells from ImageModel items, loading each URL through Glide with rounded corners,
 * and takes part in paging through the load-more module.
 */
package com.velrimex.effects.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.velrimex.effects.R;
import com.velrimex.effects.bean.ImageModel;
import com.velrimex.effects.utils.DensityUtils;
import com.velrimex.effects.view.RoundedCornersTransformation;

/**
 * Picture cells of the source pages: a rounded picture and a VIP mark on VIP pictures.
 */
public class ImageAdapter extends BaseQuickAdapter<ImageModel, BaseViewHolder> implements LoadMoreModule {
    private final Context context;

    public ImageAdapter(Context context) {
        super(R.layout.item_image);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ImageModel item) {
        AppCompatImageView avatar = holder.getView(R.id.iv_avatar);
        // The corner radius is 8 dp turned into pixels for this screen, so 16 px at density 2.0
        // and 24 px at density 3.0.
        Glide.with(context)
                .load(item.getImageUrl())
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtils.dp2px(context, 8), 0)))
                .into(avatar);
        // setGone hides the VIP mark only when isVip is exactly 0; any other value, not just 1,
        // leaves it shown.
        holder.setGone(R.id.tv_image_vip, item.getIsVip() == 0);
    }
}
