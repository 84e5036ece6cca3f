package com.lxj.xpopup;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

/**
 * Stand-in for XPopup (com.lxj.xpopup, not served): a builder of the settings a popup shows with,
 * handing out a confirm popup (a Dialog) or the caller's own popup view.
 */
public class XPopup {
    private XPopup() {
    }

    /**
     * Keeps only the settings the app sets; XPopup's own Builder has many more, such as the shadow
     * and the popup's position.
     */
    public static class Builder {
        final Context context;
        public boolean dismissOnTouchOutside = true;
        public boolean autoDismiss = true;
        public boolean autoOpenSoftInput;
        public int maxWidth;
        public View atView;
        public SimpleCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        /** Whether a tap on a popup's buttons also closes it. */
        public Builder autoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return this;
        }

        public Builder maxWidth(int width) {
            maxWidth = width;
            return this;
        }

        /** The view a popup drops down under. */
        public Builder atView(View view) {
            atView = view;
            return this;
        }

        public Builder autoOpenSoftInput(boolean open) {
            autoOpenSoftInput = open;
            return this;
        }

        public Builder setPopupCallback(SimpleCallback callback) {
            this.callback = callback;
            return this;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText,
                                          CharSequence confirmText, OnConfirmListener confirmListener,
                                          OnCancelListener cancelListener, boolean isHideCancel) {
            ConfirmPopupView popup = new ConfirmPopupView(context);
            popup.setTexts(title, content, cancelText, confirmText, isHideCancel);
            popup.setListeners(confirmListener, cancelListener);
            popup.builder = this;
            return popup;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
            return asConfirm(title, content, null, null, confirmListener, null, false);
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.builder = this;
            return popup;
        }
    }
}
