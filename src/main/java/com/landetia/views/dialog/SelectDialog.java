/*
 * Builds a modal pick list. The constructor inflates one TextView row for each list element, lets
 * SelectCallBack.convert fill the row, and wires a tap on it to dismiss the dialog and pass that
 * element and its index to onItemClick. No fields are kept: each row's click listener holds its
 * own element and position. An empty list gives a dialog with only its title.
 */
package com.landetia.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landetia.dutils.R;

import java.util.List;

/**
 * A dialog that lists items under a title; tapping one hands it to the callback and closes the
 * dialog. cancelable lets a tap outside (or back) close it without a choice.
 */
public class SelectDialog<T> extends Dialog {

    public SelectDialog(Activity activity, String title, boolean cancelable, List<T> list,
                        SelectCallBack<T> callBack) {
        super(activity);
        // This call must come before setContentView, because the platform refuses window features
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        ((TextView) findViewById(R.id.select_title_txt)).setText(title);
        LinearLayout items = findViewById(R.id.select_items);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            final T bean = list.get(i);
            // The row is inflated against items for its layout params but not attached, so the
            // addView below adds it once. The row layout's root must be a TextView for the cast to
            // succeed.
            TextView item = (TextView) inflater.inflate(R.layout.item_select_dialog, items, false);
            callBack.convert(item, bean, position);
            item.setOnClickListener(v -> {
                // The dialog is already dismissed by the time onItemClick runs.
                dismiss();
                callBack.onItemClick(bean, position);
            });
            items.addView(item);
        }
    }

    public interface SelectCallBack<T> {
        void convert(TextView textView, T bean, int position);

        void onItemClick(T bean, int position);
    }
}
