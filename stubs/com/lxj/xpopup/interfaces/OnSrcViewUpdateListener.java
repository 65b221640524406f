// Stand-in for XPopup's OnSrcViewUpdateListener (com.lxj.xpopup), written from its callers.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.ImageViewerPopupView;

/** Called on each page change of the image viewer, so the caller can hand it the new source view. */
public interface OnSrcViewUpdateListener {
    void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
}
