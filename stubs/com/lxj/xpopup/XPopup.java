// Stand-in for XPopup's XPopup.Builder (com.lxj.xpopup, not served by any registry here), written
// from its callers: Dialog-based popups with the switches the app sets.
package com.lxj.xpopup;

import android.content.Context;
import android.widget.ImageView;

import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.impl.CenterListPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;
import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.util.List;

public class XPopup {

    /** Collects a popup's switches, then builds the popup. */
    public static class Builder {
        public final Context context;
        public boolean destroyOnDismiss = false;
        public boolean dismissOnTouchOutside = true;
        public boolean dismissOnBackPressed = true;
        public boolean shadowBg = true;
        public boolean darkTheme = false;
        public boolean autoDismiss = true;
        public PopupAnimation animation;

        public Builder(Context context) {
            this.context = context;
        }

        /** Releases the popup's window on dismiss; a later show() builds a new one. */
        public Builder isDestroyOnDismiss(boolean destroy) {
            destroyOnDismiss = destroy;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder dismissOnBackPressed(Boolean dismiss) {
            dismissOnBackPressed = dismiss;
            return this;
        }

        /** Dims what lies behind the popup. */
        public Builder hasShadowBg(boolean shadow) {
            shadowBg = shadow;
            return this;
        }

        /** Light text on a dark panel. */
        public Builder isDarkTheme(Boolean dark) {
            darkTheme = dark;
            return this;
        }

        /** Closes the popup after a button or an item is tapped. */
        public Builder autoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return this;
        }

        public Builder popupAnimation(PopupAnimation popupAnimation) {
            animation = popupAnimation;
            return this;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                                          CharSequence confirmText, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener, boolean isHideCancel) {
            return new ConfirmPopupView(this, title, content, cancelText, confirmText, confirmListener,
                    cancelListener, isHideCancel);
        }

        public CenterListPopupView asCenterList(CharSequence title, String[] data, OnSelectListener selectListener) {
            return new CenterListPopupView(this, title, data, selectListener);
        }

        public ImageViewerPopupView asImageViewer(ImageView srcView, int currentPosition, List<Object> urls,
                                                  OnSrcViewUpdateListener srcViewUpdateListener,
                                                  XPopupImageLoader imageLoader) {
            return new ImageViewerPopupView(this, srcView, currentPosition, urls, srcViewUpdateListener, imageLoader);
        }
    }
}
