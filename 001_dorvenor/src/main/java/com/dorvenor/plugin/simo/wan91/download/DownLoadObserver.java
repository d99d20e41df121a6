/*
 * Keeps the Disposable handed over at subscription so a subclass can cancel the download, and
 * gives empty defaults so subclasses override only the callbacks they need.
 */
package com.dorvenor.plugin.simo.wan91.download;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Receives a download's progress (onNext), then its end (onComplete or onError).
 */
public abstract class DownLoadObserver implements Observer<DownloadTask> {
    protected Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(DownloadTask value) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
