/*
 * Splits one remote file into threadCount byte ranges and fetches each range with its own
 * BlockThread. Each thread writes into the preallocated save file at its range's offset and adds
 * the bytes it wrote to its slot of the shared downloaded array. The constructor must run first:
 * it asks the server for the size, sizes the blocks, restores saved progress and sets the file
 * length. download() starts threads only for unfinished blocks and, every REPORT_INTERVAL ms,
 * persists the per-block counts and reports the total until all threads end. shutdown() sets a
 * volatile flag that both the threads and download() read.
 */
package com.ym.jitv.Common.util.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * 多线程断点下载：文件按线程数分成几段，每段一个线程用Range请求下载并写到文件里自己的位置。
 * 各段已下载的字节数存在SharedPreferences里，下载中断后再调用download()（或下次新建同一地址、
 * 同一文件的DownloadService）会从断点继续。
 */
public class DownloadService {

    private static final String TAG = "DownloadService";
    private static final String PREFS_NAME = "download_progress";
    /**
     * Used for both the connect and the read timeout, in milliseconds; a stalled block ends its
     * thread with an IOException.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static final int BUFFER_SIZE = 8 * 1024;
    /**
     * download()每隔这么久报告一次进度
     */
    private static final long REPORT_INTERVAL = 900;

    /**
     * 文件总大小（字节），构造时从服务器得到
     */
    public int fileSize;

    private final String downloadUrl;
    private final File saveFile;
    private final Context context;
    private final int threadCount;
    /**
     * Bytes per block, rounded up so that threadCount blocks cover the whole file; the last block
     * may be shorter or even empty.
     */
    private final int blockSize;
    /**
     * 每段已下载的字节数
     */
    private final AtomicLongArray downloaded;
    /**
     * volatile so that BlockThreads see a shutdown() made from another thread on their next pass
     * through the read loop.
     */
    private volatile boolean shutdown = false;

