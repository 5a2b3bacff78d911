/*
 * Fetches bus image records through GetDataFromServer.getBusImage and stores them, removing a
 * replaced pic file and queuing each saved record's pic for download.
 */
package biz.ralnorex.provider.task;

import android.content.Context;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.provider.GetDataFromServer;

import java.util.List;

public class GetBusImageAsyncTask extends BaseAsyncTask {
    public GetBusImageAsyncTask(Context context, String clientTime, StringBuilder nextClientTime, List<DownloadInfo> downloadInfos, OnCompletedListener listener) {
        super(context, clientTime, nextClientTime, downloadInfos, listener);
    }

    @Override
    protected Void doInBackground(Object... objects) {
        // A null result from getBusImage is ignored by executeWsDataBusImage.
        executeWsDataBusImage(GetDataFromServer.getBusImage(clientTime, nextClientTime));
        return null;
    }
}
