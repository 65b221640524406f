// Stand-in for XPopup's PopupAnimation (com.lxj.xpopup), written from its callers.
package com.lxj.xpopup.enums;

/** How a popup's window comes and goes. */
public enum PopupAnimation {
    ScaleAlphaFromCenter
}
