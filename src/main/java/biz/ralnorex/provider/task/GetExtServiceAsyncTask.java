/*
 * Fetches extra-service data in the background and hands it to the inherited handler. It uses the
 * short constructor, which takes no context or download list.
 */
package biz.ralnorex.provider.task;

import biz.ralnorex.provider.GetDataFromServer;

public class GetExtServiceAsyncTask extends BaseAsyncTask
{

	public GetExtServiceAsyncTask(String clientTime, StringBuilder nextClientTime, OnCompletedListener onCompletedListener) {
		super(clientTime, nextClientTime, onCompletedListener);
	}

	@Override
	protected Void doInBackground(Object... params) {
		executeWsDataExtService(GetDataFromServer.getExtService(clientTime, nextClientTime));
		return null;
	}
}
