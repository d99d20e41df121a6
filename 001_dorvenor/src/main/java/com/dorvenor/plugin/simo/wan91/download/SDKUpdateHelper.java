/*
 * Drives the SDK update flow. checkSDKVersion decides whether an update is needed, downLoad opens
 * SDKUpdateDialog, and the dialog calls excDownload, which passes the task to the DownloadManager
 * singleton. When the download completes, the dialog calls installApk to start the system
 * installer on the saved file.
 */
package com.dorvenor.plugin.simo.wan91.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dorvenor.plugin.simo.easypermissions.v4.content.FileProvider;
import com.dorvenor.plugin.simo.wan91.data.SDKUpdate;
import com.dorvenor.plugin.simo.wan91.lib.utils.ToastUtil;

import java.io.File;

public class SDKUpdateHelper {

    /**
     * 检查sdk版本是否需要更新
     *
     * @param sdkUpdate     网络更新数据
     * @param localVersion  本地sdk版本
     * @return true需要更新
     */
    public static boolean checkSDKVersion(SDKUpdate sdkUpdate, int localVersion) {
        // A local version of 0 never triggers an update. With local 3 and remote 5 the result is
        // true; with equal versions or a null sdkUpdate it is false.
        if (localVersion == 0) {
            return false;
        }
        return sdkUpdate != null && sdkUpdate.getSdk_version() > localVersion;
    }

    /**
     * 下载sdk
     *
     * @param activity  上下文
     * @param sdkUpdate 网络下载信息
     */
    public static void downLoad(Activity activity, SDKUpdate sdkUpdate) {
        // sdkUpdate is dereferenced here, so it must be non-null.
        SDKUpdateDialog.makeDialog(activity, sdkUpdate.getFile_url(), sdkUpdate.getRemark(), sdkUpdate.getSdk_version()).show();
    }

    /**
     * 执行下载方法
     *
     * @param activity       上下文
     * @param downloadTask   下载任务信息
     * @param downLoadObserver 下载观察者
     */
    public static void excDownload(Activity activity, final DownloadTask downloadTask, DownLoadObserver downLoadObserver) {
        //开始下载
        DownloadManager.getInstance().download(downloadTask, downLoadObserver);
    }

    /**
     * 安装apk
     *
     * @param filePath 文件的全路径
     */
    public static void installApk(Context context, String filePath) {
        File apkFile = new File(filePath);
        if (!apkFile.exists()) {
            ToastUtil.makeText(context, "apk文件不存在");
            return;
        }
        // 通过Intent安装APK文件
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            //7.0 应用间共享文件在7.0以后得用内容权限提供者
            uri = FileProvider.getUriForFile(context, context.getPackageName()+".jyFileProvider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }

        Intent install = new Intent();
        // NEW_TASK is needed because the context may not be an Activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.addCategory(Intent.CATEGORY_DEFAULT);
        install.setAction(Intent.ACTION_VIEW);
        //7.0添加读取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Build.VERSION_CODES.N is 24, the same threshold as above. The grant lets the
            // installer read the content URI.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(install);
    }
}
