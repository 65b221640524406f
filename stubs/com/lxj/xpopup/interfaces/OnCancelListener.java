// Stand-in for XPopup's OnCancelListener (com.lxj.xpopup), written from its callers.
package com.lxj.xpopup.interfaces;

/** Called when the cancel button of a ConfirmPopupView is tapped. */
public interface OnCancelListener {
    void onCancel();
}
