/*
 * Shows a placeholder over network-loaded content: a loading panel, an empty-data panel, one of
 * two error panels with a reload link, or nothing at all. setStatue is the one switch between
 * these states and records the value for getStatue, and init builds the children and starts the
 * view hidden. Tapping the reload link notifies a ReLoadDataListener and, unless setLoading(false)
 * was called, returns the view to the loading state, so callers report the outcome with another
 * setStatue call.
 */
package com.calnofen.patient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnofen.patient.R;

//基础网络信息加载提示界面
public class BaseNetView extends LinearLayout implements View.OnClickListener{

    // 状态： 加载 1未加载（隐藏） 2无数据 3无网络 4错误
    public static final int LOADING = 0, STOP_LOADING = 1; //展示开始加载  展示加载结束
    /**
     * GONE and STOP_LOADING both hide the whole view through setStatue, and so does any number not
     * listed here.
     */
    public static final int NO_DATA = 2, ERROR_NETWORK = 3, ERROR_DATA = 4, GONE = 5;

    private View mView;
    private RelativeLayout mLlLoading;
    private LinearLayout mNoDataLayout;
    private TextView reloadText;
    private TextView baseNetMsg;
    private ImageView loadImg;
    private ReLoadDataListener mListener;
    /**
     * When true, a reload tap switches to LOADING right after the listener runs.
     */
    private boolean showLoading = true;
    private int statue;

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so the one-second debounce is shared by every BaseNetView instance in the process.
     */
    private static long lastClickTime;

    public void setReLoadDataListener(ReLoadDataListener listener) {
        mListener = listener;
    }

    public BaseNetView(Context context) {
        super(context);
        init(context);
    }

    public BaseNetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseNetView(Context context, AttributeSet attrs, int defStyleAtt) {
        super(context, attrs, defStyleAtt);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout to this view, so mView is this view itself
        // and the lookups below search its children.
        mView = inflater.inflate(R.layout.loading_layout, this);
        // 加载
        mLlLoading = mView.findViewById(R.id.loading_layout);
        // 无数据
        mNoDataLayout = mView.findViewById(R.id.no_data_layout);
        // 重新加载
        reloadText = mView.findViewById(R.id.no_data_text);
        // The reload link starts hidden; only the two error states make it visible.
        reloadText.setVisibility(View.GONE);
        reloadText.setOnClickListener(this);
        //基础信息
        baseNetMsg = mView.findViewById(R.id.base_net_msg);
        loadImg = mView.findViewById(R.id.loading_img);
        setStatue(GONE);
    }

    public void setMsg(CharSequence msg) {
        baseNetMsg.setText(msg);
    }

    // 设置显示状态
    public void setStatue(int statue) {
        this.statue = statue;
        // Made visible up front so the visible states need no extra call; the hiding branches undo
        // it.
        setVisibility(View.VISIBLE);

        try {
            if (statue == LOADING) {
                mLlLoading.setVisibility(View.VISIBLE);
                mNoDataLayout.setVisibility(View.GONE);
                reloadText.setVisibility(View.GONE);
            } else if (statue == STOP_LOADING) {
                setVisibility(View.GONE);

            } else if (statue == NO_DATA) {
                mLlLoading.setVisibility(View.GONE);
                mNoDataLayout.setVisibility(View.VISIBLE);
                // Each non-loading state sets its own image and message, overwriting any text
                // given earlier through setMsg.
                loadImg.setImageResource(R.mipmap.img_common_nodata);
                reloadText.setVisibility(View.GONE);
                baseNetMsg.setText("暂无数据");
            } else if (statue == ERROR_NETWORK) {
                loadImg.setImageResource(R.drawable.img_common_nonet);
                mLlLoading.setVisibility(View.GONE);
                mNoDataLayout.setVisibility(View.VISIBLE);

                reloadText.setVisibility(View.VISIBLE);
                baseNetMsg.setText("网络请求失败，请检查您的网络设置");
            } else if (statue == ERROR_DATA) {
                mLlLoading.setVisibility(View.GONE);
                loadImg.setImageResource(R.drawable.img_common_server);
                mNoDataLayout.setVisibility(View.VISIBLE);
                reloadText.setVisibility(View.VISIBLE);
                baseNetMsg.setText("加载失败，请稍后再试（002）");
            } else {
                setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError error) {

        }
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Taps less than MIN_CLICK_DELAY_TIME ms apart are dropped: with the last accepted tap at
        // 5000 ms, a tap at 5800 is ignored and one at 6000 goes through.
        if ((currentTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
            return;
        }

        lastClickTime = currentTime;
        if (v.getId() == R.id.no_data_text) {
            // With no listener set, the tap still counts for the debounce but nothing else
            // happens.
            if (mListener != null) {
                mListener.reLoadData();
                if (showLoading) {
                    // The listener runs first, so a state it sets synchronously is replaced by the
                    // loading panel here.
                    setStatue(LOADING);
                }
            }
        }
    }

    public int getStatue() { return statue; }
    public void setLoading(Boolean isLoading) {
        this.showLoading = isLoading;
    }


    public interface ReLoadDataListener {
        void reLoadData();
    }
}
