// Stand-in for XPopup's ImageViewerPopupView (com.lxj.xpopup.core), written from its callers: a
// full-screen pager over a list of pictures with previous/next and save buttons.
package com.lxj.xpopup.core;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.List;

public class ImageViewerPopupView extends BasePopupView {
    private final List<Object> urls;
    private final OnSrcViewUpdateListener srcViewUpdateListener;
    private final XPopupImageLoader imageLoader;
    private final ImageView imageView;
    private final TextView indicator;
    private ImageView srcView;
    private int position;

    public ImageViewerPopupView(XPopup.Builder options, ImageView srcView, int position, List<Object> urls,
                                OnSrcViewUpdateListener srcViewUpdateListener, XPopupImageLoader imageLoader) {
        super(options);
        fullScreen = true;
        this.urls = urls;
        this.srcViewUpdateListener = srcViewUpdateListener;
        this.imageLoader = imageLoader;
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        // In this stub, pages turn only through these previous and next buttons, whereas XPopup's
        // viewer swipes between pages in a pager.
        bar.addView(button("上一张", v -> go(this.position - 1)));
        indicator = text("", 15, false);
        indicator.setTextColor(Color.WHITE);
        bar.addView(indicator);
        bar.addView(button("下一张", v -> go(this.position + 1)));
        // In this stub, save only calls getImageFile and drops the file, so nothing reaches the
        // gallery, unlike XPopup, which saves the picture there.
        bar.addView(button("保存", v -> imageLoader.getImageFile(context, urls.get(this.position))));
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContent(root);
        this.srcView = srcView;
        showPage(position);
    }

    /** The list's view of the current picture; its drawable shows until the loader's is ready. */
    public void updateSrcView(ImageView srcView) {
        this.srcView = srcView;
    }

    private void go(int page) {
        if (page < 0 || page >= urls.size()) {
            return;
        }
        if (srcViewUpdateListener != null) {
            srcViewUpdateListener.onSrcViewUpdate(this, page);
        }
        showPage(page);
    }

    private void showPage(int page) {
        position = page;
        indicator.setText((page + 1) + "/" + urls.size());
        Drawable src = srcView == null ? null : srcView.getDrawable();
        if (src != null && src.getConstantState() != null) {
            imageView.setImageDrawable(src.getConstantState().newDrawable());
        }
        imageLoader.loadImage(page, urls.get(page), imageView);
    }
}
