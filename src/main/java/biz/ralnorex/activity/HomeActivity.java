/*
 * Hosts the home screen and acts as the navigation hub: onCreate shows the menu grid, and each
 * fragment reports a user's choice back through one of the listener interfaces the class
 * implements. Each callback turns that choice into a new fragment and hands it to the inherited
 * openView or openViewVericalBackAsClose, together with a title string or a colour resource and
 * drawable ids. One menu entry leaves the app instead, launching an installed package or its store
 * page. The class has no fields, so everything a screen needs travels in its fragment's factory
 * arguments.
 */
package biz.ralnorex.activity;

import android.os.Bundle;

import biz.ralnorex.R;
import biz.ralnorex.frag.BusFragment;
import biz.ralnorex.frag.BusIntroDetailFragment;
import biz.ralnorex.frag.BusIntroFragment;
import biz.ralnorex.frag.BusPlaceDetailFragment;
import biz.ralnorex.frag.BusPlaceFragment;
import biz.ralnorex.frag.BusScheduleFragment;
import biz.ralnorex.frag.ExtServiceCommonFragment;
import biz.ralnorex.frag.ExtServiceFragment;
import biz.ralnorex.frag.ExtServiceTopFragment;
import biz.ralnorex.frag.HomeGridFragment;
import biz.ralnorex.frag.MangaFragment;
import biz.ralnorex.frag.PdfviewFragment;
import biz.ralnorex.frag.VipcolumnFragment;
import biz.ralnorex.frag.WebviewFragment;
import biz.ralnorex.listener.OnLinkToClickedListener;
import biz.ralnorex.model.Bus;
import biz.ralnorex.model.BusPlace;
import biz.ralnorex.model.BusSchedule;
import biz.ralnorex.model.ExtServiceDetail;
import biz.ralnorex.model.Manga;
import biz.ralnorex.rss.RssItem;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Utils;

