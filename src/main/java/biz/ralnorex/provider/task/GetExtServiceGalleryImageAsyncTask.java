/*
 * Fetches extra-service gallery image data on a background thread and passes it to the inherited
 * gallery handler. The constructor supplies the context and download list to the base class, with
 * the client time and the shared nextClientTime builder.
 */
package biz.ralnorex.provider.task;

import android.content.Context;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.provider.GetDataFromServer;

import java.util.List;

public class GetExtServiceGalleryImageAsyncTask extends BaseAsyncTask
{

	public GetExtServiceGalleryImageAsyncTask(Context context, String clientTime, StringBuilder nextClientTime,
			List<DownloadInfo> listDownloadInfo, OnCompletedListener onCompletedListener) {
		super(context, clientTime, nextClientTime, listDownloadInfo, onCompletedListener);
	}

	@Override
	protected Void doInBackground(Object... params) {
		// Any image downloads depend on how the inherited handler uses the download list.
		executeWsDataExtServiceGalleryImage(GetDataFromServer.getExtServiceGalleryImage(clientTime, nextClientTime));
		return null;
	}
}
