/*
 * Shows an SDK update prompt and, once the user confirms, downloads the new APK and hands it to
 * the installer. Confirming first checks storage permission, then swaps the button row for the
 * progress row and builds a DownloadTask that SDKUpdateHelper.excDownload runs with an observer.
 * The observer updates the progress bar, shows the button row again on error, and on completion
 * records the version and calls SDKUpdateHelper.installApk. Cancelling finishes the activity and
 * exits the process. The context passed in must be an Activity.
 */
package com.dorvenor.plugin.simo.wan91.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvenor.plugin.R;
import com.dorvenor.plugin.simo.easypermissions.PermissionsManager;
import com.dorvenor.plugin.simo.easypermissions.annotation.NonNull;
import com.dorvenor.plugin.simo.wan91.lib.listener.OnMultiClickListener;
import com.dorvenor.plugin.simo.wan91.lib.utils.FileUtils;
import com.dorvenor.plugin.simo.wan91.lib.utils.JYGameConfig;
import com.dorvenor.plugin.simo.wan91.lib.utils.Log91;
import com.dorvenor.plugin.simo.wan91.lib.utils.SharedPreferencesUtils;
import com.dorvenor.plugin.simo.windows.BaseDialog;

import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;

public class SDKUpdateDialog extends BaseDialog {
    /**
     * The constructor casts the given context to Activity, so any other kind of context throws
     * ClassCastException.
     */
    private Activity activity;
    private String url;
    private String tips;
    String fileName;
    private int sdk_version;
    private View jy_ll_update_btn;
    private View jy_ll_update_progress;
    private ProgressBar progressBar;
    private TextView jy_tv_update_progress;
    private TextView jy_update_tips;
    private TextView iy_tv_re_download;

    public SDKUpdateDialog(@NonNull Context context, String url, String tips, int sdk_version) {
        super(context);
        activity = (Activity) context;
        this.url = url;
        this.tips = tips;
        this.sdk_version = sdk_version;
        // For example, an appId of 1001 and version 5 give the file name 1001_5.apk.
        fileName = JYGameConfig.appId + "_" + sdk_version + ".apk";
    }

    @Override
    public int getLayout() {
        return R.layout.jy_dialog_sdk_update;
    }

    @Override
    public void initView(View baseView) {
        jy_ll_update_btn = baseView.findViewById(R.id.jy_ll_update_btn);
        jy_ll_update_progress = baseView.findViewById(R.id.jy_ll_update_progress);
        baseView.findViewById(R.id.jy_btn_update_ok).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                //更新前检查读写权限
                if (!PermissionsManager.hasPermissionsSTORAGE(activity)) {
                    PermissionsManager.requestWriteExternalStoragePer(activity);
                    return;
                }
                //显示进度条，隐藏按钮
                jy_ll_update_btn.setVisibility(View.GONE);
                jy_ll_update_progress.setVisibility(View.VISIBLE);
                // An empty or null url gives no task, so the views are swapped but no download
                // starts.
                final DownloadTask downloadTask = createDownloadTask(url);
                if (downloadTask != null) {
                    SDKUpdateHelper.excDownload(activity, downloadTask, new DownLoadObserver() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            Log91.e("下载失败");
                            iy_tv_re_download.setText("下载失败，点击重试");
                            // Showing the button row again lets the user retry: tapping OK runs
                            // this whole click handler again with a new task.
                            jy_ll_update_btn.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            Log91.e("下载成功");
                            iy_tv_re_download.setText("下载成功");
                            //记录上一次更新sdk版本
                            SharedPreferencesUtils.getInstance().setLastUpdate(mContext, sdk_version);
                            //安装
                            SDKUpdateHelper.installApk(mContext, downloadTask.getDirectory() + File.separator + downloadTask.getFilename());
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                        }

                        @Override
                        public void onNext(DownloadTask value) {
                            super.onNext(value);
                            // The int cast drops any fraction, so a fractional progress such as
                            // 42.7 shows as 42%.
                            int curPro = (int) value.getProgress();
                            progressBar.setProgress(curPro);
                            jy_tv_update_progress.setText(curPro + "%");
                        }
                    });
                }
            }
        });
        baseView.findViewById(R.id.jy_btn_update_cancel).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                ((Activity) mContext).finish();
                System.exit(0);
            }
        });

        // These views are looked up after the listeners above are attached. The listeners only
        // read them when clicked, which happens after initView has returned.
        progressBar = baseView.findViewById(R.id.jy_update_progress);
        jy_tv_update_progress = baseView.findViewById(R.id.jy_tv_update_progress);
        jy_update_tips = baseView.findViewById(R.id.jy_tv_update_tips);
        iy_tv_re_download = baseView.findViewById(R.id.iy_tv_re_download);
        //弹出对话框时显示更新提示
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                jy_update_tips.setText(tips);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 创建下载任务信息
     */
    private DownloadTask createDownloadTask(String url) {
        // TextUtils.isEmpty is true for both null and "", so both return null here.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        DownloadTask downloadTask = new DownloadTask(url);
        downloadTask.setDirectory(FileUtils.getSDPath());
        downloadTask.setFilename(fileName);
        return downloadTask;
    }

    /**
     * @param context     上下文
     * @param url         下载地址
     * @param tips        更新提示
     * @param sdk_version 更新版本号
     */
    public static SDKUpdateDialog makeDialog(@NonNull Context context, String url, String tips, int sdk_version) {
        // This only builds the dialog, so the caller still has to call show().
        SDKUpdateDialog optionDialog = new SDKUpdateDialog(context, url, tips, sdk_version);
        return optionDialog;
    }
}
