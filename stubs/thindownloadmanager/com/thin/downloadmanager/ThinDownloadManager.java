// Stands in for ThinDownloadManager (stubs/thindownloadmanager): an HTTP GET of each request into its destination
// file on worker threads, its progress and then one complete-or-failed callback posted to the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    // Failure codes besides an HTTP status: the transfer broke off, or timed out. They are the two the app asks to
    // retry (Constant.ATTEMPT_RETRY_ERRORCODES).
    private static final int ERROR_TRANSFER = 1004;
    private static final int ERROR_TIMEOUT = 1009;

    private final ThreadPoolExecutor workers;
    private final List<Integer> retryErrorCodes;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final AtomicInteger lastId = new AtomicInteger();
    private final AtomicInteger unfinished = new AtomicInteger();

    /** threadPoolSize downloads at a time; a failure whose code is in retryErrorCodes is tried again. */
    public ThinDownloadManager(int threadPoolSize, List<Integer> retryErrorCodes) {
        this.retryErrorCodes = retryErrorCodes;
        workers = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                runnable -> {
                    Thread thread = new Thread(runnable, "ThinDownloadManager");
                    thread.setDaemon(true);
                    return thread;
                });
        workers.allowCoreThreadTimeOut(true);
    }

    /** Queues the request and returns its id (1, 2, ... per manager); its callbacks carry that id. */
    public int add(DownloadRequest request) {
        int id = lastId.incrementAndGet();
        unfinished.incrementAndGet();
        workers.execute(() -> download(id, request));
        return id;
    }

    /** Drops the queued requests and stops the workers; the manager takes no more. */
    public void release() {
        workers.shutdownNow();
    }

    /** Requests added and not finished yet. */
    public int getDownloadRequestQueueSize() {
        return unfinished.get();
    }

    private void download(int id, DownloadRequest request) {
        DefaultRetryPolicy policy = request.retryPolicy;
        int timeout = policy == null ? 0 : policy.initialTimeoutMs;
        int retries = policy == null ? 0 : policy.maxNumRetries;
        for (int attempt = 0; ; attempt++) {
            try {
                fetch(id, request, timeout);
                unfinished.decrementAndGet();
                mainThread.post(() -> request.listener.onDownloadComplete(id));
                return;
            } catch (Failure failure) {
                if (attempt < retries && retryErrorCodes.contains(failure.code)) {
                    timeout = (int) (timeout * policy.backoffMultiplier);
                    continue;
                }
                unfinished.decrementAndGet();
                mainThread.post(() -> request.listener.onDownloadFailed(id, failure.code, failure.getMessage()));
                return;
            }
        }
    }

    /** One GET into the destination file; on failure no part of the file is left. */
    private void fetch(int id, DownloadRequest request, int timeout) throws Failure {
        File file = new File(request.destination.getPath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Failure(status, "HTTP " + status + " for " + request.uri);
            }
            long total = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0 && done * 100 / total != percent) {
                        percent = (int) (done * 100 / total);
                        long downloaded = done;
                        int progress = percent;
                        mainThread.post(() -> request.listener.onProgress(id, total, downloaded, progress));
                    }
                }
                if (total > 0 && done != total) throw new IOException("got " + done + " of " + total + " bytes");
            }
        } catch (IOException e) {
            file.delete();
            throw new Failure(e instanceof SocketTimeoutException ? ERROR_TIMEOUT : ERROR_TRANSFER, e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
