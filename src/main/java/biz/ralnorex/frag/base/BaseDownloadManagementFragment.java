/*
 * Runs a two-phase content refresh: subclasses queue async tasks that run strictly one after
 * another, and when the queue drains, every collected DownloadInfo with a non-empty filename is
 * handed to the download manager. Each download that is actually queued raises a remaining
 * counter, and both the success and failure callbacks lower it; once it is at or below zero the
 * subclass hook loadDataToUI fires. Files that already exist locally, or whose path resolves
 * outside the local directory, are neither downloaded nor counted. onCreate must run before any
 * download call because it sets context, prefs and the manager.
 */
package biz.ralnorex.frag.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.interfaces.IDownloadManagerFlow;
import biz.ralnorex.provider.task.BaseAsyncTask;
import biz.ralnorex.util.Constant;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseDownloadManagementFragment extends BaseFragment implements IDownloadManagerFlow, BaseAsyncTask.OnCompletedListener {
    /**
     * Uses the runtime class, so log lines carry the concrete subclass name.
     */
    private final String TAG = getClass().getSimpleName();

    // DownloadInfo
    protected ThinDownloadManager downloadManager;
    private MyDownloadStatusListener myDownloadStatusListener = new MyDownloadStatusListener();
    protected List<DownloadInfo> downloadInfos;
    /**
     * Maps a manager download id to its DownloadInfo; rebuilt from scratch in every finishCallWs.
     */
    private Map<Integer, DownloadInfo> progresses;

    protected List<AsyncTask> asyncTasks = new ArrayList<AsyncTask>();
    /**
     * Once true, listener callbacks still decrement the counter but no longer reach
     * checkDownloadCompleted, so loadDataToUI is not called on a destroyed fragment.
     */
    private boolean isCanceling = false;

    protected Context context;
    protected SharedPreferences prefs;

    /**
     * Downloads queued but not yet reported as completed or failed.
     */
    private int remainDownloadFileCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // The manager exists only from here on; every download method depends on it.
        downloadManager = new ThinDownloadManager(Constant.DOWNLOAD_THREAD_POOL_SIZE, Constant.ATTEMPT_RETRY_ERRORCODES);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The flag is set before release so callbacks fired while the manager shuts down stop at
        // updateProgress.
        isCanceling = true;
        downloadManager.release();

        // Each task is taken off the head and cancelled with interruption allowed; the list ends
        // empty.
        while (!asyncTasks.isEmpty()) {
            AsyncTask asyncTask = asyncTasks.remove(0);
            asyncTask.cancel(true);
        }
        asyncTasks.clear();
    }

    protected void startDownloadContent() {
        // create dir
        File dir = new File(Constant.getLocalDir(context));
        if (!dir.exists()) {
            // mkdir creates only the last path level, so the parent of the local dir must already
            // exist.
            dir.mkdir();

            Log.i("created dir", dir.getName());
        }

        // call ws to get the list of files which need to download
        downloadInfos = new ArrayList<DownloadInfo>();
        // finishCallWs later reads whatever the queued tasks added to this fresh list.
        startCallWs();
    }

    /**
     * Add task to a task list before execute.
     *
     * @param task
     */
    protected void addTask(AsyncTask task) {
        asyncTasks.add(task);
    }

    /**
     * Starts only the head of the queue; onCompleted starts the rest. With no task added, get(0)
     * throws IndexOutOfBoundsException.
     */
    protected void startRunTask() {
        asyncTasks.get(0).execute();
    }

    @Override
    public void onCompleted() {
        // The head is the task that just finished. Example: [A, B] → A completes → [B], B runs → B
        // completes → [] → finishCallWs.
        asyncTasks.remove(0);
        if (!asyncTasks.isEmpty()) {
            asyncTasks.get(0).execute();
        } else {
            finishCallWs();
        }
    }

    @Override
    public void finishCallWs() {
        progresses = new ConcurrentHashMap<Integer, DownloadInfo>();
        // Example: three infos, one with an empty name, one already on disk, one new: only the new
        // one gets an id, so the counter rises by 1.
        for (int i = 0; i < downloadInfos.size(); i++) {
            String filename = downloadInfos.get(i).getFilename();
            if (filename != null && !filename.isEmpty()) {
                int downloadId = startDownload(filename);
                if (downloadId != -1) {
                    progresses.put(downloadId, downloadInfos.get(i));

                    remainDownloadFileCount++;
                }
            }
        }

        // Runs after the loop so that, when nothing was queued and the counter is 0, the UI still
        // loads at once.
        checkDownloadCompleted();
    }

    @Override
    public int startDownload(String filename) {
        String localFilePath = Constant.getLocalDir(context) + "/" + filename;
        File file = new File(localFilePath);

        // Names such as "../x" canonicalize outside the local dir and are rejected here before any
        // file work.
        if (!isWithinDir(new File(Constant.getLocalDir(context) + "/"), file)) {
            Log.w(TAG, "SKIP DOWNLOAD => invalid filename = " + filename);
            return -1;
        }

        // An existing file falls through to the final return -1, the same result as an invalid
        // name.
        if (file.exists()) {
            // nothing to do here
        } else {
            DownloadRequest downloadRequest;
            String url = Constant.getServerFileUrl() + filename;

            // retry policy
            DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(Constant.RETRY_TIMEOUT, Constant.RETRY_MAXTRYING, 2f);

            downloadRequest = new DownloadRequest(Uri.parse(url)).setDestinationURI(Uri.parse(localFilePath)).setPriority(DownloadRequest.Priority.HIGH)
                            .setRetryPolicy(retryPolicy).setDownloadListener(myDownloadStatusListener);

            // This id is what the listener callbacks report back to completedFile.
            int downloadId = downloadManager.add(downloadRequest);
            Log.i(TAG, "START DOWNLOAD => downloadId = " + downloadId + ", url = " + url);

            return downloadId;
        }

        return -1;
    }

    private static boolean isWithinDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops "/a/dir" from matching "/a/dir2/x"; any IOException
            // counts as outside.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    protected abstract void loadDataToUI();

    @Override
    public void updateProgress() {
        if (!isCanceling) {
            checkDownloadCompleted();
        }
    }

    /**
     * @param downloadId
     */
    @Override
    public void completedFile(int downloadId) {
        // Called for failures as well as successes, so a failed file still lets the count reach
        // zero.
        remainDownloadFileCount--;

        updateProgress();
    }

    @Override
    public void checkDownloadCompleted() {
        // Uses <= 0 so an empty download batch also loads the UI.
        if (remainDownloadFileCount <= 0) {
            loadDataToUI();
        }
    }

    /**
     * One instance is shared by every request; progress ticks are ignored.
     */
    class MyDownloadStatusListener implements DownloadStatusListener {

        @Override
        public void onDownloadComplete(int downloadId) {
            Log.i(TAG, "DOWNLOAD COMPLETED => Download id: " + downloadId);

            completedFile(downloadId);
        }

        @Override
        public void onDownloadFailed(int downloadId, int errorCode, String errorMessage) {
            Log.e(TAG, "DOWNLOAD FAILED => Download id: " + downloadId + " Failed: ErrorCode " + errorCode + ", " + errorMessage);

            completedFile(downloadId);
        }

        @Override
        public void onProgress(int downloadId, long totalBytes, long downloadedBytes, int progress) {
        }
    }
}
