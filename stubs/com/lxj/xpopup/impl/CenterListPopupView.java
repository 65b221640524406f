// Stand-in for XPopup's CenterListPopupView (com.lxj.xpopup.impl), written from its callers.
package com.lxj.xpopup.impl;

import android.widget.LinearLayout;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

/** A title over a list of items; a tap on an item reports it. */
public class CenterListPopupView extends BasePopupView {

    public CenterListPopupView(XPopup.Builder options, CharSequence title, String[] data, OnSelectListener selectListener) {
        super(options);
        LinearLayout panel = panel();
        panel.addView(text(title, 18, true));
        for (int i = 0; i < data.length; i++) {
            final int position = i;
            panel.addView(button(data[i], v -> {
                if (selectListener != null) {
                    selectListener.onSelect(position, data[position]);
                }
                afterChoice();
            }));
        }
        setContent(panel);
    }
}
