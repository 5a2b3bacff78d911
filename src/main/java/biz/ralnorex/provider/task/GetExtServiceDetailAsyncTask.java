/*
 * Fetches extra-service detail data on a background thread and passes it to the inherited detail
 * handler. The constructor supplies the context and download list to the base class, with the
 * client time and the shared nextClientTime builder.
 */
package biz.ralnorex.provider.task;

import android.content.Context;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.provider.GetDataFromServer;

import java.util.List;

public class GetExtServiceDetailAsyncTask extends BaseAsyncTask
{

	public GetExtServiceDetailAsyncTask(Context context, String clientTime, StringBuilder nextClientTime,
			List<DownloadInfo> listDownloadInfo, OnCompletedListener onCompletedListener) {
		super(context, clientTime, nextClientTime, listDownloadInfo, onCompletedListener);
	}

	@Override
	protected Void doInBackground(Object... params) {
		// Handling, including any download queueing, is left to the inherited method.
		executeWsDataExtServiceDetail(GetDataFromServer.getExtServiceDetail(clientTime, nextClientTime));
		return null;
	}
}
