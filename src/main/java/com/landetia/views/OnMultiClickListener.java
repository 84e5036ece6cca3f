/*
 * Subclasses implement onMultiClick, which onClick calls only when at least 1000 ms have passed
 * since the last accepted click.
 */
package com.landetia.views;

import android.view.View;

/**
 * A click listener that drops a click coming within a second of the last one (double taps).
 */
public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Shared by every such listener, like the screens' own guard.
     */
    private static long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // This static is separate from BaseActivity's, so a listener click and a screen click
        // don't block each other.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }
}
