package com.ym.jitv.Common.util.download;

/**
 * 下载进度回调
 */
public interface DownloadListener {

    /**
     * @param downloadedSize 已下载的字节数（含以前下载的部分）
     */
    void onDownloadSize(long downloadedSize);
}
