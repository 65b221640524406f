// Stand-in for XPopup's XPopupImageLoader (com.lxj.xpopup), written from its callers.
package com.lxj.xpopup.interfaces;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

/** Loads the viewer's pictures and answers its save action. */
public interface XPopupImageLoader {
    void loadImage(int position, Object uri, ImageView imageView);

    File getImageFile(Context context, Object uri);
}
