/*
 * Fetches bus schedule data on a background thread and hands it to the inherited bus-schedule
 * handler. It passes the client time and the shared nextClientTime builder to the server call, and
 * it keeps the context and download list for the base class.
 */
package biz.ralnorex.provider.task;

import android.content.Context;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.provider.GetDataFromServer;

import java.util.List;

public class GetBusScheduleAsyncTask extends BaseAsyncTask
{

	public GetBusScheduleAsyncTask(Context context, String clientTime, StringBuilder nextClientTime,
			List<DownloadInfo> listDownloadInfo, OnCompletedListener onCompletedListener) {
		super(context, clientTime, nextClientTime, listDownloadInfo, onCompletedListener);
	}

	@Override
	protected Void doInBackground(Object... params) {
		// The server call and the inherited handler both run in the background, so nothing here
		// touches the UI thread.
		executeWsDataBusSchedule(GetDataFromServer.getBusSchedule(clientTime, nextClientTime));
		return null;
	}
}
