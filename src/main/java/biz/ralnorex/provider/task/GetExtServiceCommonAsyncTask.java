/*
 * Fetches common extra-service data on a background thread and hands it to the inherited handler.
 * It passes the client time and the shared nextClientTime builder, and it keeps the context and
 * download list for the base class.
 */
package biz.ralnorex.provider.task;

import android.content.Context;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.provider.GetDataFromServer;

import java.util.List;

public class GetExtServiceCommonAsyncTask extends BaseAsyncTask
{

	public GetExtServiceCommonAsyncTask(Context context, String clientTime, StringBuilder nextClientTime,
			List<DownloadInfo> listDownloadInfo, OnCompletedListener onCompletedListener) {
		super(context, clientTime, nextClientTime, listDownloadInfo, onCompletedListener);
	}

	@Override
	protected Void doInBackground(Object... params) {
		// The server result goes to the handler without a null check here.
		executeWsDataExtServiceCommon(GetDataFromServer.getExtServiceCommon(clientTime, nextClientTime));
		return null;
	}
}
