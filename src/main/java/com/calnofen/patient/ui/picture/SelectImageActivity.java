/*
 * Opens the picture picker as soon as the screen is created, then uploads the first picked image
 * and passes the picks and the server's returned URL to the callback in the options given to
 * show(). The options reach the new instance through a static field that show() sets before the
 * launch and onDestroy clears, so a launch without show() finishes at once. Every picker or upload
 * outcome ends with finish(). The callback runs after the upload succeeds or fails, but not when
 * picking is cancelled or returns nothing.
 */
package com.calnofen.patient.ui.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.landetia.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnofen.patient.R;
import com.calnofen.patient.logic.network.AsyncEasyHttp;
import com.calnofen.patient.model.PageBaseModel;
import com.calnofen.patient.util.picture.MediaUtil;
import com.calnofen.patient.util.picture.MultiPictureSelectorKt;
import com.calnofen.patient.util.picture.SelectOptions;
import com.calnofen.patient.widget.LoadingDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhouyou.http.body.UIProgressResponseCallBack;
import com.zhouyou.http.model.HttpParams;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 仅选择照片
 */
public class SelectImageActivity extends Activity {
    /**
     * Static so show() can hand the options to the instance Android creates; null means the screen
     * was not opened through show().
     */
    private static SelectOptions mOption;

    /**
     * Items returned by the picker; cleared before each fill and emptied again before a failed
     * upload is reported.
     */
    private List<LocalMedia> selectList = new ArrayList();

    /**
     * URLs returned by the upload; a successful request adds exactly one entry, since one file is
     * sent.
     */
    private List<String> imgUrl = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        initData();
    }

    public static void show(Context context, SelectOptions option) {
        // Must be stored before startActivity, because onCreate reads it through initData.
        mOption = option;
        context.startActivity(new Intent(context, SelectImageActivity.class));
    }

    protected void initData() {
        if (mOption == null) {
            finish();
            return;
        }
        // Passes the images already selected in the options to the album helper; the handler below
        // expects the result under PictureConfig.CHOOSE_REQUEST.
        MultiPictureSelectorKt.showAlbum(this, 1, mOption.getSelectedImages());
    }

    @Override
    protected void onDestroy() {
        // Clearing the static options means a later launch without show() finishes instead of
        // reusing an old callback.
        mOption = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's request code is handled. Any non-OK result for it closes the screen without
        // calling the callback.
        if (Activity.RESULT_OK == resultCode && PictureConfig.CHOOSE_REQUEST == requestCode) {
            selectList.clear();
            selectList.addAll(PictureSelector.obtainMultipleResult(data));
            // An OK result with no items finishes without calling the callback.
            if (selectList.size() > 0) {
                uploadImgs();
            } else {
                imgUrl.clear();
                finish();
            }
        } else if (PictureConfig.CHOOSE_REQUEST == requestCode) {
            finish();
        }
    }

    /**
     * 上传图片
     */
    private void uploadImgs() {

        UIProgressResponseCallBack progressCallBack = new UIProgressResponseCallBack() {
            @Override
            public void onUIResponseProgress(long bytesRead, long contentLength, boolean done) {

            }
        };
        HttpParams params = new HttpParams();
        List<File> fileLists = new ArrayList<>();
        for (LocalMedia target : selectList) {
            String path;
            // Prefers the compressed file; without one, the media path is resolved to a filesystem
            // path through MediaUtil.
            if (TextUtils.isEmpty(target.getCompressPath())) {
                MediaUtil util = new MediaUtil();
                path = util.getRealPathFromURI(target.getPath(), this);
            } else {
                path = target.getCompressPath();
            }
            File file = new File(path);
            fileLists.add(file);
        }
        // Only the first file is attached, under the form field "file"; the list cannot be empty
        // here because uploadImgs runs only when selectList has items.
        params.put("file", fileLists.get(0), fileLists.get(0).getName(), progressCallBack);
        // Emptied before the request, so the failure branches report no URLs.
        imgUrl.clear();
        AsyncEasyHttp.create(this)
                .post("questionnaires/record/upload")
                .loading(new LoadingDialog(this))
                .params(params)
                .execute(new AsyncEasyHttp.EasyHttpCallBack() {
                    @Override
                    public void success(String response) {
                        // The body is parsed as a page model whose data is a single string, which
                        // is added as the uploaded image's URL.
                        Type listType = new TypeToken<PageBaseModel<String>>() {
                        }.getType();
                        PageBaseModel<String> imgs = new Gson().fromJson(response, listType);
                        imgUrl.add(imgs.getData());
                        // Reports the full pick list together with the single returned URL.
                        mOption.getCallback().doSelected(selectList, imgUrl);
                        finish();
                    }

                    @Override
                    public void noDataSuccess(String msg) {
                        ToastUtil.showShort("图片选择失败，请稍后重试");
                        // An empty pick list tells the callback that nothing was selected; imgUrl
                        // is already empty from before the request.
                        selectList.clear();
                        mOption.getCallback().doSelected(selectList, imgUrl);
                        finish();
                    }

                    @Override
                    public void fail(Exception e) {
                        selectList.clear();
                        mOption.getCallback().doSelected(selectList, imgUrl);
                        ToastUtil.showShort("图片选择失败，请稍后重试");
                        finish();
                    }

                    @Override
                    public void loginCallBack() {

                    }
                });
    }
}
