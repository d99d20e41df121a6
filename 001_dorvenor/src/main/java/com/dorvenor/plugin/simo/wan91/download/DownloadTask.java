/*
 * Describes one download. The URL is fixed at construction. The directory and file name must be
 * set before DownloadManager.download opens the file. DownloadManager writes the percent progress
 * while it emits this same object to the observer.
 */
package com.dorvenor.plugin.simo.wan91.download;

/**
 * A file to download: its URL, where it goes, and the progress in percent.
 */
public class DownloadTask {
    private final String url;
    private String directory;
    private String filename;
    private float progress;

    public DownloadTask(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
