/*
 * Syncs notifications of one type from the server into the local table, shows system notifications
 * for newly delivered items, and updates unread counts. For each fetched item it filters install
 * coupons and deletes replaced logo files. It then decides whether the item counts as newly pushed
 * before saving it, or removes it when it is flagged deleted. Optionally it re-scans stored news
 * that was held back until the user set up coupons. Finally it updates the badge and broadcasts
 * the count. onPostExecute clears the first-coupon-request state once coupons have been set up.
 */
package biz.ralnorex.provider.task;

import android.content.Context;
import android.content.Intent;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.model.Notification;
import biz.ralnorex.provider.GetDataFromServer;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Utils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetNotificationAsyncTask extends BaseAsyncTask
{

	/**
	 * Action of the broadcast sent when countPushNoti is non-zero; its extras are "type" and
	 * "count".
	 */
	public static final String BROADCAST_ACTION = "biz.ralnorex.provider.task.GetNotificationAsyncTask";

	/**
	 * Notification type to fetch, delete and count, compared with Notification.NEWS and
	 * Notification.COUPON.
	 */
	private int type;
	private boolean pushNotify;
	/**
	 * When true, a NEWS run also pushes stored coupon-linked news that was not pushed before.
	 */
	private boolean recheckNewsNotification = false;
	/**
	 * Set false to skip the unread-count update and the broadcast.
	 */
	private boolean updateBadgeNumber = true;

	public GetNotificationAsyncTask(Context context, String clientTime, StringBuilder nextClientTime,
			List<DownloadInfo> listDownloadInfo, OnCompletedListener onCompletedListener, int type, boolean pushNotify) {
		super(context, clientTime, nextClientTime, listDownloadInfo, onCompletedListener);
		this.type = type;
		this.pushNotify = pushNotify;
	}

	public GetNotificationAsyncTask(Context context, String clientTime, StringBuilder nextClientTime,
			List<DownloadInfo> listDownloadInfo, OnCompletedListener onCompletedListener, int type, boolean pushNotify,
			boolean cleanAllData) {
		super(context, clientTime, nextClientTime, listDownloadInfo, onCompletedListener, cleanAllData);
		this.type = type;
		this.pushNotify = pushNotify;
	}

	/**
	 * Must be called before execute(), since doInBackground reads the flag.
	 */
	public void setRecheckNewsNotification(boolean recheck) {
		this.recheckNewsNotification = recheck;
	}

	public void setUpdateBadgeNumber(boolean updateBadgeNumber) {
		this.updateBadgeNumber = updateBadgeNumber;
	}

	@Override
	protected void doDeleteOldData() {
		// Deletes only rows of this task's type, so other notification types survive.
		new Delete().from(Notification.class).where("type=?", type).execute();
	}

	@Override
	protected Void doInBackground(Object... params) {
		super.doInBackground(params);

		List<String> listIds = new ArrayList<String>();
		// listIds starts empty and is filled only by the server call; its entries are parsed as
		// integers below.
		List<Notification> ret = GetDataFromServer.getNotification(context, type, clientTime, nextClientTime, listIds);

		// Read once, so all items in this run see the same coupon setup state.
		boolean userSettingYet = ApplicationState.isUserSettingCouponYet(context);
		int countPushNoti = 0;

		if (ret != null)
		{
			for (int i = 0; i < ret.size(); i++)
			{
				Notification e = ret.get(i);

				// On the first coupon request, each install coupon overwrites the stored install
				// id, so the last one wins. On later requests, any install coupon whose id differs
				// is skipped entirely, with no save and no delete.
				if (e.isInstallCoupon())
				{
					if (ApplicationState.isFirstRequestCoupon(context))
					{
						ApplicationState.setCouponInstallId(context, e.getDbId());
					}
					else
					{
						if (e.getDbId() != ApplicationState.getCouponInstallId(context))
						{
							continue;
						}
					}
				}

				// Must run before e.save(), which would overwrite the stored logo names it
				// compares.
				deleteUnusedResources(e);

				if (!e.isDelete())
				{
					// type 1 items linked to a coupon are only counted once the user has set up coupons
					boolean linkedCoupon = (e.getType() == Notification.NEWS && e.hasLinkedToCoupon());
					// Looks for an already-delivered active copy. An item whose delivery start is
					// still in the future counts as new here.
					List<Notification> listNotification = new Select().from(Notification.class)
							.where("dbId = ?", e.getDbId()).and("status = ?", true)
							.and("deliveryTimeFrom <= ?", System.currentTimeMillis()).execute();
					Notification oldNotification = null;
					if (listNotification.size() > 0)
					{
						oldNotification = listNotification.get(0);
					}

					if (oldNotification == null)
					{
						// A deliveryTimeTo of 0 means no end time; otherwise an item past its end
						// is saved but not counted or pushed.
						if (e.getDeliveryTimeTo() == 0 || e.getDeliveryTimeTo() >= System.currentTimeMillis())
						{
							if (userSettingYet || !linkedCoupon)
							{
								countPushNoti++;
								// countPushNoti still rises when pushNotify is false, so the badge
								// updates without a system notification.
								if (pushNotify && e.isPushNotification())
								{
									Utils.createNotification(context, e);
								}
								e.setIsClientPushNotification(true);
							}
						}
					}
					else
					{
						if (userSettingYet || !linkedCoupon)
						{
							// an expired item is not counted or shown, as for a new one
							if (oldNotification.isClientPushNotification()
									|| (e.getDeliveryTimeTo() != 0 && e.getDeliveryTimeTo() < System.currentTimeMillis()))
							{
								e.setIsClientPushNotification(oldNotification.isClientPushNotification());
							}
							else
							{
								countPushNoti++;
								if (pushNotify && e.isPushNotification())
								{
									Utils.createNotification(context, e);
								}
								e.setIsClientPushNotification(true);
							}
						}
						else
						{
							// A coupon-linked news item, before the user has set up coupons, keeps
							// its stored flag. The recheck pass can then pick it up later.
							e.setIsClientPushNotification(oldNotification.isClientPushNotification());
						}
					}

					e.save();
					downloadInfos.add(new DownloadInfo(e.getLogo()));
					downloadInfos.add(new DownloadInfo(e.getLogoThumb()));
				}
				else
				{
					new Delete().from(Notification.class).where("dbId = ?", e.getDbId()).execute();
					// Removing the item shifts the rest left, so i-- makes the next pass read the
					// element that moved into slot i. For example, removing index 2 of 5 moves the
					// old index 3 to index 2.
					ret.remove(i);
					i--;
				}
			}

			// Unlike the campaign task, this runs only when ret is non-null.
			for (String id : listIds)
			{
				new Delete().from(Notification.class).where("dbId = ?", Integer.parseInt(id)).execute();
			}
		}

		if (recheckNewsNotification && userSettingYet && type == Notification.NEWS)
		{
			// Picks stored active news that has been delivered but not yet pushed; the coupon-link
			// check follows in the loop.
			List<Notification> listNoti = new Select().from(Notification.class)
					.where("type = ?", Notification.NEWS).and("isClientPushNotification = ?", false)
					.and("status = ?", true).and("deliveryTimeFrom <= ?", System.currentTimeMillis()).execute();
			for (Notification e : listNoti)
			{
				if ((e.getDeliveryTimeTo() == 0 || e.getDeliveryTimeTo() >= System.currentTimeMillis())
						&& e.hasLinkedToCoupon())
				{
					countPushNoti++;
					// This push depends only on the item's own flag, not on pushNotify.
					if (e.isPushNotification())
					{
						Utils.createNotification(context, e);
					}
					e.setIsClientPushNotification(true);
					e.save();
				}
			}
		}

		if (updateBadgeNumber && countPushNoti != 0)
		{
			// Any type other than NEWS is counted as unread coupons.
			if (type == Notification.NEWS)
			{
				ApplicationState.updateUnreadNews(context, countPushNoti);
			}
			else
			{
				ApplicationState.updateUnreadCoupon(context, countPushNoti);
			}

			Intent intent = new Intent(BROADCAST_ACTION);
			intent.putExtra("type", type);
			intent.putExtra("count", countPushNoti);
			context.sendBroadcast(intent);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		// Once coupons have been set up, later coupon runs stop recording a new install id and
		// only accept the recorded one.
		if (type == Notification.COUPON)
		{
			boolean firstRequest = ApplicationState.isFirstRequestCoupon(context);
			boolean userSettingYet = ApplicationState.isUserSettingCouponYet(context);
			if (firstRequest && userSettingYet)
			{
				ApplicationState.setFirstRequestCouponState(context, false);
			}
		}
		// Runs after the state update, so base completion handling sees the cleared flag.
		super.onPostExecute(v);
	}

	/**
	 * Deletes the stored logo and thumbnail files when the incoming item names different ones;
	 * empty or unchanged names are kept.
	 */
	private void deleteUnusedResources(Notification newItem) {
		// a full download ("0") starts from scratch, so there are no old files to compare
		if ("0".equals(clientTime))
		{
			return;
		}

		Notification oldItem = new Select().from(Notification.class).where("dbId = ?", newItem.getDbId())
				.executeSingle();
		if (oldItem != null)
		{
			if (!oldItem.getLogo().isEmpty() && !oldItem.getLogo().equals(newItem.getLogo()))
			{
				deleteLocalFile(oldItem.getLogo());
			}

			if (!oldItem.getLogoThumb().isEmpty() && !oldItem.getLogoThumb().equals(newItem.getLogoThumb()))
			{
				deleteLocalFile(oldItem.getLogoThumb());
			}
		}
	}

	/**
	 * Deletes name only when its canonical path is inside the local directory with a trailing
	 * separator. Paths outside it, or an IOException, leave the file in place.
	 */
	private void deleteLocalFile(String name) {
		String localDir = Constant.getLocalDir(context);
		File file = new File(localDir + "/" + name);
		try
		{
			String basePath = new File(localDir + "/").getCanonicalPath();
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
