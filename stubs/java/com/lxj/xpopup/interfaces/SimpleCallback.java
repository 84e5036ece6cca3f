package com.lxj.xpopup.interfaces;

/** Stand-in for XPopup's SimpleCallback (com.lxj.xpopup, not served): told when a popup shows and goes. */
public class SimpleCallback {
    public void onShow() {
    }

    public void onDismiss() {
    }
}
