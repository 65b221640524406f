// Stand-in for XPopup's OnConfirmListener (com.lxj.xpopup), written from its callers.
package com.lxj.xpopup.interfaces;

/** Called when the confirm button of a ConfirmPopupView is tapped. */
public interface OnConfirmListener {
    void onConfirm();
}
