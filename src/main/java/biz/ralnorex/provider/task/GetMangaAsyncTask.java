/*
 * Fetches manga data on a background thread and passes it to the inherited manga handler. The
 * constructor supplies the context and download list to the base class, with the client time and
 * the shared nextClientTime builder.
 */
package biz.ralnorex.provider.task;

import android.content.Context;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.provider.GetDataFromServer;

import java.util.List;

public class GetMangaAsyncTask extends BaseAsyncTask
{

	public GetMangaAsyncTask(Context context, String clientTime, StringBuilder nextClientTime,
			List<DownloadInfo> listDownloadInfo, OnCompletedListener onCompletedListener) {
		super(context, clientTime, nextClientTime, listDownloadInfo, onCompletedListener);
	}

	@Override
	protected Void doInBackground(Object... params) {
		// The result goes to the handler with no null check here.
		executeWsDataManga(GetDataFromServer.getManga(clientTime, nextClientTime));
		return null;
	}
}
