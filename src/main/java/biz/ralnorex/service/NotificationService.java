/*
 * Runs as a queued background job that fetches campaign, news and, when coupon setting is on,
 * coupon data through a chain of async tasks, then downloads the files those results name into the
 * local dir. onHandleWork prepares state and calls startCallWs, which queues the tasks and starts
 * the first; each onCompleted callback starts the next, and after the last one finishCallWs queues
 * the downloads and saves the next client times. Download callbacks lower a shared counter, and
 * checkDownloadCompleted calls OnAlarmReceiver.completeWakefulIntent on the stored intent once it
 * reaches zero. The static isRunning flag blocks a new run while the web service calls are still
 * in progress.
 */
package biz.ralnorex.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.interfaces.IDownloadManagerFlow;
import biz.ralnorex.model.Notification;
import biz.ralnorex.provider.task.BaseAsyncTask;
import biz.ralnorex.provider.task.GetCampaignAsyncTask;
import biz.ralnorex.provider.task.GetNotificationAsyncTask;
import biz.ralnorex.receiver.OnAlarmReceiver;
import biz.ralnorex.util.ApplicationState;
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

/**
 * This class start when alarm event trigger, it will:
 * - Retrieve campaign, news, coupon (if user setting coupon yet)
 * - Start download files from server to local dir
 */

