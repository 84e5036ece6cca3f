package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's OnConfirmListener (com.lxj.xpopup, not served): the confirm button's tap. */
public interface OnConfirmListener {
    void onConfirm();
}
