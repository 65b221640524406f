// Stand-in for XPopup's OnSelectListener (com.lxj.xpopup), written from its callers.
package com.lxj.xpopup.interfaces;

/** Called with the index and text of the item tapped in a list popup. */
public interface OnSelectListener {
    void onSelect(int position, String text);
}
