/*
 * Runs a queue of web-service tasks one at a time, then downloads the files they listed, and
 * drives one progress bar through both phases. A subclass fills asyncTasks and downloadInfos, sets
 * progressBar and unitWsProgress, and executes the first task. onCompleted removes the finished
 * head and starts the next task. After the last task, finishCallWs queues a download for each
 * named file not yet on disk. The download listener updates per-file progress in a shared map,
 * then calls checkDownloadCompleted, which subclasses override to act once the remaining count
 * reaches zero.
 */
package biz.ralnorex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;

import biz.ralnorex.R;
import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.interfaces.IDownloadManagerFlow;
import biz.ralnorex.provider.task.BaseAsyncTask;
import biz.ralnorex.util.Constant;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseLoadingActivity extends Activity implements IDownloadManagerFlow,
BaseAsyncTask.OnCompletedListener {
	/**
	 * Log tag taken from the runtime class, so subclasses log under their own name.
	 */
	private final String TAG = this.getClass().getSimpleName();

	private ThinDownloadManager downloadManager;

	/**
	 * Part of the bar, out of 1000, given to the web-service phase; downloads fill the remaining
	 * 800.
	 */
	protected final int MAX_WS_PROGRESS = 200;
	protected boolean isFirstRun;
	protected SharedPreferences prefs = null;
	protected ProgressBar progressBar;
	/**
	 * Step added to the bar as each queued task completes; set by the subclass before the first
	 * task runs.
	 */
	protected int unitWsProgress;
	protected List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
	protected List<AsyncTask> asyncTasks = new ArrayList<AsyncTask>();
	/**
	 * Download id to file info; created in finishCallWs and a ConcurrentHashMap because listener
	 * callbacks write it while the UI-thread runnable in updateProgress iterates it.
	 */
	private Map<Integer, DownloadInfo> progresses;
	/**
	 * Progress denominator: 100 for each file queued, since each file reports 0 to 100.
	 */
	private int totalPercentFileDownloading = 0;

	private MyDownloadStatusListener myDownloadStatusListener = new MyDownloadStatusListener();
	private boolean isCanceling = false;
	private int remainDownloadFileCount = 0;
	// Set when a file fails, so the sync times are not saved and the next sync asks for it again.
	protected boolean isDownloadFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		downloadManager = new ThinDownloadManager(Constant.DOWNLOAD_THREAD_POOL_SIZE,
				Constant.ATTEMPT_RETRY_ERRORCODES);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true when the preference has never been written.
		isFirstRun = prefs.getBoolean(Constant.PROPERTY_IS_FIRST_RUN, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Raised before release so that late listener callbacks skip updateProgress instead of
		// touching the bar of a dead activity.
		isCanceling = true;
		downloadManager.release();
		for (AsyncTask task : asyncTasks) {
			task.cancel(true);
		}
		asyncTasks.clear();
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.msg_confirm));
		dialog.setMessage(getString(R.string.msg_close));
		dialog.setPositiveButton(getString(R.string.msg_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BaseLoadingActivity.this.finish();
					}
				});
		dialog.setNegativeButton(getString(R.string.msg_no), null);
		dialog.show();
	}

	@Override
	public void onCompleted() {
		// The head of the list is the task that just ran, because each task is only started once
		// it reaches index 0.
		Log.i("BaseLoadingActivity", "Complete task " + asyncTasks.get(0).getClass().getName());
		// Removed before the next one starts, so index 0 always names the running task.
		asyncTasks.remove(0);
		progressBar.setProgress(progressBar.getProgress() + unitWsProgress);
		if (!asyncTasks.isEmpty()) {
			asyncTasks.get(0).execute();
		} else {
			finishCallWs();
		}
	}

	@Override
	public void startCallWs() {
	};

	@Override
	public void finishCallWs() {
		// A fresh map per run, so ids from an earlier run don't count toward progress.
		progresses = new ConcurrentHashMap<Integer, DownloadInfo>();

		for (int i = 0; i < downloadInfos.size(); i++) {
			String fileName = downloadInfos.get(i).getFilename();

			if (fileName == null || fileName.isEmpty())
				continue;

			// Returns -1 when the file already exists; such files are neither counted nor added to
			// the denominator.
			int downloadId = startDownload(fileName);

			if (downloadId != -1) {
				progresses.put(downloadId, downloadInfos.get(i));
				remainDownloadFileCount++;
				totalPercentFileDownloading += 100;
			}
		}

		// Called even when nothing was queued, so with a remaining count of 0 the subclass can
		// finish at once.
		checkDownloadCompleted();
	};

	@Override
	public int startDownload(String fileName) {
		String filePath = Constant.getLocalDir(this) + "/" + fileName;
		File f = new File(filePath);
		// An existing local file counts as already downloaded, and no request is made for it.
		if (f.exists()) {
			return -1;
		}

		String fileUrl = Constant.getServerFileUrl() + fileName;
		// Backoff multiplier 2.0 lengthens the timeout on each retry, up to the configured number
		// of tries.
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(Constant.RETRY_TIMEOUT, Constant.RETRY_MAXTRYING, 2.0f);
		Uri downloadUri = Uri.parse(fileUrl);
		Uri destinationUri = Uri.parse(filePath);
		DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
				.setDestinationURI(destinationUri)
				.setPriority(DownloadRequest.Priority.HIGH)
				.setRetryPolicy(retryPolicy)
				.setDownloadListener(myDownloadStatusListener);
		int downloadId = downloadManager.add(downloadRequest);

		Log.i(TAG, "START DOWNLOAD => downloadId = " + downloadId + ", url = "
				+ fileUrl);

		return downloadId;
	}

	@Override
	public void completedFile(int downloadId) {
		// Reached for both success and failure, so every queued file lowers the count exactly
		// once.
		try {
			// Logs the count before the decrement below.
			Log.i(TAG, "Remaining... " + getRemainDownloadFileCount()
					+ " files");
			progresses.get(downloadId).setProgress(100);
			remainDownloadFileCount--;
			updateProgress();
		} catch (Exception ex) {
			// A missing map entry for the id throws here; it is only logged, so the count is not
			// lowered.
			ex.printStackTrace();
		}
	}

	@Override
	public void checkDownloadCompleted() {
	}

	@Override
	public void updateProgress() {
		// The bar math runs on the UI thread, but checkDownloadCompleted is called on the
		// listener's thread after the update is posted.
		if (!isCanceling) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int progress = 0;
					Iterator<Integer> keys = progresses.keySet().iterator();
					while (keys.hasNext()) {
						Integer downloadId = keys.next();
						progress += progresses.get(downloadId).getProgress();
					}

					// Maps summed file percent into 200 to 1000; e.g. two files at 100 and 50 give
					// 150 * 800 / 200 + 200 = 800.
					progressBar.setProgress(progress
							* (1000 - MAX_WS_PROGRESS)
							/ totalPercentFileDownloading + MAX_WS_PROGRESS);
				}
			});

			// Also reached on every progress tick, so overrides must test the remaining count
			// themselves.
			checkDownloadCompleted();
		}
	}

	/************************* ===== Utils ===== *****************************/
	protected int getDownloadRemainingSize() {
		return downloadManager.getDownloadRequestQueueSize();
	}

	protected int getRemainDownloadFileCount() {
		return remainDownloadFileCount;
	}

	/************************** ===== inner class ===== *********************/
	class MyDownloadStatusListener implements DownloadStatusListener {
		@Override
		public void onDownloadComplete(int downloadId) {
			Log.i(TAG, "DOWNLOAD COMPLETED => Download id: " + downloadId);
			completedFile(downloadId);
		}

		@Override
		public void onDownloadFailed(int downloadId, int errorCode,
				String errorMessage) {
			Log.e(TAG, "DOWNLOAD FAILED => Download id: " + downloadId
					+ " Failed: ErrorCode " + errorCode + ", " + errorMessage);
			// Only flags the run; the file is then treated as finished so the count can still
			// reach zero.
			isDownloadFailed = true;
			completedFile(downloadId);
		}

		@Override
		public void onProgress(int downloadId, long totalBytes,
				long downloadedBytes, int progress) {
			try {
				// Stores the file's own 0 to 100 percent; errors such as an unknown id are logged
				// and dropped.
				progresses.get(downloadId).setProgress(progress);
				updateProgress();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