public class HomeActivity extends BaseFragmentActivity implements HomeGridFragment.OnHomeMenuSelectedListener,
        OnLinkToClickedListener, BusFragment.OnBusMenuSelectedListener,
        BusIntroFragment.OnBusIntroSelectedListener, BusPlaceFragment.OnBusPlaceSelectedListener,
        BusScheduleFragment.OnBusScheduleSelectedListener, BusPlaceFragment.OnBusPlaceLinkClickedListener,
        ExtServiceFragment.OnExtServiceTopSelectedListener, ExtServiceFragment.OnExtServiceCommonClickListener,
        MangaFragment.OnMangaSelectedListener, VipcolumnFragment.OnRSSSelectedListener,
        BusPlaceDetailFragment.OnBusPlaceLocationLinkClickedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The grid is opened on every creation, including re-creation, because this method does
        // not look at savedInstanceState.
        openView(HomeGridFragment.newInstance());
    }

	@Override
	public void onLinkToClicked(String url, String title) {
		// Callers must pass a non-null url; an empty one is ignored and no screen opens.
		if (url.isEmpty()) {
			return;
		}
		openLinkTo(url, title);
	}

	/**
	 * Opens the VIP lounge package when the package manager reports it as installed, and otherwise
	 * hands the same package name to Utils.openPlayStore, so this menu never opens a fragment.
	 */
	private void openVipLoungeApp() {
		if (Utils.isAppInstalled(getPackageManager(), Constant.VIP_LOUNGE_PACKAGE_NAME)) {
			Utils.openApp(this, Constant.VIP_LOUNGE_PACKAGE_NAME);
		} else {
			Utils.openPlayStore(this, Constant.VIP_LOUNGE_PACKAGE_NAME);
		}
	}

	@Override
	public void onHomeMenuSelected(int menu) {
		// Unknown menu ids fall to default and do nothing. Bus, house and rent use the
		// colour-and-icon form of openView with -1 in the fourth position, while manga and the
		// column use the title-and-colour form.
		switch (menu) {
		case Constant.HOME_GRID_MENU_BUS:// BUS
            openView(BusFragment.newInstance(),
                    getResources().getColor(R.color.menu_bus),
                    R.drawable.ic_title_bus,
                    -1,
                    R.drawable.ic_title_icon_bus);
			break;
		case Constant.HOME_GRID_MENU_LOUNGE:// VIP_LOUNGE
			openVipLoungeApp();
			break;
		case Constant.HOME_GRID_MENU_HOTEL:// HOUSE
            // House and rent share ExtServiceFragment and differ only in the service constant and
            // in their colour and icon resources.
            openView(ExtServiceFragment.newInstance(Constant.SERVICE_HOUSE),
                    getResources().getColor(R.color.menu_house),
                    R.drawable.ic_title_house,
                    -1,
                    R.drawable.ic_title_icon_house);
			break;
		case Constant.HOME_GRID_MENU_SPACE:// RENT
            openView(ExtServiceFragment.newInstance(Constant.SERVICE_RENT),
                    getResources().getColor(R.color.menu_rent),
                    R.drawable.ic_title_rent,
                    -1,
                    R.drawable.ic_title_icon_rent);
			break;
		case Constant.HOME_GRID_MENU_MANGA:// MANGA
            openView(MangaFragment.newInstance(),
                    getString(R.string.title_manga),
                    getResources().getColor(R.color.menu_manga));
			break;
		case Constant.HOME_GRID_MENU_COLUMN:// VIP_COLUMN
			openView(VipcolumnFragment.newInstance(),
                    getString(R.string.title_vip_column),
                    getResources().getColor(R.color.menu_vipcolumn));
			break;
		default:
			break;
		}
	}

    @Override
    public void onBusMenuSelected(int menu) {
        // Ids are positions 0 to 6 in the bus menu: 0 and 4 to 6 open web pages at URLs built by
        // Constant, 1 to 3 open dedicated fragments, and any other value is ignored.
        switch (menu) {
            case 0:
                openView(WebviewFragment.newInstance(Constant.getBusSearchUrl()),
                        getString(R.string.title_home_bus_search));
                break;
            case 1:
                openView(BusPlaceFragment.newInstance(),
                        getString(R.string.title_home_bus_place));
                break;
            case 2:
                openView(BusScheduleFragment.newInstance(),
                        getString(R.string.title_home_bus_schedule));
                break;
            case 3:
                openView(BusIntroFragment.newInstance(),
                        getString(R.string.title_home_bus_intro));
                break;
            case 4:
                openView(WebviewFragment.newInstance(Constant.getMenuBus5Url()), getString(R.string.menu_bus_5_title));
                break;
            case 5:
                openView(WebviewFragment.newInstance(Constant.getMenuBus6Url()), getString(R.string.menu_bus_6_title));
                break;
            case 6:
                openView(WebviewFragment.newInstance(Constant.getMenuBus7Url()), getString(R.string.menu_bus_7_title));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBusPlaceLinkClicked() {
        openView(WebviewFragment.newInstance(Constant.getBusPlaceUrl()), getString(R.string.title_home_bus_place));
    }

    @Override
    public void onBusIntroSelected(Bus item) {
        openView(BusIntroDetailFragment.newInstance(item), getString(R.string.title_home_bus_intro_detail));
    }

    @Override
    public void onBusPlaceSelected(BusPlace item) {
        openView(BusPlaceDetailFragment.newInstance(item), getString(R.string.title_home_bus_place_detail));
    }

    @Override
    public void onBusScheduleSelected(BusSchedule item) {
        // 方向種別によって矢印を変更する
        String lineName = item.getFromLocation() + (item.getDirectionType() == 1 ? "⇒" : "⇔") + item.getToLocation();
        // For a schedule from A to B with direction type 1 the label is A⇒B, and any other type,
        // including 0, gives A⇔B; the label goes to the PDF viewer while the screen title stays
        // fixed.
        openView(PdfviewFragment.newInstance(item.getPdf(), lineName), getString(R.string.title_home_bus_schedule_detail));
    }

    @Override
    public void onExtServiceTopSelected(ExtServiceDetail item) {
        // The service's own name becomes the screen title, so the title varies per item.
        openView(ExtServiceTopFragment.newInstance(item), item.getName());
    }

    @Override
    public void onExtServiceCommonClick(int serviceType) {
        openView(ExtServiceCommonFragment.newInstance(serviceType), getString(R.string.title_home_service_common));
    }

    @Override
    public void onMangaSelected(Manga item) {
        openView(PdfviewFragment.newInstance(item.getPdf()), item.getName());
    }

    @Override
    public void onRSSSelected(RssItem item) {
        // RSS items use openViewVericalBackAsClose instead of openView, with the item's link as
        // the page and its title as the screen title.
        openViewVericalBackAsClose(WebviewFragment.newInstance(item.getLink(), "", true, false), item.getTitle());
    }

    @Override
    public void onBusPlaceLocationLinkClicked(String title, String url) {
        // Both title and url come from the caller, unlike onBusPlaceLinkClicked, which always
        // opens the fixed URL from Constant.getBusPlaceUrl.
        openView(WebviewFragment.newInstance(url), title);
    }
}
