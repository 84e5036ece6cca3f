/*
 * Drives an in-app update: a confirmation popup, a storage permission request, a download of the
 * package file with a progress dialog, then a hand-off to the system installer. update(type, url,
 * versionCode) shows the prompt, and its confirm action leads to requestPermission, which calls
 * downLoadAPK once write access is granted. The download callbacks update a DownloadDialog and
 * finally start the install intent. The other update overload only shows a yes/no dialog and
 * reports the choice through UpdateCallBack. The context is cast to Activity for permission
 * requests, so it must be one.
 */
package com.calnofen.patient.util.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.landetia.utils.DisplayUtil;
import com.landetia.utils.LogUtil;
import com.landetia.utils.ToastUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.calnofen.patient.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.util.List;

public class UpdateAPK {
    private Context context;
    /**
     * This authority is passed to FileProvider on Android 7.0 and later, and the two-argument
     * constructor replaces it.
     */
    private String provider = "com.calnofen.patient.fileProvider";


    public UpdateAPK(Context context) {
        this.context = context;
    }

    public UpdateAPK(Context context, String authority) {
        this.context = context;
        this.provider = authority;
    }

    /**
     * type and versionCode are unboxed, so null for either throws. A versionCode above 10 picks
     * the update text and arms the confirm action. Otherwise the popup only says the app is
     * current, and confirming does nothing.
     */
    public void update(Integer type, String downloadUrl, Integer versionCode) {
        String message = versionCode > 10 ? "检测到更新版本，是否更新？" : "您当前已是最新版哦";

        XPopup.Builder builder = new XPopup.Builder(context);
        builder.dismissOnTouchOutside(false);
        builder.autoDismiss(true);
        builder.maxWidth((int) (DisplayUtil.getScreenWidth() * 0.7));
        // Type 0 gets cancel and confirm buttons with a null cancel listener on
        // layout_confirm_popup. Any other type uses the overload without button labels and
        // layout_confirm_popup_ness.
        if (type == 0) {
            builder.asConfirm("温馨提示", message, "取消", "确定",
                    new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (versionCode > 10) {
                                requestPermission(downloadUrl);
                            }
                        }
                    }, null, false)
                    .bindLayout(R.layout.layout_confirm_popup)
                    .show();
        }else {
            builder.asConfirm("温馨提示", message, new OnConfirmListener(){
                @Override
                public void onConfirm() {
                    if (versionCode > 10) {
                        requestPermission(downloadUrl);
                    }                }
            }).bindLayout(R.layout.layout_confirm_popup_ness).show();
        }


    }

    /**
     * The dialog is non-cancelable, so the user must pick a button. The positive button calls
     * successBack and the negative one calls failBack, leaving the follow-up to the caller.
     */
    public void update(String message, UpdateCallBack callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("版本更新");
        builder.setIcon(R.mipmap.icon_logo);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.successBack();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.failBack();
            }
        });
        builder.create().show();
    }


    private void requestPermission(String downloadUrl) {
        // If the permission is already held, the download starts directly. Otherwise the result of
        // the request decides the next step.
        if (XXPermissions.hasPermission(context, Permission.WRITE_EXTERNAL_STORAGE)) {
            downLoadAPK(downloadUrl);
        } else {
            XXPermissions.with((Activity) context)
                    .permission(Permission.WRITE_EXTERNAL_STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            if (all) {
                                if (downloadUrl != null) {
                                    downLoadAPK(downloadUrl);
                                }

                            } else {
                                // A partial grant asks again, so the prompt repeats until
                                // everything is granted or the denial becomes permanent.
                                requestPermission(downloadUrl);
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            //被永久拒绝授权，请手动授予权限
                            if (never) {
                                // A permanent denial stops the loop and offers the app's
                                // permission settings instead. Cancelling leaves the update
                                // undone.
                                new XPopup.Builder(context).
                                        asConfirm("提示", "请打开存储权限", "取消", "确定",
                                                new OnConfirmListener() {
                                                    @Override
                                                    public void onConfirm() {
                                                        XXPermissions.startPermissionActivity(context);
                                                    }
                                                }, null, false).show();

                            } else {
                                requestPermission(downloadUrl);
                            }
                        }
                    });
        }
    }

    private void downLoadAPK(String downloadUrl) {
        // Constructing the dialog shows it immediately, before the request is sent.
        final DownloadDialog progressDialog = new DownloadDialog(context);
        EasyHttp.downLoad(downloadUrl)
                .savePath(Environment.getExternalStorageDirectory() + "/com.calnofen.patient/")
                .saveName("hyyspatient.apk")
                .execute(new DownloadProgressCallBack<String>() {

                    @Override
                    public void onStart() {
                        progressDialog.setProgress(0);
                        progressDialog.setMessage("正在下载...");
                    }


                    @Override
                    public void update(long bytesRead, long contentLength, boolean done) {

                        // The bar works in raw bytes: on every callback, max is reset to the
                        // content length and progress to the bytes read. The dialog then converts
                        // both to megabytes.
                        int progress = (int) bytesRead;
                        int total = (int) contentLength;
                        LogUtil.i("setDownLoadOnSuccess:正在下载bytesRead..." + bytesRead);
                        LogUtil.i("setDownLoadOnSuccess:正在下载contentLength..." + contentLength);
                        progressDialog.setMax(total);
                        progressDialog.setProgress(progress);
                    }

                    @Override
                    public void onComplete(String path) {
                        // The dialog is closed on both the completion path and the error path.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        LogUtil.i("setDownLoadOnSuccess:" + path);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri apkUri;
                        // From Android 7.0, a content URI from FileProvider replaces the file URI,
                        // and the read grant lets the installer open it. Older versions use
                        // Uri.fromFile.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            apkUri = FileProvider.getUriForFile(context, provider, new File(path));//在AndroidManifest中的android:authorities应该和这里一致
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            LogUtil.i("setDownLoadOnSuccess:下载成功...大于7.0版本....");
                            //8.0请求安装未知应用
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // When installs from unknown sources are not allowed, the settings
                                // screen is started, and the install intent below is still started
                                // right after it.
                                boolean b = context.getPackageManager().canRequestPackageInstalls();
                                if (!b) {
                                    //没有安装未知应用权限
                                    startInstallPermissionSettingActivity();
                                }
                            }
                        } else {
                            apkUri = Uri.fromFile(new File(path));
                            LogUtil.i("setDownLoadOnSuccess:下载成功...小于7.0版本....");
                        }
                        // The package-archive MIME type routes the intent to the installer.
                        // FLAG_ACTIVITY_NEW_TASK allows starting it from a context that is not an
                        // Activity.
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onError(ApiException e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Errors only show a toast and log the cause. Nothing retries the
                        // download.
                        ToastUtil.showShort("更新失败，请稍后重试");
                        LogUtil.i("setDownLoadOnError:" + e.getCause() + "  " + e.getMessage());
                    }
                });


    }

    //跳转到未知应用权限设置界面
    private void startInstallPermissionSettingActivity() {
        // The package: URI points the settings screen at this app's own entry.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


}
