/*
 * Fetches bus place records and saves or deletes them, using the constructor without Context or
 * download list because these records carry no files.
 */
package biz.ralnorex.provider.task;

import biz.ralnorex.provider.GetDataFromServer;

public class GetBusPlaceAsyncTask extends BaseAsyncTask {
    public GetBusPlaceAsyncTask(String clientTime, StringBuilder nextClientTime, OnCompletedListener listener) {
        super(clientTime, nextClientTime, listener);
    }

    @Override
    protected Void doInBackground(Object... objects) {
        executeWsDataBusPlace(GetDataFromServer.getBusPlace(clientTime, nextClientTime));
        return null;
    }
}
