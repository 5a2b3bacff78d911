/*
 * Runs the startup sync before the main tabs appear: it checks connectivity, builds a list of
 * download tasks, starts the first one, and saves each model's next client time once no downloads
 * remain. On a first run, or while the Android 11 flag is still set, every stored client time is
 * reset to "0" and one task is queued per model, plus notification tasks for an existing install;
 * otherwise a single GetAllModelAsyncTask receives all the times in a queue, alongside a campaign
 * task. The nextClientTime builders are handed to the task constructors and read back in
 * checkDownloadCompleted, so they carry the results between the two phases. Both completion
 * branches end by finishing this activity and opening MainTabActivity.
 */
package biz.ralnorex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.core.app.ActivityCompat;

import biz.ralnorex.R;
import biz.ralnorex.model.Notification;
import biz.ralnorex.provider.task.GetAllModelAsyncTask;
import biz.ralnorex.provider.task.GetBusAsyncTask;
import biz.ralnorex.provider.task.GetBusFeatureAsyncTask;
import biz.ralnorex.provider.task.GetBusImageAsyncTask;
import biz.ralnorex.provider.task.GetBusPlaceAsyncTask;
import biz.ralnorex.provider.task.GetBusScheduleAsyncTask;
import biz.ralnorex.provider.task.GetBusSeatingDescAsyncTask;
import biz.ralnorex.provider.task.GetBusServiceAsyncTask;
import biz.ralnorex.provider.task.GetCampaignAsyncTask;
import biz.ralnorex.provider.task.GetExtServiceAsyncTask;
import biz.ralnorex.provider.task.GetExtServiceCommonAsyncTask;
import biz.ralnorex.provider.task.GetExtServiceDetailAsyncTask;
import biz.ralnorex.provider.task.GetExtServiceDetailComponentAsyncTask;
import biz.ralnorex.provider.task.GetExtServiceDetailFloorMapAsyncTask;
import biz.ralnorex.provider.task.GetExtServiceGalleryImageAsyncTask;
import biz.ralnorex.provider.task.GetMangaAsyncTask;
import biz.ralnorex.provider.task.GetNotificationAsyncTask;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Utils;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

