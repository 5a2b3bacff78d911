/*
 * Fetches bus records through GetDataFromServer.getBus with clientTime and nextClientTime, then
 * stores them, removing replaced logo, thumbnail and seating-map files and queuing the new ones
 * for download.
 */
package biz.ralnorex.provider.task;

import android.content.Context;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.provider.GetDataFromServer;

import java.util.List;

public class GetBusAsyncTask extends BaseAsyncTask {
    public GetBusAsyncTask(Context context, String clientTime, StringBuilder nextClientTime, List<DownloadInfo> downloadInfos, OnCompletedListener listener) {
        super(context, clientTime, nextClientTime, downloadInfos, listener);
    }

    @Override
    protected Void doInBackground(Object... objects) {
        // A null result from getBus is ignored by executeWsDataBus.
        executeWsDataBus(GetDataFromServer.getBus(clientTime, nextClientTime));
        return null;
    }
}
