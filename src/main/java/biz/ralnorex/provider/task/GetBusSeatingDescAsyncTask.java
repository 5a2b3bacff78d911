/*
 * Fetches bus seating descriptions in the background and hands them to the inherited handler. It
 * uses the short constructor, which takes no context or download list.
 */
package biz.ralnorex.provider.task;

import biz.ralnorex.provider.GetDataFromServer;

public class GetBusSeatingDescAsyncTask extends BaseAsyncTask
{

	public GetBusSeatingDescAsyncTask(String clientTime, StringBuilder nextClientTime,
			OnCompletedListener onCompletedListener) {
		super(clientTime, nextClientTime, onCompletedListener);
	}

	@Override
	protected Void doInBackground(Object... params) {
		executeWsDataBusSeatingDesc(GetDataFromServer.getBusSeatingDesc(clientTime, nextClientTime));
		return null;
	}
}