    /**
     * 向服务器询问文件大小，并准备好保存的文件；读不到大小或服务器出错时抛出IOException。
     *
     * @param threadNum 下载线程数
     */
    public DownloadService(String downloadUrl, File saveFile, int threadNum, Context context) throws IOException {
        this.downloadUrl = downloadUrl;
        this.saveFile = saveFile;
        this.context = context.getApplicationContext();
        // At least one thread, so the block arithmetic never divides by zero.
        this.threadCount = Math.max(1, threadNum);

        // Start 0 and end -1 make open() send no Range header, so the reply's Content-Length is
        // the size of the whole file.
        HttpURLConnection conn = open(0, -1);
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("server returned " + code + " for " + downloadUrl);
            }
            // getContentLength() gives -1 when the header is missing or its value does not fit an
            // int, and the check below rejects that.
            fileSize = conn.getContentLength();
        } finally {
            conn.disconnect();
        }
        if (fileSize <= 0) {
            throw new IOException("unknown file size of " + downloadUrl);
        }

        // Ceiling division: fileSize 10 with 3 threads gives 4, so the blocks are bytes 0-3, 4-7
        // and 8-9.
        blockSize = (fileSize + threadCount - 1) / threadCount;
        // All counts start at zero; loadProgress may replace them.
        downloaded = new AtomicLongArray(threadCount);

        File dir = saveFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // 文件还在且大小对得上，才能接着以前的进度下载
        if (saveFile.exists() && saveFile.length() == fileSize) {
            // This must come after blockSize is set, because loadProgress clamps each count with
            // blockStart and blockEnd. When the file is missing or its length differs, the counts
            // stay zero and every block starts over.
            loadProgress();
        }
        RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
        try {
            // Giving the file its full length up front lets each thread seek to its own offset and
            // write in any order.
            file.setLength(fileSize);
        } finally {
            file.close();
        }
        Log.i(TAG, "fileSize=" + fileSize + " already downloaded=" + downloadedSize());
    }

    /**
     * 下载还没下完的各段，直到各线程结束（下完、出错或shutdown），期间定时把已下载的总字节数
     * 报告给listener。
     *
     * @return 已下载的字节数，等于fileSize时文件完整
     */
    public int download(DownloadListener listener) throws InterruptedException {
        Thread[] threads = new Thread[threadCount];
        boolean running = false;
        for (int i = 0; i < threadCount && !shutdown; i++) {
            // A block is unfinished while its next byte to fetch (start plus downloaded) is still
            // within its end. A block past the file's end has a start greater than its end, so it
            // gets no thread.
            if (blockStart(i) + downloaded.get(i) <= blockEnd(i)) {
                threads[i] = new BlockThread(i);
                threads[i].start();
                running = true;
            }
        }

        // Polls instead of joining so progress is saved and reported while threads run. One more
        // save and report follows the pass that finds no live thread, so the final counts are
        // kept.
        while (running) {
            Thread.sleep(REPORT_INTERVAL);
            running = false;
            for (Thread thread : threads) {
                if (thread != null && thread.isAlive()) {
                    running = true;
                }
            }
            saveProgress();
            if (listener != null) {
                listener.onDownloadSize(downloadedSize());
            }
        }

        int size = downloadedSize();
        // Progress is removed only when every byte is in; an incomplete or stopped download keeps
        // it for the next call or instance.
        if (size >= fileSize) {
            clearProgress();
        }
        return size;
    }

    /**
     * 停止下载线程；之后download()不再下载
     */
    public void shutdown() {
        shutdown = true;
    }

    private int downloadedSize() {
        long size = 0;
        for (int i = 0; i < threadCount; i++) {
            size += downloaded.get(i);
        }
        // The total is cast to int, matching fileSize, which is itself an int.
        return (int) size;
    }

    private long blockStart(int block) {
        return (long) block * blockSize;
    }

    /**
     * 该段最后一个字节的位置
     */
    private long blockEnd(int block) {
        // Example with fileSize 10 and 4 threads (blockSize 3): block 3 ends at min(12, 10) - 1 =
        // 9, and block 2 ends at 8.
        return Math.min((long) (block + 1) * blockSize, fileSize) - 1;
    }

    /**
     * @param end 最后一个字节的位置，-1表示到文件末尾
     */
    private HttpURLConnection open(long start, long end) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("GET");
        // Asks for the raw body so that Content-Length and byte offsets refer to the file itself,
        // not to a compressed form.
        conn.setRequestProperty("Accept-Encoding", "identity");
        // The first request (start 0, no end) is sent without Range. Every block request has an
        // end, so it gets bytes=start-end, for example bytes=4-7.
        if (start > 0 || end >= 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : ""));
        }
        return conn;
    }

    private final class BlockThread extends Thread {

        private final int block;

        BlockThread(int block) {
            this.block = block;
        }

        @Override
        public void run() {
            // Resumes after the bytes this block already holds; block 1 of size 4 with 2 bytes
            // done starts at byte 6.
            long start = blockStart(block) + downloaded.get(block);
            long end = blockEnd(block);
            HttpURLConnection conn = null;
            RandomAccessFile file = null;
            try {
                conn = open(start, end);
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("server returned " + code);
                }
                InputStream in = conn.getInputStream();
                // 服务器不支持Range时返回整个文件：跳过本段之前的部分
                long skip = code == HttpURLConnection.HTTP_OK ? start : 0;
                // skip() may skip fewer bytes or none. When it makes no progress, one byte is read
                // to tell a finished stream from a slow one, and end of stream aborts the block.
                while (skip > 0) {
                    long skipped = in.skip(skip);
                    if (skipped <= 0) {
                        if (in.read() < 0) {
                            throw new IOException("stream ended before offset " + start);
                        }
                        skipped = 1;
                    }
                    skip -= skipped;
                }
                file = new RandomAccessFile(saveFile, "rw");
                file.seek(start);
                byte[] buffer = new byte[BUFFER_SIZE];
                // Bytes still owed to this block. Each read is capped by this count, so a 200
                // reply carrying the whole file does not write into the next block.
                long remaining = end - start + 1;
                // shutdown is checked between reads, so a thread stops within one buffer after
                // shutdown().
                while (remaining > 0 && !shutdown) {
                    int len = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                    if (len < 0) {
                        // A stream that ends early leaves the block short; the next download()
                        // resumes it from the counted bytes.
                        break;
                    }
                    file.write(buffer, 0, len);
                    remaining -= len;
                    // Counted only after the write, so saved progress never covers bytes not yet
                    // handed to the file.
                    downloaded.addAndGet(block, len);
                }
                in.close();
            } catch (IOException e) {
                // 本段停在已下载的位置，下次download()从这里继续
                Log.e(TAG, "block " + block + " stopped: " + e);
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    private String progressKey() {
        // Keyed by URL and absolute path, so the same URL saved to two places keeps separate
        // progress.
        return downloadUrl + "|" + saveFile.getAbsolutePath();
    }

    /**
     * 进度格式："文件大小:第1段已下载,第2段已下载,..."
     */
    private void saveProgress() {
        // Example with fileSize 10 and 3 threads: "10:4,2,0".
        StringBuilder value = new StringBuilder().append(fileSize).append(':');
        for (int i = 0; i < threadCount; i++) {
            value.append(i == 0 ? "" : ",").append(downloaded.get(i));
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(progressKey(), value.toString()).apply();
    }

    /**
     * 只在文件大小和分段数都与上次相同时采用上次的进度
     */
    private void loadProgress() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String value = prefs.getString(progressKey(), null);
        if (value == null) {
            return;
        }
        String[] parts = value.split(":");
        // The stored size must equal the size the server just reported; a changed file discards
        // the old counts.
        if (parts.length != 2 || !parts[0].equals(String.valueOf(fileSize))) {
            return;
        }
        String[] sizes = parts[1].split(",");
        // A different thread count would split the file differently, so counts saved for other
        // blocks are ignored.
        if (sizes.length != threadCount) {
            return;
        }
        try {
            for (int i = 0; i < threadCount; i++) {
                long size = Long.parseLong(sizes[i]);
                long blockLength = blockEnd(i) - blockStart(i) + 1;
                // Each count is clamped into the range 0 to the block length. The inner max keeps
                // an empty trailing block, whose end is below its start, at 0.
                downloaded.set(i, Math.max(0, Math.min(size, Math.max(blockLength, 0))));
            }
        } catch (NumberFormatException e) {
            // Any unreadable number resets every block to zero, including the blocks parsed before
            // it.
            for (int i = 0; i < threadCount; i++) {
                downloaded.set(i, 0);
            }
        }
    }

    private void clearProgress() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(progressKey()).apply();
    }
}
