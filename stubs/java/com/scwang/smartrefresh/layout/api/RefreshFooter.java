package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** Stand-in for SmartRefreshLayout 1.x: the view shown below the content while loading more. */
public interface RefreshFooter {
    View getView();
}
