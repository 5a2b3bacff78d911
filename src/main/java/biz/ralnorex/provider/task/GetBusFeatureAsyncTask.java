/*
 * Fetches bus feature records and saves or deletes them, using the constructor without Context or
 * download list because these records carry no files.
 */
package biz.ralnorex.provider.task;

import biz.ralnorex.provider.GetDataFromServer;

public class GetBusFeatureAsyncTask extends BaseAsyncTask {
    public GetBusFeatureAsyncTask(String clientTime, StringBuilder nextClientTime, OnCompletedListener listener) {
        super(clientTime, nextClientTime, listener);
    }

    @Override
    protected Void doInBackground(Object... objects) {
        executeWsDataBusFeature(GetDataFromServer.getBusFeature(clientTime, nextClientTime));
        return null;
    }
}
