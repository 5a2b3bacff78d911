/*
 * Abstract pull-to-refresh fragment that runs a queue of async tasks one at a time and then
 * downloads any files not yet stored locally before calling loadDataToUI. A swipe calls onRefresh,
 * which checks the network, creates the local directory if needed, starts a fresh downloadInfos
 * list and hands off to the subclass's startCallWs. Each task completion arrives in onCompleted,
 * which starts the next queued task or, when none remain, calls finishCallWs. finishCallWs starts
 * downloads and counts them in remainDownloadFileCount. The listener decrements that count on
 * success or failure, and the UI loads once it reaches zero.
 */
package biz.ralnorex.frag.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import biz.ralnorex.R;
import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.interfaces.IDownloadManagerFlow;
import biz.ralnorex.provider.task.BaseAsyncTask;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Utils;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BasePullRefreshFragment_Old extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, IDownloadManagerFlow,
		BaseAsyncTask.OnCompletedListener {
	/**
	 * Resolved at runtime, so log lines carry the concrete subclass's name.
	 */
	private final String TAG = getClass().getSimpleName();
	protected SwipeRefreshLayout swipeLayout;
	protected List<DownloadInfo> downloadInfos;
	protected ThinDownloadManager downloadManager;
	/**
	 * One listener instance is attached to every download request, so all results reach
	 * completedFile.
	 */
	private MyDownloadStatusListener myDownloadStatusListener = new MyDownloadStatusListener();
	protected SharedPreferences prefs;
	/**
	 * Rebuilt on each finishCallWs, keyed by the id the download manager returned for each started
	 * file.
	 */
	private Map<Integer, DownloadInfo> progresses;
	/**
	 * The head of this list is treated as the running task: onCompleted removes it before starting
	 * the next.
	 */
	protected List<AsyncTask> asyncTasks = new ArrayList<AsyncTask>();
	/**
	 * Set in onDestroy so download callbacks that arrive afterwards skip checkDownloadCompleted.
	 */
	private boolean isCanceling = false;
	/**
	 * Downloads started but not yet reported finished or failed; zero or below lets
	 * checkDownloadCompleted load the UI.
	 */
	private int remainDownloadFileCount = 0;

	protected Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		downloadManager = new ThinDownloadManager(
				Constant.DOWNLOAD_THREAD_POOL_SIZE,
				Constant.ATTEMPT_RETRY_ERRORCODES);
	}


	@Override
    public void onDestroy() {
        super.onDestroy();

        // Raised before release so callbacks fired during or after release don't reload the UI.
        isCanceling = true;
        downloadManager.release();

        for (AsyncTask task : asyncTasks) {
            // Passing true allows a running task's thread to be interrupted.
            task.cancel(true);
        }
        asyncTasks.clear();
    }

    @Override
    public void onRefresh() {
		// With no network, no task or download starts that could later turn the spinner off, so it
		// is stopped here.
		if (!Utils.checkInternetConnection(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.msg_no_network),
                    Toast.LENGTH_SHORT).show();
            swipeLayout.setRefreshing(false);
            return;
        }

        File dir = new File(Constant.getLocalDir(context));
        if (!dir.exists()) {
            dir.mkdir();
            Log.i("created dir", dir.getName());
        }

        // finishCallWs reads filenames from this list, so it must be filled before the task chain
        // ends.
        downloadInfos = new ArrayList<DownloadInfo>();

        startCallWs();
    }
    
    @Override
    public void onCompleted() {
        // Requires a non-empty list whose head is the task that just finished.
        asyncTasks.remove(0);

        if (!asyncTasks.isEmpty()) {
            AsyncTask task = asyncTasks.get(0);

            // Tasks run strictly in sequence, each started only when the previous one reports
            // completion.
            task.execute();
        } else {
            finishCallWs();
        }
    }

	@Override
	public void finishCallWs() {
		progresses = new ConcurrentHashMap<Integer, DownloadInfo>();

		for (int i = 0; i < downloadInfos.size(); i++) {
			String filename = downloadInfos.get(i).getFilename();

			// Entries without a filename have nothing to fetch and are not counted.
			if (filename == null || filename.isEmpty()) {
				continue;
			}

			int downloadId = startDownload(filename);

			// A -1 id means the file is already on disk, so it is neither tracked nor counted.
			// Example: three infos, one with an empty filename and one already stored, start one
			// download and leave the count at 1.
			if (downloadId != -1) {
				// add to map when status is downloading
				progresses.put(downloadId, downloadInfos.get(i));

				remainDownloadFileCount++;
			}
		}

		// Called even when nothing was started, so a count of zero loads the UI immediately.
		checkDownloadCompleted();
	}

	@Override
	public void checkDownloadCompleted() {
		// stop refreshing
		if (remainDownloadFileCount <= 0) {
			loadDataToUI();

			swipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Subclass hook that shows the refreshed data; it runs once the count of pending downloads is
	 * zero or below.
	 */
	protected abstract void loadDataToUI();

	/**
	 * Success and failure both go through completedFile, so a failed file still lets the refresh
	 * finish.
	 */
	class MyDownloadStatusListener implements DownloadStatusListener {

		@Override
		public void onDownloadComplete(int id) {
			Log.i(TAG, "DOWNLOAD COMPLETED => Download id: " + id);
			completedFile(id);
		}

		@Override
		public void onDownloadFailed(int id, int errorCode, String errorMessage) {
			Log.e(TAG, "DOWNLOAD FAILED => Download id: " + id + " Failed: "
					+ "ErrorCode " + errorCode + ", " + errorMessage);

			completedFile(id);
		}

		@Override
		public void onProgress(int id, long totalBytes, long downloadBytes,
				int progress) {
		}

	}

	@Override
	public int startDownload(String filename) {
		// The local path inserts a slash between directory and filename, while the server URL
		// below is plain concatenation.
		String destPath = Constant.getLocalDir(context) + "/" + filename;

		File destFile = new File(destPath);

		// only download files that are not stored locally yet
		if (!destFile.exists()) {
			String serverPath = Constant.getServerFileUrl() + filename;

			// Timeout and retry count come from Constant, with a backoff multiplier of 2.0 between
			// attempts.
			DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
					Constant.RETRY_TIMEOUT,
					Constant.RETRY_MAXTRYING,
					2.0F);

			DownloadRequest downloadRequest = new DownloadRequest(
					Uri.parse(serverPath))
					.setDestinationURI(Uri.parse(destPath))
					.setPriority(DownloadRequest.Priority.HIGH)
					.setRetryPolicy(retryPolicy)
					.setDownloadListener(myDownloadStatusListener);

			// This id is the one later passed to the listener callbacks.
			int downloadId = downloadManager.add(downloadRequest);

			Log.i(TAG,
					"START DOWNLOAD => downloadId = " + downloadId + ", url = "
							+ serverPath);

			return downloadId;
		}

		// -1 marks an existing local copy, which finishCallWs uses to skip tracking and counting.
		return -1;
	}

	@Override
	public void updateProgress() {
		// After onDestroy, callbacks still decrement the counter but no longer touch the views.
		if (!isCanceling) {
			checkDownloadCompleted();
		}
	}

	@Override
	public void completedFile(int id) {
		// Decrementing before the check lets the last callback see zero and load the UI.
		remainDownloadFileCount--;

		updateProgress();
	}

}
