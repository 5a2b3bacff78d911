/*
 * Sends one notification action log to the server in the background, and saves it locally when the
 * send does not succeed. The listener is called after either outcome, on the UI thread.
 */
package biz.ralnorex.provider.task;

import android.content.Context;
import android.os.AsyncTask;

import biz.ralnorex.model.NotificationActionLog;
import biz.ralnorex.provider.GetDataFromServer;
import biz.ralnorex.util.Utils;

public class LogNotificationAsyncTask extends AsyncTask<String, Void, Boolean>
{
	private Context context;
	private NotificationActionLog notificationActionLog;
	private BaseAsyncTask.OnCompletedListener onCompletedListener;

	public LogNotificationAsyncTask(Context context, NotificationActionLog notificationActionLog,
			BaseAsyncTask.OnCompletedListener onCompletedListener) {
		this.context = context;
		this.notificationActionLog = notificationActionLog;
		this.onCompletedListener = onCompletedListener;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean ret = false;
		// Without a connection no request is made and the result stays false, so the log is saved
		// below.
		if (Utils.checkInternetConnection(this.context))
		{
			// The outcome depends only on the boolean returned by the server call.
			ret = GetDataFromServer.logNotification(this.context, this.notificationActionLog);
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// keep the log locally so it can be sent later
		if (!result)
		{
			this.notificationActionLog.save();
		}

		if (this.onCompletedListener != null)
		{
			// Called whether or not the send succeeded.
			this.onCompletedListener.onCompleted();
		}
	}
}
