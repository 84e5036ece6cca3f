package com.lxj.xpopup.impl;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Stand-in for XPopup's ConfirmPopupView (com.lxj.xpopup, not served): a title, a message and
 * cancel and confirm buttons in a centred Dialog, in the layout given to bindLayout(). That layout
 * names them by the ids tv_title, tv_content, tv_cancel and tv_confirm; each is optional.
 */
public class ConfirmPopupView extends BasePopupView {
    private int layoutId;
    private CharSequence title, content, cancelText, confirmText;
    private boolean hideCancel;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;
    private Dialog dialog;

    public ConfirmPopupView(Context context) {
        super(context);
    }

    public ConfirmPopupView bindLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public void setTexts(CharSequence title, CharSequence content, CharSequence cancelText,
                         CharSequence confirmText, boolean hideCancel) {
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.hideCancel = hideCancel;
    }

    public void setListeners(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected int getImplLayoutId() {
        // Without bindLayout this stays 0 and inflating it in show() fails; the library falls back
        // to its built-in confirm layout.
        return layoutId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setText("tv_title", title);
        setText("tv_content", content);
        TextView cancel = setText("tv_cancel", cancelText);
        TextView confirm = setText("tv_confirm", confirmText);
        if (cancel != null) {
            cancel.setVisibility(hideCancel ? GONE : VISIBLE);
            cancel.setOnClickListener(v -> {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
            });
        }
        if (confirm != null) {
            confirm.setOnClickListener(v -> {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
            });
        }
    }

    /** Sets the text of the view of that id name, when the layout has it and the text is given. */
    private TextView setText(String idName, CharSequence text) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        TextView view = id == 0 ? null : findViewById(id);
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
        }
        return view;
    }

    @Override
    protected void attach() {
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        dialog.setContentView(this);
        dialog.setCanceledOnTouchOutside(builder.dismissOnTouchOutside);
        dialog.setOnDismissListener(d -> onDismissed());
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Here maxWidth becomes the window's exact width, while the library uses it only as an
        // upper bound on the popup's width.
        window.setLayout(builder.maxWidth > 0 ? builder.maxWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void detach() {
        dialog.dismiss();
    }

    @Override
    protected boolean isAttached() {
        return dialog != null && dialog.isShowing();
    }
}
