/*
 * Shows one Notification, a news item or a coupon, with its title, its HTML content in a WebView,
 * an optional logo, a date line, an optional link and category badges. newInstance takes the row
 * itself and also stores its dbId in the arguments, so onCreate can read the row back from the
 * database when the field is empty after recreation. Tapping the link reloads the row, logs the
 * first click only once, and hands the link to the host's OnLinkToClickedListener with a title
 * chosen by type.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.frag.base.BaseFragment;
import biz.ralnorex.listener.OnLinkToClickedListener;
import biz.ralnorex.model.Notification;
import biz.ralnorex.model.NotificationActionLog;
import biz.ralnorex.provider.task.LogNotificationAsyncTask;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.DateTimeHelper;

import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class NotificationDetailFragment extends BaseFragment {
	private Notification notification;
	private OnLinkToClickedListener onLinkToClickedListener;
	
	public NotificationDetailFragment() {
	}
	
	public static NotificationDetailFragment newInstance(Notification notification) {
		NotificationDetailFragment fragment = new NotificationDetailFragment();
		fragment.notification = notification;
		// The dbId is kept in the arguments, from which onCreate reads the row again when the
		// fragment is recreated.
		Bundle args = new Bundle();
		args.putInt("dbId", notification.getDbId());
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a fragment built by the system has a null field here; one made through newInstance
		// already holds the row and skips the query.
		if (notification == null) {
			notification = new Select().from(Notification.class).where("dbId = ?", getArguments().getInt("dbId")).executeSingle();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Empty or failed logos fall back to ic_item_noimage; RGB_565 stores two bytes per pixel
		// instead of the four of ARGB_8888, halving bitmap memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_item_noimage)
				.showImageOnFail(R.drawable.ic_item_noimage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		View rootView = inflater.inflate(R.layout.fragment_notification_detail, container, false);
		initTitleBar(rootView);
		
		TextView tvDateTop = (TextView) rootView.findViewById(R.id.tv_date_top);
		TextView tvDateBottom = (TextView) rootView.findViewById(R.id.tv_date_bottom);
		TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
		TextView tvUrl = (TextView) rootView.findViewById(R.id.tv_url);
		ImageView ivPic = (ImageView) rootView.findViewById(R.id.iv_pic);
		WebView webView = (WebView) rootView.findViewById(R.id.webView);
		TextView tvCategory1 = (TextView) rootView.findViewById(R.id.tv_category1);
		TextView tvCategory2 = (TextView) rootView.findViewById(R.id.tv_category2);
		TextView tvCategory4 = (TextView) rootView.findViewById(R.id.tv_category4);
		TextView tvCategory5 = (TextView) rootView.findViewById(R.id.tv_category5);
		
		// Coupons (type 2) show the date at the bottom
		TextView tvDate = tvDateTop;
		if(notification.getType() == Notification.COUPON)
			tvDate = tvDateBottom;
		
		String dateText = "";
		// News shows the delivery start as a date only. Other types use the end time: zero or
		// negative means no end and gets a fixed text, an install-app coupon gets empty text, and
		// any other end is formatted with hours and minutes.
		if(notification.getType() == Notification.NEWS)
			dateText = DateTimeHelper.dateTimeToDateStringYYYYMMDD(new Date(notification.getDeliveryTimeFrom()));
		else {
			if(notification.getDeliveryTimeTo() <= 0)
				dateText = "有効期限 : 無期限";
			else if(notification.getCouponType() == Notification.INSTALL_APP_COUPON)
				dateText = "";
			else
				dateText = "有効期限 : " + DateTimeHelper.dateTimeToDateStringYYYYMMDDHHMM(new Date(notification.getDeliveryTimeTo())) + "まで";
		}
		
		// For an install-app coupon the date view is left untouched, so it keeps whatever text and
		// visibility the layout gives it.
		if(notification.getCouponType() != Notification.INSTALL_APP_COUPON) {
			tvDate.setText(dateText);
			tvDate.setVisibility(View.VISIBLE);
		}
		
		tvTitle.setText(notification.getTitle());
		
		// The HTML is passed base64 encoded, from bytes in the platform default charset, so
		// loadData does not read characters such as '#' or '%' in the content as URL syntax.
		webView.loadData(Base64.encodeToString(notification.getContent().getBytes(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
		// A non-empty logo is loaded from the path Constant.getLocalFilePath builds for it; an
		// empty logo hides the image view instead.
		if(!notification.getLogo().isEmpty())
			ImageLoader.getInstance().displayImage(Constant.getLocalFilePath(getActivity(), notification.getLogo()), ivPic, options);
		else
			ivPic.setVisibility(View.GONE);
		
		if(!notification.getLinkTo().isEmpty()) {
			tvUrl.setVisibility(View.VISIBLE);
			tvUrl.setText(notification.getLabel());
			tvUrl.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Reads the row again instead of using the held object, whose clicked flag is
					// not updated by an earlier tap, because that tap saves this freshly read
					// copy.
					Notification noti = new Select().from(Notification.class)
							.where("dbId = ?", notification.getDbId()).executeSingle();
					// Nothing happens when the row is gone from the database or the fragment has
					// been detached.
					if(noti != null && onLinkToClickedListener != null) {
						// Log
						if(!noti.isClicked()) {
							// Action 2 is logged with the current time in seconds; the row is then
							// marked clicked and saved, so later taps skip the log.
							new LogNotificationAsyncTask(getActivity(), 
									new NotificationActionLog(2, noti.getDbId(), System.currentTimeMillis() / 1000), null).execute();
							noti.setClicked(true);
							noti.save();
						}
						
						if (noti.getType() == Notification.COUPON) {
							onLinkToClickedListener.onLinkToClicked(noti.getLinkTo(), getString(R.string.title_deal_detail));
						} else {
							onLinkToClickedListener.onLinkToClicked(noti.getLinkTo(), getString(R.string.title_news_detail));
						}
					}
				}
			});
		}
		
		// Categories
		String categories = notification.getCategories();
		// All four badges start hidden, and each is shown when its service code, as text, occurs
		// in the categories string; categories must not be null.
		tvCategory1.setVisibility(View.GONE);
		tvCategory2.setVisibility(View.GONE);
		tvCategory4.setVisibility(View.GONE);
		tvCategory5.setVisibility(View.GONE);
		if(categories.contains(String.valueOf(Constant.SERVICE_BUS)))
			tvCategory1.setVisibility(View.VISIBLE);
		if(categories.contains(String.valueOf(Constant.SERVICE_LOUNGE)))
			tvCategory2.setVisibility(View.VISIBLE);
		if(categories.contains(String.valueOf(Constant.SERVICE_RENT)))
			tvCategory4.setVisibility(View.VISIBLE);
		if(categories.contains(String.valueOf(Constant.SERVICE_HOUSE)))
			tvCategory5.setVisibility(View.VISIBLE);
		
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            // A host that does not implement OnLinkToClickedListener fails here at attach time
            // with a ClassCastException naming the activity.
            onLinkToClickedListener = (OnLinkToClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onLinkToClickedListener");
        }
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		onLinkToClickedListener = null;
	}

}
