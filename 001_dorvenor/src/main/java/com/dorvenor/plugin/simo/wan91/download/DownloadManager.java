/*
 * Streams a task's URL through the shared OkHttp client into directory/filename. After each chunk
 * it updates the task's progress and emits that same task object. The work runs on an RxJava io
 * thread, and every emission is posted through a main-thread Handler, so the observer's callbacks
 * run on the UI thread. A failed HTTP status or an I/O error ends the stream in onError.
 */
package com.dorvenor.plugin.simo.wan91.download;

import android.os.Handler;
import android.os.Looper;

import com.dorvenor.plugin.simo.custom.net.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a task's file on an io thread and reports its progress on the main thread.
 */
public class DownloadManager {
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void download(final DownloadTask task, DownLoadObserver observer) {
        final Handler main = new Handler(Looper.getMainLooper());
        Observable.<DownloadTask>create(emitter -> {
            Request request = new Request.Builder().url(task.getUrl()).build();
            try (Response response = OkHttpUtils.getClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // contentLength is -1 when the server sends no length; no progress is emitted then
                // until the final 100.
                long total = response.body().contentLength();
                File file = new File(task.getDirectory(), task.getFilename());
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            // Progress is a float percent, so 4096 of 8192 bytes gives 50.0.
                            task.setProgress(done * 100f / total);
                            emitter.onNext(task);
                        }
                    }
                }
            }
            // Set to 100 even when the length was unknown, so the observer always sees a finished
            // task before onComplete.
            task.setProgress(100);
            emitter.onNext(task);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(main::post))
                .subscribe(observer);
    }
}
