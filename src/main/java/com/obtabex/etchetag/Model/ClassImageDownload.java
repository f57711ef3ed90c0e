package com.obtabex.etchetag.Model;

/**
 * One row of the image_download table: the download id handed out for a file name, and how many
 * times its download was retried.
 */
public class ClassImageDownload {

    private long id;
    private long downloadId;
    private String filename;
    private int retry;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }
}
