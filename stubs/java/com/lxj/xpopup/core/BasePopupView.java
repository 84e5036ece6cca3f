package com.lxj.xpopup.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lxj.xpopup.XPopup;

/**
 * Stand-in for XPopup's BasePopupView (com.lxj.xpopup, not served): a popup whose content is the
 * layout of getImplLayoutId(), inflated into this view on the first show(), when onCreate() runs.
 * Subclasses put it on the screen (a Dialog or a PopupWindow).
 */
public abstract class BasePopupView extends FrameLayout {
    /** The settings it was built with; set by XPopup.Builder. */
    public XPopup.Builder builder;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    /** Puts the popup (this view, with its content) on the screen. */
    protected abstract void attach();

    /** Takes it off the screen; calls onDismissed() once it is gone. */
    protected abstract void detach();

    protected abstract boolean isAttached();

    public void show() {
        if (builder == null) {
            builder = new XPopup.Builder(getContext());
        }
        if (!created) {
            created = true;
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            onCreate();
        }
        if (isAttached()) {
            return;
        }
        attach();
        if (builder.autoOpenSoftInput) {
            EditText input = firstInput(this);
            if (input != null && input.requestFocus()) {
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        if (builder.callback != null) {
            builder.callback.onShow();
        }
    }

    public void dismiss() {
        if (isAttached()) {
            detach();
        }
    }

    protected void onDismissed() {
        if (builder != null && builder.callback != null) {
            builder.callback.onDismiss();
        }
    }

    private static EditText firstInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText input = firstInput(group.getChildAt(i));
                if (input != null) {
                    return input;
                }
            }
        }
        return null;
    }
}
