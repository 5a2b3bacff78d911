/*
 * Fetches extra-service detail components in the background and passes them to the inherited
 * handler. It uses the short constructor, which takes no context or download list.
 */
package biz.ralnorex.provider.task;

import biz.ralnorex.provider.GetDataFromServer;

public class GetExtServiceDetailComponentAsyncTask extends BaseAsyncTask
{

	public GetExtServiceDetailComponentAsyncTask(String clientTime, StringBuilder nextClientTime,
			OnCompletedListener onCompletedListener) {
		super(clientTime, nextClientTime, onCompletedListener);
	}

	@Override
	protected Void doInBackground(Object... params) {
		// The fetch and the handler run in sequence on the background thread.
		executeWsDataExtServiceDetailComponent(GetDataFromServer.getExtServiceDetailComponent(clientTime,
				nextClientTime));
		return null;
	}
}
