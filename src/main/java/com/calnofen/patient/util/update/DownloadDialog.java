/*
 * Shows a non-cancelable progress dialog for a file download and keeps its text in step with the
 * bar. The constructor inflates the layout, shows the dialog at once, and builds a Handler whose
 * callback reads the bar's current progress and max, then rewrites the megabyte counter and the
 * bold percentage. Callers feed byte counts through setMax and setProgress, each of which posts an
 * empty message so the labels refresh on the handler's thread, and they finish with dismiss.
 */
package com.calnofen.patient.util.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calnofen.patient.R;

import java.text.NumberFormat;

public class DownloadDialog {
    private Activity activity;
    private Context mContext;

    private boolean mHasStarted;
    private ProgressBar mProgress;
    private TextView mProgressNumber;
    private String mProgressNumberFormat;
    private TextView mProgressPercent;
    private NumberFormat mProgressPercentFormat;
    private AlertDialog dialog = null;

    private Handler mViewUpdateHandler;
    private int mMax;
    private int mProgressVal;
    private CharSequence mMessage;
    private TextView mProgressMessage;

    /**
     * The context must be an Activity because it is cast for inflation. The formats are set first
     * so the handler's first refresh can use them, and init shows the dialog before the
     * constructor returns.
     */
    public DownloadDialog(Context context) {
        initFormats();
        this.mContext = context;
        activity = (Activity) mContext;
        init();
        mHasStarted = true;
    }

    protected void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View customView = layoutInflater.inflate(R.layout.dialog_download_progress, null);
        //进度条
        mProgress = customView.findViewById(R.id.progress);
        mProgressNumber = customView.findViewById(R.id.progress_number);
        mProgressPercent = customView.findViewById(R.id.progress_percent);
        mProgressMessage = customView.findViewById(R.id.progress_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.dialogLoadingStyle);
        builder.setView(customView);
        AlertDialog progressDialog = builder.create();
        dialog = progressDialog;
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The width is 90% of the display, so a 1080 px wide screen gives 972 px. The window only
        // exists once show has run.
        DisplayMetrics d = new DisplayMetrics();
        progressDialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        progressDialog.getWindow().setLayout((int) (d.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);

        // The Handler is built without a Looper argument, so it binds to the constructing thread's
        // looper. Messages carry no data and the callback always re-reads the bar, so several
        // queued updates just repeat the latest state.
        mViewUpdateHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                //进度条
                final int progress = mProgress.getProgress();
                final int max = mProgress.getMax();
                //进度条文件大小
                double mb = (double)progress / (double) 1048576;
                //总大小文件
                double mb1 = (double)max / (double) 1048576;

                //展示进度值
                if (mProgressNumberFormat != null) {
                    // Both values are bytes divided by 1048576 (1024 × 1024), so progress 5242880
                    // of 10485760 prints 5.00M/10.00M.
                    String format = mProgressNumberFormat;
                    mProgressNumber.setText(String.format(format, mb, mb1));
                }
                else {
                    mProgressNumber.setText("");
                }
                //展示百分比（加粗）
                if (mProgressPercentFormat != null) {
                    // The same example gives 0.5, shown as 50% because fraction digits are capped
                    // at zero.
                    String percent = mProgressPercentFormat.format((double) progress / (double) max);
                    SpannableString text = new SpannableString(percent);
                    text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mProgressPercent.setText(text);
                }
                else {
                    mProgressPercent.setText("");
                }
                return false;
            }
        });

        // This replays values stored by setters that ran before the views existed. While their
        // view is null, the setters only store into mMax, mMessage and mProgressVal.
        onProgressChanged();
        if (mMessage != null) {
            setMessage(mMessage);
        }
        if (mMax > 0) {
            setMax(mMax);
        }
        if (mProgressVal > 0) {
            setProgress(mProgressVal);
        }
    }

    private void initFormats()
    {
        // The first placeholder is the downloaded size and the second is the total, both in
        // megabytes with two decimals.
        mProgressNumberFormat = "%1.2fM/%2.2fM";
        mProgressPercentFormat = NumberFormat.getPercentInstance();
        mProgressPercentFormat.setMaximumFractionDigits(0);
    }
    private void onProgressChanged(){
        mViewUpdateHandler.sendEmptyMessage(0);
    }
    public int getMax() {
        if (mProgress != null) {
            return mProgress.getMax();
        }
        return mMax;
    }
    /**
     * Before the bar exists, the value is kept in mMax for init to apply. Afterwards it goes to
     * the bar and triggers a refresh.
     */
    public void setMax(int max) {
        if (mProgress != null) {
            mProgress.setMax(max);
            onProgressChanged();
        } else {
            mMax = max;
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (mProgress != null) {
            mProgress.setIndeterminate(indeterminate);
        }
    }
    /**
     * Unlike setMax, this checks mHasStarted, which the constructor sets only after init. Every
     * call on a constructed dialog therefore goes straight to the bar.
     */
    public void setProgress(int value) {
        if (mHasStarted) {
            mProgress.setProgress(value);
            onProgressChanged();
        } else {
            mProgressVal = value;
        }
    }

    private void setScreenBgLight(){
        WindowManager.LayoutParams lp =activity.getWindow().getAttributes();
        lp.alpha = 0;
        lp.dimAmount = 0;
        activity.getWindow().setAttributes(lp);
    }

    public void setMessage(CharSequence message) {
        if (mProgressMessage != null) {
            mProgressMessage.setText(message);
        } else {
            mMessage = message;
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }


    /**
     * This does nothing if no dialog was built, and isShowing likewise reports false in that case.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }



}
