/*
 * Lists notifications of one type, news or coupons, in a pull-to-refresh list filtered by a row of
 * five category tabs. updateDateList builds the list from the local database. It runs on tab taps,
 * through loadDataToUI on resume, and on each tick of a Timer that onAttach starts and onDetach
 * cancels. A pull refresh instead starts GetNotificationAsyncTask through startCallWs. Tapping a
 * row logs its first view, marks it read and passes it to the host. For coupons, both the refresh
 * and any row whose link contains ":coupon:" stay blocked until the user has saved coupon
 * settings.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import biz.ralnorex.R;
import biz.ralnorex.activity.MainTabActivity;
import biz.ralnorex.activity.MoreActivity;
import biz.ralnorex.adapter.NotificationAdapter;
import biz.ralnorex.anim.ChangeTopAnimation;
import biz.ralnorex.frag.base.BasePullRefreshFragment;
import biz.ralnorex.listener.OnLinkToClickedListener;
import biz.ralnorex.model.Notification;
import biz.ralnorex.model.NotificationActionLog;
import biz.ralnorex.provider.task.GetNotificationAsyncTask;
import biz.ralnorex.provider.task.LogNotificationAsyncTask;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.Constant;
import biz.ralnorex.view.CustomTabHost;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationFragment extends BasePullRefreshFragment {
	/**
	 * Shared with the adapter, so it is only ever refilled in place, never reassigned.
	 */
	private List<Notification> notifications = new ArrayList<Notification>();
	/**
	 * Handed to GetNotificationAsyncTask; when loadDataToUI finds text in it, that text is saved
	 * under the type's client time key and a fresh builder replaces it.
	 */
	private StringBuilder nextClientTimeNotification = new StringBuilder();
	private NotificationAdapter notificationAdapter;
    private OnNotificationSelectedListener onNotificationSelectedListener;
    private OnLinkToClickedListener onLinkToClickedListener;
    
    /**
     * Set through newInstance, which keeps it in the arguments for onCreate. 1 uses the
     * "clientTimeNews" key and any other value uses "clientTimeCoupon". 2 also turns on the coupon
     * UI and the coupon gate.
     */
    private int type;
    
    private Timer timerRefreshData;
    
    // Top Tabs
    private FrameLayout flTab1, flTab2, flTab3, flTab5, flTab6;
    /**
     * Index of the selected top tab, 0 to 4; 0 shows all categories and 1 to 4 map to service
     * codes as getCurrentSelectedCategory shows.
     */
    private int tabIndex = 0;
    /**
     * Top margin of an unselected tab, taken from flTab2's layout; the selected tab uses a margin
     * of 0.
     */
    private int topUnselected = 0;
	
	public static NotificationFragment newInstance(int type) {
		NotificationFragment fragment = new NotificationFragment();
		fragment.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	public NotificationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Restores type from the arguments, because a fragment recreated by the system comes from
		// the empty constructor and does not get the field set by newInstance.
		type = getArguments().getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
		initTitleBar(rootView);
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        notificationAdapter = new NotificationAdapter(context, R.layout.item_notification, R.id.tv_title, notifications);
        ListView lvNotification = (ListView) rootView.findViewById(R.id.lv_notification);
		lvNotification.setAdapter(notificationAdapter);
		lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {				
				// Reloads the row by dbId so the viewed flag is the current saved one and not the
				// copy held in the list.
				Notification noti = new Select().from(Notification.class)
						.where("dbId = ?", notifications.get(position).getDbId()).executeSingle();
				if(noti != null && onNotificationSelectedListener != null) {
					if(!noti.isViewed()) {
						// Action 1 is logged once per row with the time in seconds; viewed is then
						// saved, so later taps skip the log.
						new LogNotificationAsyncTask(context, 
								new NotificationActionLog(1, noti.getDbId(), System.currentTimeMillis() / 1000), null).execute();
						noti.setViewed(true);
						noti.save();
					}
					
					// Update Read
					((NotificationAdapter.ViewHolder)itemView.getTag()).updateReadState(true);
					
					onNotificationSelectedListener.onNotificationSelected(noti);
				}
			}
		});
		
		// Top Tabs
		initTopTabs(rootView);
		
		// Coupon list
		if(type == Notification.COUPON) {
			// For coupons, tab 1 gets the coupon background and icon, and a settings icon, a
			// bottom banner and a coupon list selector are added.
			flTab1.setBackgroundResource(R.drawable.bg_tab_notification_1_coupon);
			((ImageView)rootView.findViewById(R.id.iv_tab_1)).setImageResource(R.drawable.ic_menu_coupon);
			ImageView ivSetting = (ImageView) rootView.findViewById(R.id.iv_setting);
			ivSetting.setVisibility(View.VISIBLE);
			ivSetting.setOnClickListener(new View.OnClickListener() {
			 	@Override
			 	public void onClick(View v) {
			 		// The settings icon goes through the parent MainTabActivity: it flags the more
			 		// tab as clicked, switches to tab 3, and only then reads the current local
			 		// activity, which it casts to MoreActivity to show content 2.
			 		MainTabActivity mainActivity = (MainTabActivity)getActivity().getParent();
			 		((CustomTabHost) mainActivity.getTabHost()).setTabMoreClicked(true);
			 		mainActivity.switchTab(3);
			 		((MoreActivity)mainActivity.getLocalActivityManager().getCurrentActivity()).swichMoreContent(2);
			 	}
			});
			
			ImageView ivBottomBanner = (ImageView) rootView.findViewById(R.id.iv_bottom_banner);
			ivBottomBanner.setVisibility(View.VISIBLE);
			ivBottomBanner.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The banner opens the coupon URL through the host's link listener, which
					// onAttach set.
					onLinkToClickedListener.onLinkToClicked(Constant.getCouponUrl(), getString(R.string.title_coupon_list_webview));
				}
			});
			
			lvNotification.setSelector(R.drawable.list_item_coupon);
		}
		
		return rootView;
	}
	
	@Override
	public void onRefresh() {
		// Without saved coupon settings, a coupon list stops the spinner and returns before
		// super.onRefresh, so no web service call starts.
		if(type == Notification.COUPON && !ApplicationState.isUserSettingCouponYet(context)) {
			// Do Nothing, User must setting first
			swipeLayout.setRefreshing(false);
			return;
		}
		super.onRefresh();
	}
	
	private void initTopTabs(View rootView) {
		flTab1 = (FrameLayout) rootView.findViewById(R.id.fl_tab_1);
		flTab2 = (FrameLayout) rootView.findViewById(R.id.fl_tab_2);
		flTab3 = (FrameLayout) rootView.findViewById(R.id.fl_tab_3);
		flTab5 = (FrameLayout) rootView.findViewById(R.id.fl_tab_5);
		flTab6 = (FrameLayout) rootView.findViewById(R.id.fl_tab_6);
		
		((ImageView)rootView.findViewById(R.id.iv_tab_1)).setColorFilter(Color.WHITE);
		((ImageView)rootView.findViewById(R.id.iv_tab_2)).setColorFilter(Color.WHITE);
		((ImageView)rootView.findViewById(R.id.iv_tab_3)).setColorFilter(Color.WHITE);
		((ImageView)rootView.findViewById(R.id.iv_tab_5)).setColorFilter(Color.WHITE);
		((ImageView)rootView.findViewById(R.id.iv_tab_6)).setColorFilter(Color.WHITE);
		
		flTab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedTab(0);
				updateDateList(0);
			}
		});
		flTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedTab(1);
				updateDateList(Constant.SERVICE_BUS);
			}
		});
		flTab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedTab(2);
				updateDateList(Constant.SERVICE_LOUNGE);
			}
		});
		flTab5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedTab(3);
				updateDateList(Constant.SERVICE_RENT);
			}
		});
		flTab6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedTab(4);
				updateDateList(Constant.SERVICE_HOUSE);
			}
		});
		
		// Read after the tab listeners are set. The setSelectedTab(0) that follows returns at once
		// while tabIndex is still 0, so the tabs keep their layout margins on first show.
		topUnselected = ((LinearLayout.LayoutParams)flTab2.getLayoutParams()).topMargin;
		
		// Init tab on Create
		setSelectedTab(0);
	}
	
	private void setSelectedTab(int newIndex) {
		// Tapping the tab that is already selected does nothing, which also avoids animating one
		// view in both directions.
		if(newIndex == tabIndex)
			return;
		
		final FrameLayout flOld = getTabView(tabIndex);
		final FrameLayout flNew = getTabView(newIndex);
		
		// Unselected
		ChangeTopAnimation animOld = new ChangeTopAnimation(flOld, 0, topUnselected, 200);
		// The old tab moves toward topUnselected and the new one toward 0. Each onAnimationEnd
		// writes that end margin into the view's layout params, so the position holds after the
		// animation.
		flOld.startAnimation(animOld);
		animOld.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {									
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)flOld.getLayoutParams();
				params.setMargins(params.leftMargin, topUnselected, params.rightMargin, params.bottomMargin);
				flOld.setLayoutParams(params);
			}
		});
		
		// Selected
		ChangeTopAnimation animNew = new ChangeTopAnimation(flNew, topUnselected, 0, 200);
		flNew.startAnimation(animNew);
		animNew.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {									
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)flNew.getLayoutParams();
				params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
				flNew.setLayoutParams(params);
			}
		});
		
		// Update tabIndex
		tabIndex = newIndex;
	}
	
	/**
	 * Maps indices 0 to 3 to flTab1, flTab2, flTab3 and flTab5; any other index, 4 included, gives
	 * flTab6.
	 */
	private FrameLayout getTabView(int tabIndex) {
		switch (tabIndex) {
		case 0:
			return flTab1;
		case 1:
			return flTab2;
		case 2:
			return flTab3;
		case 3:
			return flTab5;
		default:
			return flTab6;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            onNotificationSelectedListener = (OnNotificationSelectedListener) activity;
            // Both interfaces are checked in one try, so a host missing either one fails with the
            // same message.
            onLinkToClickedListener = (OnLinkToClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onNotificationSelectedListener");
        }
		
		// Reload the list from DB every minute
		timerRefreshData = new Timer();
		// With a delay of 0 a tick can come before onCreateView; updateDateList then returns early
		// because the adapter is still null.
		timerRefreshData.scheduleAtFixedRate(new TickRefreshData(), 0, Constant.REFRESH_UI_PERIOD);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		onNotificationSelectedListener = null;
		onLinkToClickedListener = null;
		
		if(timerRefreshData != null) {
			// Cancelling the timer stops its ticks once the fragment leaves its activity; the next
			// onAttach starts a new one.
			timerRefreshData.cancel();
			timerRefreshData = null;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reloading on every resume picks up rows that were added or changed in the database while
		// the fragment was paused.
		loadDataToUI();
	}
	
	@Override
	public void startCallWs() {
		// The stored client time defaults to "0" when no value has been saved for this type yet.
		GetNotificationAsyncTask task = new GetNotificationAsyncTask(context,
				prefs.getString( (type == Notification.NEWS) ? Constant.PROPERTY_CLIENTTIMENEWS : Constant.PROPERTY_CLIENTTIMECOUPON, "0"), 
				nextClientTimeNotification, 
				downloadInfos, this, type, false);
        addTask(task);
        startRunTask();
	}
	
	@Override
	protected void loadDataToUI() {
		super.loadDataToUI();
		// Uses the category of the selected tab, so a timer tick or resume keeps the filter the
		// user chose.
		updateDateList(getCurrentSelectedCategory());
		
		if(!nextClientTimeNotification.toString().isEmpty()) {
			// Update shared pref clientTime with value from NextClientTime
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString( (type == Notification.NEWS) ? Constant.PROPERTY_CLIENTTIMENEWS : Constant.PROPERTY_CLIENTTIMECOUPON, 
					nextClientTimeNotification.toString());
			editor.commit();			
			nextClientTimeNotification = new StringBuilder();
		}
	}
	
	private void updateDateList(int category) {
		// A timer tick can arrive before onCreateView has built the adapter.
		if(notificationAdapter == null)
			return;
		
		// Read once so every row in this pass is judged by the same setting. The query keeps rows
		// of this type whose status is true and whose start time, in milliseconds, is not after
		// now, newest start first and dbId ascending for ties.
		boolean isUserSettingCouponYet = ApplicationState.isUserSettingCouponYet(context);
		
		// Get Notifications / Coupons in DB
		List<Notification> temps = new Select().from(Notification.class)
				.where("type = ?", type)
				.and("status = ?", true)
				.and("deliveryTimeFrom <= ?", System.currentTimeMillis())
				.orderBy("deliveryTimeFrom desc, dbId asc").execute();
		
		// Each removal steps i back by one so the element that slides into slot i is checked next.
		// For example, with [A, B, C] and A expired, A is removed, i goes to -1, and the loop's
		// i++ brings it to 0, now B.
		for(int i = 0; i < temps.size(); i++) {
			Notification noti = temps.get(i);
			// Remove expired notifications
			if (noti.getDeliveryTimeTo() != 0 && noti.getDeliveryTimeTo() < System.currentTimeMillis()) {
				// A deliveryTimeTo of 0 means no end, so such rows are never removed by this test.
				temps.remove(i);
				i--;
				continue;
			}
			
			// Filter by category (0 = all)
			if (category != 0) {
				// A row whose categories is exactly "0" appears under every tab; otherwise the
				// tab's code must occur as text within categories.
				String categories = noti.getCategories();
				if (!categories.equals("0") && !categories.contains("" + category)) {
					temps.remove(i);
					i--;
					continue;
				}
			}
			
			// Hide coupon links until the user has saved coupon settings
			if (!isUserSettingCouponYet && noti.getLinkTo().indexOf(":coupon:") != -1) {
				// The test searches the whole linkTo, so ":coupon:" anywhere in the link hides the
				// row.
				temps.remove(i);
				i--;
				continue;
			}
		}
		
		// The surviving rows replace the adapter's list in place, and notifyDataSetChanged then
		// redraws it.
		notifications.clear();
		notifications.addAll(temps);
		notificationAdapter.notifyDataSetChanged();
	}
	
	private int getCurrentSelectedCategory() {
		// Mirrors the tab click handlers: the same index to category mapping, with 0 meaning all
		// categories.
		switch (tabIndex) {
		case 1:
			return Constant.SERVICE_BUS;
		case 2:
			return Constant.SERVICE_LOUNGE;
		case 3:
			return Constant.SERVICE_RENT;
		case 4:
			return Constant.SERVICE_HOUSE;
		default:
			return 0;
		}
	}
	
	public interface OnNotificationSelectedListener {
		public void onNotificationSelected(Notification notification);
    }
	
	class TickRefreshData extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread; a null activity means the fragment is not attached,
			// so the tick is dropped.
			Activity activity = getActivity();
			if(activity == null)
				return;
			
			// loadDataToUI changes the list and its adapter, so it is posted to the UI thread
			// instead of running on the timer thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadDataToUI();
				}
			});
		}
	}
	
}
