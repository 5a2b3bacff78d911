package biz.ralnorex;

import android.app.Application;

import biz.ralnorex.model.Bus;
import biz.ralnorex.model.BusFeature;
import biz.ralnorex.model.BusImage;
import biz.ralnorex.model.BusPlace;
import biz.ralnorex.model.BusSchedule;
import biz.ralnorex.model.BusSeatingDesc;
import biz.ralnorex.model.BusService;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.model.ExtService;
import biz.ralnorex.model.ExtServiceCommon;
import biz.ralnorex.model.ExtServiceDetail;
import biz.ralnorex.model.ExtServiceDetailComponent;
import biz.ralnorex.model.ExtServiceDetailFloorMap;
import biz.ralnorex.model.ExtServiceGalleryImage;
import biz.ralnorex.model.Manga;
import biz.ralnorex.model.Notification;
import biz.ralnorex.model.NotificationActionLog;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Runs once per process, before any activity, receiver or service: opens the database with the
 * tables of all seventeen models and sets up the image loader the adapters and screens share.
 */
public class RalnorexApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this, Bus.class, BusFeature.class, BusImage.class, BusPlace.class,
				BusSchedule.class, BusSeatingDesc.class, BusService.class, Campaign.class,
				ExtService.class, ExtServiceCommon.class, ExtServiceDetail.class,
				ExtServiceDetailComponent.class, ExtServiceDetailFloorMap.class,
				ExtServiceGalleryImage.class, Manga.class, Notification.class,
				NotificationActionLog.class);
		// A second init in the same process keeps the first configuration and only logs a warning.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