public class NotificationService extends JobIntentService implements IDownloadManagerFlow, BaseAsyncTask.OnCompletedListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Fixed job id passed to JobIntentService.enqueueWork; every enqueue for this class uses it,
     * so it must stay distinct from the ids of any other JobIntentService in the app.
     */
    private static final int JOB_ID = 500;

    private SharedPreferences prefs;

    /**
     * Output buffers handed to the fetch tasks; whatever text each holds when finishCallWs runs is
     * stored as the new client time for that type.
     */
    private StringBuilder nextClientTimeCampaign = new StringBuilder();
    private StringBuilder nextClientTimeNews = new StringBuilder();
    private StringBuilder nextClientTimeCoupon = new StringBuilder();

    private List<DownloadInfo> downloadInfos; //Hold all downloadInfo object campaigns, news were receive from ws

    /**
     * Maps each download id returned by the download manager to its DownloadInfo; rebuilt on each
     * finishCallWs.
     */
    private Map<Integer, DownloadInfo> progresses;

    /**
     * Downloads started but not yet completed or failed: reset in onHandleWork, raised once per
     * accepted download in finishCallWs, lowered in completedFile.
     */
    private int remainDownloadFileCount;

    private ThinDownloadManager downloadManager;
    private MyDownloadStatusListener myDownloadStatusListener = new MyDownloadStatusListener();

    /**
     * Tasks run one at a time in list order; index 0 is always the task currently running, and
     * onCompleted removes it.
     */
    private List<AsyncTask> asyncTasks = new ArrayList<>(); // List of AsyncTask call ws

    private Intent intent;

    /**
     * Static, so it is shared by every instance of the service; set before the calls start and
     * cleared at the end of finishCallWs, not when the downloads end.
     */
    public static boolean isRunning = false;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NotificationService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        remainDownloadFileCount = 0;
        this.intent = intent;

        Context context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so nothing is fetched until this flag has been stored as false.
        boolean isFirstRun = prefs.getBoolean(Constant.PROPERTY_IS_FIRST_RUN, true);

        //Only start call ws and download file if run normally
        if (!isRunning && !isFirstRun) {
            Log.i(TAG, "==CHECK NOTIFICATION EVERY 900000ms");
            isRunning = true;
            downloadManager = new ThinDownloadManager(Constant.DOWNLOAD_THREAD_POOL_SIZE, Constant.ATTEMPT_RETRY_ERRORCODES);

            // Create local dir
            File localDir = new File(Constant.getLocalDir(context));
            if (!localDir.exists()) {
                localDir.mkdir();
                Log.i("created dir", localDir.getName());
            }

            downloadInfos = new ArrayList<>();

            //Call ws get campaign, news, coupon
            startCallWs();
        }
    }

    @Override
    public void onCompleted() {
        // The next task is started only after the previous one reports completion, so the tasks
        // never overlap.
        asyncTasks.remove(0);
        if (!asyncTasks.isEmpty()) {
            asyncTasks.get(0).execute();
        } else {
            finishCallWs();
        }
    }

    /**
     * Start download the file
     *
     * @param filename name of the file need to be download
     * @return downloadId, -1 if the file already exists in local device or does not resolve inside the local dir
     */
    @Override
    public int startDownload(String filename) {
        String localDir = Constant.getLocalDir(this);
        String destinationURI = localDir + "/" + filename;
        File file = new File(destinationURI);
        // A filename such as ../x resolves outside the local dir and is skipped here with -1.
        if (!isInsideDir(new File(localDir), file)) {
            Log.e(TAG, "SKIP DOWNLOAD => invalid filename: " + filename);
            return -1;
        }
        // A file already on disk also yields -1, so finishCallWs neither tracks nor counts it.
        if (!file.exists()) {
            String url = Constant.getServerFileUrl() + filename;
            DefaultRetryPolicy policy = new DefaultRetryPolicy(Constant.RETRY_TIMEOUT, Constant.RETRY_MAXTRYING, 2.0F);
            DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(url)).setDestinationURI(Uri.parse(destinationURI)).
                    setPriority(DownloadRequest.Priority.HIGH)
                    .setRetryPolicy(policy)
                    .setDownloadListener(myDownloadStatusListener);
            int downloadId = downloadManager.add(downloadRequest);
            Log.i(TAG, "START DOWNLOAD => downloadId = " + downloadId + ", url = " + url);
            return downloadId;
        }
        return -1;
    }

    /**
     * Compares canonical paths, which resolve .. and symlinks; the appended separator keeps a
     * sibling such as files2 from matching a dir named files, and an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void startCallWs() {
        // Each task gets the last saved client time for its type ("0" if never saved), the builder
        // for the next time, the shared downloadInfos list and this as completion listener.
        asyncTasks.add(new GetCampaignAsyncTask(this,
                prefs.getString(Constant.PROPERTY_CLIENTTIMECAMPAIGN, "0"),
                nextClientTimeCampaign,
                downloadInfos,
                this));

        asyncTasks.add(new GetNotificationAsyncTask(this,
                prefs.getString(Constant.PROPERTY_CLIENTTIMENEWS, "0"),
                nextClientTimeNews,
                downloadInfos,
                this,
                Notification.NEWS,
                true));

        // Only call coupon when user already setting coupon factor yet
        if (ApplicationState.isUserSettingCouponYet(this)) {
            asyncTasks.add(new GetNotificationAsyncTask(this,
                    prefs.getString(Constant.PROPERTY_CLIENTTIMECOUPON, "0"),
                    nextClientTimeCoupon,
                    downloadInfos,
                    this,
                    Notification.COUPON,
                    true));
        }
        // Only the first task starts here; onCompleted chains the rest.
        asyncTasks.get(0).execute();
    }

    @Override
    public void finishCallWs() {
        // Start download all file from downloadFileName we have
        progresses = new ConcurrentHashMap<>();
        // Entries with a null or empty filename are skipped, and a -1 id is not added to
        // progresses or the counter.
        for (int i = 0; i < downloadInfos.size(); i++) {
            String filename = downloadInfos.get(i).getFilename();
            if (filename != null && !filename.isEmpty()) {
                int downloadId = startDownload(filename);

                // start download successful => put info to Progress Map
                if (downloadId != -1) {
                    progresses.put(downloadId, downloadInfos.get(i));
                    remainDownloadFileCount++;
                }
            }
        }
        // Client times are saved once the downloads are queued, not when they finish; the coupon
        // time is written under the same setting check that decided whether its task was queued.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Constant.PROPERTY_CLIENTTIMECAMPAIGN, nextClientTimeCampaign.toString());
        editor.putString(Constant.PROPERTY_CLIENTTIMENEWS, nextClientTimeNews.toString());
        if (ApplicationState.isUserSettingCouponYet(this)) {
            editor.putString(Constant.PROPERTY_CLIENTTIMECOUPON, nextClientTimeCoupon.toString());
        }
        // commit writes synchronously, so the new times are stored before isRunning is cleared.
        editor.commit();
        isRunning = false;
    }

    @Override
    public void updateProgress() {
        checkDownloadCompleted();
    }

    @Override
    public void completedFile(int downloadId) {
        // Called for failures too, so the counter still reaches zero when some downloads fail.
        remainDownloadFileCount--;
        updateProgress();
    }

    @Override
    public void checkDownloadCompleted() {
        // Runs after each finished download; with three downloads queued, the third completion or
        // failure brings the count to zero and triggers this.
        if (remainDownloadFileCount <= 0) {
            OnAlarmReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Support for separate downloading file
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
            // Treated like a completion so the remaining count still drops.
            completedFile(downloadId);
        }

        @Override
        public void onProgress(int downloadId, long totalBytes, long downloadedBytes, int progress) {

        }
    }
}
