/*
 * Syncs campaign records from the server into the local ActiveAndroid table, then queues each kept
 * campaign's logo for download. For each returned campaign it first deletes a local logo file that
 * the new data replaces. It then saves the campaign, or removes it when it is flagged deleted. Ids
 * that the server call adds to listIds are deleted afterwards. The base doInBackground runs first,
 * and doDeleteOldData is this class's hook for wiping the whole table.
 */
package biz.ralnorex.provider.task;

import android.content.Context;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.provider.GetDataFromServer;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Utils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetCampaignAsyncTask extends BaseAsyncTask
{
	public GetCampaignAsyncTask(Context context, String clientTime, StringBuilder nextClientTime,
			List<DownloadInfo> listDownloadInfo, OnCompletedListener onCompletedListener) {
		super(context, clientTime, nextClientTime, listDownloadInfo, onCompletedListener);
	}

	/**
	 * The extra cleanAllData flag is passed to the base class, which decides whether
	 * doDeleteOldData runs.
	 */
	public GetCampaignAsyncTask(Context context, String clientTime, StringBuilder nextClientTime,
			List<DownloadInfo> listDownloadInfo, OnCompletedListener onCompletedListener, boolean cleanAllData) {
		super(context, clientTime, nextClientTime, listDownloadInfo, onCompletedListener, cleanAllData);
	}

	@Override
	protected void doDeleteOldData() {
		// Removes every campaign row, with no filter.
		new Delete().from(Campaign.class).execute();
	}

	@Override
	protected Void doInBackground(Object... params) {
		// Runs the base step before anything is fetched, so any cleanup it does happens before new
		// rows are saved.
		super.doInBackground(params);

		// Starts empty and is filled only by the server call; an entry that is not an integer
		// makes Integer.parseInt throw below.
		List<String> listIds = new ArrayList<String>();
		List<Campaign> ret = GetDataFromServer.getCampaign(context, clientTime, nextClientTime, listIds);

		if (ret != null)
		{
			for (Campaign e : ret)
			{
				// This must run before save(), because it reads the stored row to find the old
				// logo. After the save, the old name would be gone.
				deleteUnusedResources(e);
				if (!e.isDelete())
				{
					e.save();
					downloadInfos.add(new DownloadInfo(e.getLogo()));
				}
				else
				{
					// A campaign flagged as deleted is removed by dbId and is not queued for
					// download.
					new Delete().from(Campaign.class).where("dbId = ?", e.getDbId()).execute();
				}
			}
		}

		// This loop runs even when ret is null, so ids collected by a failed fetch are still
		// removed.
		for (String id : listIds)
		{
			new Delete().from(Campaign.class).where("dbId = ?", Integer.parseInt(id)).execute();
		}
		return null;
	}

	/**
	 * Compares the stored campaign with the incoming one and deletes the old logo file when the
	 * logo name changed. For example, stored "a.png" and new "b.png" deletes a.png.
	 */
	private void deleteUnusedResources(Campaign newItem) {
		// a full download ("0") starts from scratch, so there are no old files to compare
		if ("0".equals(clientTime))
		{
			return;
		}

		Campaign oldItem = new Select().from(Campaign.class).where("dbId = ?", newItem.getDbId()).executeSingle();
		if (oldItem != null)
		{
			// An empty old logo, or an unchanged name, leaves the file alone.
			if (!oldItem.getLogo().isEmpty() && !oldItem.getLogo().equals(newItem.getLogo()))
			{
				deleteLocalFile(oldItem.getLogo());
			}
		}
	}

	/**
	 * Deletes name only when its canonical path lies inside the local directory. A name such as
	 * "../x" that resolves outside it is skipped, and an IOException also skips the delete.
	 */
	private void deleteLocalFile(String name) {
		String localDir = Constant.getLocalDir(context);
		File file = new File(localDir + "/" + name);
		try
		{
			String basePath = new File(localDir + "/").getCanonicalPath();
			// The trailing separator stops a sibling such as ".../dir2" from matching the base
			// ".../dir".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!file.getCanonicalPath().startsWith(prefix))
			{
				return;
			}
		}
		catch (IOException ex)
		{
			return;
		}
		Utils.deleteRecursive(file);
	}
}