public class LoadingActivity extends BaseLoadingActivity implements
		ActivityCompat.OnRequestPermissionsResultCallback {

	private static final int WRITE_EXTERNAL_STORAGE = 1;

	/**
	 * Each builder is passed to one task's constructor and turned into a string when the times are
	 * saved; nextClientTime serves the combined GetAllModelAsyncTask and, on that path, replaces
	 * all fourteen model builders.
	 */
	private StringBuilder nextClientTime = new StringBuilder();
	private StringBuilder nextClientTimeBus = new StringBuilder();
	private StringBuilder nextClientTimeBusFeature = new StringBuilder();
	private StringBuilder nextClientTimeBusImage = new StringBuilder();
	private StringBuilder nextClientTimeBusPlace = new StringBuilder();
	private StringBuilder nextClientTimeBusSchedule = new StringBuilder();
	private StringBuilder nextClientTimeBusSeating = new StringBuilder();
	private StringBuilder nextClientTimeBusService = new StringBuilder();
	private StringBuilder nextClientTimeExt = new StringBuilder();
	private StringBuilder nextClientTimeExtCommon = new StringBuilder();
	private StringBuilder nextClientTimeExtDetail = new StringBuilder();
	private StringBuilder nextClientTimeExtDetailComponent = new StringBuilder();
	private StringBuilder nextClientTimeExtDetailFloorMap = new StringBuilder();
	private StringBuilder nextClientTimeExtGallery = new StringBuilder();
	private StringBuilder nextClientTimeManga = new StringBuilder();
	private StringBuilder nextClientTimeCampaign = new StringBuilder();
	private StringBuilder nextClientTimeNews = new StringBuilder();
	private StringBuilder nextClientTimeCoupon = new StringBuilder();

    /**
     * Copied from preferences in startCallWs, where a missing key counts as true;
     * checkDownloadCompleted uses it to choose which times to save.
     */
    private boolean isFirstRunAndroid11 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayScreen();
	}

	public void displayScreen() {
		// Android requires requestWindowFeature to be called before setContentView, so the layout
		// is set only after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// A first run with no connection cannot load anything, so only the alert is shown and its
		// button closes the activity; isFirstRun and progressBar are inherited from
		// BaseLoadingActivity.
		if (isFirstRun && !Utils.checkInternetConnection(this)) {
			// Alert Dialog
			Utils.showAlert(this,
					"",
					getString(R.string.msg_no_network),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
					          finish();
						}
					});
			return;
		} else {
			// Start Call WS
			if (Utils.checkInternetConnection(this)) {
				startCallWs();
			} else {
				// A later launch without a connection skips the sync entirely, so the stored
				// client times stay as they were.
				finish();
				startActivity(new Intent(this, MainTabActivity.class));
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// No permission result is handled here beyond the superclass call.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}



	@Override
	public void startCallWs() {
		// The local data directory is created if it is absent; mkdir makes only the last path
		// element.
		File file = new File(Constant.getLocalDir(this));
		if (!file.exists()) {
			file.mkdir();
			Log.i("created dir", file.getName());
		}
		// Progress restarts at zero; unitWsProgress, set below, splits MAX_WS_PROGRESS evenly
		// across the queued tasks.
		progressBar.setProgress(0);

		// A missing key defaults to true, so an install that has never stored this flag takes the
		// reset branch once.
		isFirstRunAndroid11 = prefs.getBoolean(Constant.PROPERTY_IS_FIRST_RUN_ANDROID_11, true);
		
		if (isFirstRun || isFirstRunAndroid11) {
            if(isFirstRunAndroid11) {
                // Only under the Android 11 flag is the app folder on external storage removed,
                // children first, before any new download starts.
                String folderPath = Environment.getExternalStorageDirectory() + "/" + Constant.APP_FOLDER_NAME;
                File folder = new File(folderPath);
                deleteRecursive(folder);
            }

            // The reset to "0" is committed before any task is built, so the per-model tasks below
            // read "0" back, and if the sync later fails the stored times stay at "0".
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Constant.PROPERTY_CLIENTTIMEBUS, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEBUSFEATURE, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEBUSIMAGE, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEBUSPLACE, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEBUSSCHEDULE, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEBUSSEATING, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEBUSSERVICE, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEEXT, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEEXTCOMMON, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEEXTDETAIL, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEEXTDETAILCOMPONENT, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEEXTDETAILFLOORMAP, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEEXTGALLERY, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMEMANGA, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMECAMPAIGN, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMENEWS, "0");
            editor.putString(Constant.PROPERTY_CLIENTTIMECOUPON, "0");
            editor.commit();

            // An existing install being migrated also refreshes campaign, news and, when
            // ApplicationState.isUserSettingCouponYet returns true, coupons; they are added ahead
            // of the model tasks and so sit first in asyncTasks. A fresh install, where isFirstRun
            // is true, skips them.
            if(!isFirstRun && isFirstRunAndroid11) {
                // init task call notification
                asyncTasks.add(new GetCampaignAsyncTask(this, prefs.getString(Constant.PROPERTY_CLIENTTIMECAMPAIGN, "0"),
                        nextClientTimeCampaign, downloadInfos, this));
                GetNotificationAsyncTask newsTask = new GetNotificationAsyncTask(this,
                        prefs.getString(Constant.PROPERTY_CLIENTTIMENEWS, "0"),
                        nextClientTimeNews, downloadInfos, this, Notification.NEWS, false);
                GetNotificationAsyncTask couponTask = new GetNotificationAsyncTask(this,
                        prefs.getString(Constant.PROPERTY_CLIENTTIMECOUPON, "0"),
                        nextClientTimeCoupon, downloadInfos, this, Notification.COUPON, false);

                // Only the news task is set to recheck notifications, while both the news and
                // coupon tasks are told to update the badge number.
                newsTask.setRecheckNewsNotification(true);
                newsTask.setUpdateBadgeNumber(true);
                couponTask.setUpdateBadgeNumber(true);
                asyncTasks.add(newsTask);
                if(ApplicationState.isUserSettingCouponYet(this)) {
                    asyncTasks.add(couponTask);
                }

            }
			// init task call manga
			asyncTasks.add(new GetMangaAsyncTask(this, prefs.getString(Constant.PROPERTY_CLIENTTIMEMANGA, "0"),
					nextClientTimeManga, downloadInfos, this));
			// init task call bus place
			asyncTasks.add(new GetBusPlaceAsyncTask(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSPLACE, "0"),
					nextClientTimeBusPlace, this));
			// init task call bus schedule
			asyncTasks.add(new GetBusScheduleAsyncTask(this, prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSSCHEDULE, "0"),
					nextClientTimeBusSchedule, downloadInfos, this));
			// init task call bus
			asyncTasks.add(new GetBusAsyncTask(this, prefs.getString(Constant.PROPERTY_CLIENTTIMEBUS, "0"),
					nextClientTimeBus, downloadInfos, this));
			// init task call bus image
			asyncTasks.add(new GetBusImageAsyncTask(this, prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSIMAGE, "0"),
					nextClientTimeBusImage, downloadInfos, this));
			// init task call bus feature
			asyncTasks.add(new GetBusFeatureAsyncTask(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSFEATURE, "0"),
					nextClientTimeBusFeature, this));
			// init task call bus seating
			asyncTasks.add(new GetBusSeatingDescAsyncTask(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSSEATING, "0"),
					nextClientTimeBusSeating, this));
			// init task call bus service
			asyncTasks.add(new GetBusServiceAsyncTask(this, prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSSERVICE, "0"),
					nextClientTimeBusService, downloadInfos, this));
			// init task call external service
			asyncTasks.add(new GetExtServiceAsyncTask(prefs.getString(Constant.PROPERTY_CLIENTTIMEEXT, "0"),
					nextClientTimeExt, this));
			// init task call external service common
			asyncTasks.add(new GetExtServiceCommonAsyncTask(this, prefs.getString(Constant.PROPERTY_CLIENTTIMEEXTCOMMON, "0"),
					nextClientTimeExtCommon, downloadInfos, this));
			// init task call external service detail
			asyncTasks.add(new GetExtServiceDetailAsyncTask(this, prefs.getString(Constant.PROPERTY_CLIENTTIMEEXTDETAIL, "0"),
					nextClientTimeExtDetail, downloadInfos, this));
			// init task call external service detail component
			asyncTasks.add(new GetExtServiceDetailComponentAsyncTask(prefs.getString(Constant.PROPERTY_CLIENTTIMEEXTDETAILCOMPONENT, "0"),
					nextClientTimeExtDetailComponent, this));
			// init task call external service detail floor map
			asyncTasks.add(new GetExtServiceDetailFloorMapAsyncTask(this, prefs.getString(Constant.PROPERTY_CLIENTTIMEEXTDETAILFLOORMAP, "0"),
					nextClientTimeExtDetailFloorMap, downloadInfos, this));
			// init task call external service gallery image
			asyncTasks.add(new GetExtServiceGalleryImageAsyncTask(this, prefs.getString(Constant.PROPERTY_CLIENTTIMEEXTGALLERY, "0"),
					nextClientTimeExtGallery, downloadInfos, this));
		} else {
			// Default GetAllModelAsycTask
			Queue<String> clientTime = new LinkedList<String>();
			// The queue is first-in first-out, so GetAllModelAsyncTask receives the fourteen times
			// in exactly this order, manga first and gallery last.
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEMANGA, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSPLACE, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSSCHEDULE, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUS, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSIMAGE, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSFEATURE, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSSEATING, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSSERVICE, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEEXT, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEEXTCOMMON, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEEXTDETAIL, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEEXTDETAILCOMPONENT, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEEXTDETAILFLOORMAP, "0"));
			clientTime.add(prefs.getString(Constant.PROPERTY_CLIENTTIMEEXTGALLERY, "0"));

			// This path queues only two tasks, the combined model task and the campaign task; news
			// and coupons are not fetched here.
			asyncTasks.add(new GetAllModelAsyncTask(this, clientTime,
					nextClientTime,
                    downloadInfos, this));
			
			// init GetCampaignAsyncTask
			asyncTasks.add(new GetCampaignAsyncTask(this, prefs.getString(Constant.PROPERTY_CLIENTTIMECAMPAIGN, "0"),
					nextClientTimeCampaign, downloadInfos, this));
		}

		// Set Unit Progress
		unitWsProgress = MAX_WS_PROGRESS / asyncTasks.size();

		// The integer division above uses the count of tasks this method added: 2 on the normal
		// path, 14 on a fresh install and 16 or 17 when migrating, so the divisor is never zero
		// and any remainder is dropped. Only the first task is started here; nothing in this
		// method starts the others.
		asyncTasks.get(0).execute();
	}

	/**
	 * Deletes depth-first, children before their directory, because File.delete fails on a
	 * directory that still has entries; a path that does not exist is not a directory, and its
	 * delete just returns false.
	 */
	public void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] children = fileOrDirectory.listFiles();
			// listFiles() returns null when the directory cannot be read
			if (children != null)
				for (File child : children)
					deleteRecursive(child);
		}
		fileOrDirectory.delete();
	}
	
	@Override
	public void checkDownloadCompleted() {
		// check list download file and save shared preferences
		if (getRemainDownloadFileCount() <= 0) {
			// Runs only once no download is left, treating a negative count the same as zero.
			SharedPreferences.Editor editor = prefs.edit();
			
			if (!isFirstRun && !isFirstRunAndroid11) {
				// all models share the client time returned by GetAllModelAsyncTask, which ran
				// only on this path; the reset path keeps each model's own time
				nextClientTimeBus = nextClientTime;
				// These are reference assignments, so all fourteen fields end up naming one
				// builder and each key below stores the same string.
				nextClientTimeBusFeature = nextClientTime;
				nextClientTimeBusImage = nextClientTime;
				nextClientTimeBusPlace = nextClientTime;
				nextClientTimeBusSchedule = nextClientTime;
				nextClientTimeBusSeating = nextClientTime;
				nextClientTimeBusService = nextClientTime;
				nextClientTimeExt = nextClientTime;
				nextClientTimeExtCommon = nextClientTime;
				nextClientTimeExtDetail = nextClientTime;
				nextClientTimeExtDetailComponent = nextClientTime;
				nextClientTimeExtDetailFloorMap = nextClientTime;
				nextClientTimeExtGallery = nextClientTime;
				nextClientTimeManga = nextClientTime;
			}
			editor.putString(Constant.PROPERTY_CLIENTTIMEBUS, nextClientTimeBus.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEBUSFEATURE, nextClientTimeBusFeature.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEBUSIMAGE, nextClientTimeBusImage.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEBUSPLACE, nextClientTimeBusPlace.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEBUSSCHEDULE, nextClientTimeBusSchedule.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEBUSSEATING, nextClientTimeBusSeating.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEBUSSERVICE, nextClientTimeBusService.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEEXT, nextClientTimeExt.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEEXTCOMMON, nextClientTimeExtCommon.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEEXTDETAIL, nextClientTimeExtDetail.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEEXTDETAILCOMPONENT, nextClientTimeExtDetailComponent.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEEXTDETAILFLOORMAP, nextClientTimeExtDetailFloorMap.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEEXTGALLERY, nextClientTimeExtGallery.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEMANGA, nextClientTimeManga.toString());
			// Campaign, news and coupon times are stored only in the cases where their tasks were
			// queued.
			if (!isFirstRun) {
				// Campaign is saved whenever isFirstRun is false, which covers both the normal
				// path and the migration of an existing install.
				editor.putString(Constant.PROPERTY_CLIENTTIMECAMPAIGN, nextClientTimeCampaign.toString());
			}
			if(!isFirstRun && isFirstRunAndroid11) {
				editor.putString(Constant.PROPERTY_CLIENTTIMENEWS, nextClientTimeNews.toString());
				if (ApplicationState.isUserSettingCouponYet(this)) {
					editor.putString(Constant.PROPERTY_CLIENTTIMECOUPON, nextClientTimeCoupon.toString());
				}
			}
            // The flag and the times are saved only after every download finishes and none failed,
            // so a sync that is interrupted or loses a file repeats on the next launch.
            editor.putBoolean(Constant.PROPERTY_IS_FIRST_RUN_ANDROID_11, false);
			// When a download failed, the editor is dropped without commit, so none of these edits
			// is written, the flag included.
			if (!isDownloadFailed) {
				editor.commit();
			}

			// The app moves on to the main tabs whether or not the downloads succeeded, and finish
			// removes this screen so that back does not return to it.
			finish();
			startActivity(new Intent(this, MainTabActivity.class));
		}
	}
}
