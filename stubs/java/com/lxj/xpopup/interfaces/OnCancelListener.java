package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's OnCancelListener (com.lxj.xpopup, not served): the cancel button's tap. */
public interface OnCancelListener {
    void onCancel();
}
