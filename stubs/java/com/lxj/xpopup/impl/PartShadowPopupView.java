package com.lxj.xpopup.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lxj.xpopup.core.BasePopupView;

/**
 * Stand-in for XPopup's PartShadowPopupView (com.lxj.xpopup, not served): a popup that drops down
 * under the builder's atView, across the screen's width, in a PopupWindow whose rest, down to the
 * screen's bottom, is a shadow; a tap on the shadow closes it (unless dismissOnTouchOutside is off).
 */
public abstract class PartShadowPopupView extends BasePopupView {
    private PopupWindow window;

    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected void attach() {
        if (window == null) {
            LinearLayout root = new LinearLayout(getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(this, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View shadow = new View(getContext());
            shadow.setBackgroundColor(0x80000000);
            shadow.setOnClickListener(v -> {
                if (builder.dismissOnTouchOutside) {
                    dismiss();
                }
            });
            root.addView(shadow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            window = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setOutsideTouchable(builder.dismissOnTouchOutside);
            window.setOnDismissListener(this::onDismissed);
        }
        View anchor = builder.atView;
        // With no atView this stub drops the popup from the top of the activity's window; the
        // library instead throws, requiring atView before show().
        if (anchor == null) {
            window.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.TOP, 0, 0);
            return;
        }
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int below = anchor.getRootView().getHeight() - location[1] - anchor.getHeight();
        window.setHeight(below > 0 ? below : ViewGroup.LayoutParams.MATCH_PARENT);
        window.showAsDropDown(anchor);
    }

    @Override
    protected void detach() {
        window.dismiss();
    }

    @Override
    protected boolean isAttached() {
        return window != null && window.isShowing();
    }
}
