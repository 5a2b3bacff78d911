/*
 * Exercises the home tab's screens after a later, non-first start. Each test begins from
 * LoadingActivity, which syncs the Backend rule's home fixtures, then walks from the home grid
 * into the bus menu, bus places, schedules, bus intros, and the house, rental and lounge venues.
 * Along the way it checks titles, list texts and the URLs loaded into the shared WebView. The
 * inherited HomeTab helpers find views, tap them, read the top fragment and go back, so each test
 * runs as tap, assert, back on one fragment stack. Links that leave the app are read from
 * Robolectric's record of started activities.
 */
package biz.ralnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import biz.ralnorex.Backend;
import biz.ralnorex.HomeTab;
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
import biz.ralnorex.frag.PdfviewFragment;
import biz.ralnorex.model.ExtServiceDetailComponent;
import biz.ralnorex.util.Constant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The home tab's jobs, from the home grid on, on data synced from the backend stand-in at a later start. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends HomeTab {
    /**
     * The home fixtures are what every assertion below counts and names.
     */
    @Rule
    public Backend backend = new Backend("src/test/resources/home");

    /**
     * Every test starts through LoadingActivity, so the data it sees comes from syncing this
     * rule's fixtures, not from rows built in the test.
     */
    @Before
    public void laterStart() {
        start(LoadingActivity.class);
    }

    /**
     * A page in the in-app browser counts as opened only when both the URL last loaded into
     * webView and the title bar text match.
     */
    private void assertWebPage(String url, String title) {
        assertEquals(url, shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
        assertEquals(title, text(R.id.tv_titlebar));
    }

    @Test
    public void homeShowsSixTilesAndAutoAdvancesTheValidType0CampaignsATapFollowingItsLink() throws Exception {
        // Six tiles in this order; the positions used later (0 bus, 1 lounge, 2 house, 3 rental)
        // follow from it.
        assertEquals(Arrays.asList("バス", "ラウンジ", "ハウス", "レンタル", "マンガ", "コラム"), texts(view(R.id.gv_home), R.id.tv_name));

        // campaigns 1 and 2 of the home screen; 4 and 5 are of others
        ViewPager banner = view(R.id.vp_campaign);
        assertEquals(2, banner.getAdapter().getCount());
        // Records each page the banner moves to so the loop below can see the auto-advance; the
        // list is final so that the anonymous listener can add to it.
        final List<Integer> pages = new ArrayList<>();
        banner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pages.add(position);
            }
        });
        // Advances the main looper in 100 ms steps with a 50 ms real sleep between them, until two
        // page changes are seen. The bound is ten seconds of wall time, so a banner that never
        // advances ends the loop and fails the next assertion instead of hanging.
        for (long end = System.currentTimeMillis() + 10000; pages.size() < 2 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // With two pages, having seen both indexes means the banner cycled rather than moving once
        // and stopping.
        assertTrue(pages.contains(0) && pages.contains(1));

        // a tap on the page in view opens its campaign's link
        View shown = null;
        // The page in view is the child whose left edge equals the pager's scroll offset; the
        // looper is idled on each pass so a running scroll can finish. The loop has no bound and
        // ends only when a child lines up exactly.
        while (shown == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < banner.getChildCount(); i++) {
                shown = banner.getChildAt(i).getLeft() == banner.getScrollX() ? banner.getChildAt(i) : shown;
            }
        }
        tap(shown);
        // Either campaign may be the page in view, so the URL is matched against c1 or c2.
        assertTrue(shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl().matches("http://t.example/c[12].html"));
    }

    @Test
    public void loungeTileOpensTheLoungeAppWhenInstalledElseItsStorePage() {
        // the app asks for another app's activity: read it before anything settles
        AbsListView tiles = view(R.id.gv_home);
        tiles.performItemClick(tiles.getChildAt(1), 1, 1);
        assertEquals("market://details?id=jp.viplounge",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Registering an activity with a MAIN/LAUNCHER filter gives the package a launch intent,
        // so the same tap now starts that component. The home grid stays on top because the tap
        // leaves the app instead of navigating inside it.
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName lounge = new ComponentName("jp.viplounge", "jp.viplounge.Main");
        packages.addActivityIfNotPresent(lounge);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(lounge, launcher);
        tiles.performItemClick(tiles.getChildAt(1), 1, 1);
        assertEquals(lounge, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        assertTrue(top() instanceof HomeGridFragment);
    }

    @Test
    public void busMenuRowsOpenTheirWebPagesOrListsUnderTheServiceDescription() {
        // The bus description text starts collapsed at height 0 and opens when the first child of
        // ep_description is tapped.
        tapRow(R.id.gv_home, 0);
        assertTrue(top() instanceof BusFragment);
        assertEquals("高速バス", text(R.id.tv_exp_content));
        assertEquals(0, view(R.id.tv_exp_content).getHeight());
        tap(((ViewGroup) view(R.id.ep_description)).getChildAt(0));
        assertTrue(view(R.id.tv_exp_content).getHeight() > 0);

        // Three parallel arrays, one entry per bus menu row: the row id, the expected title, and
        // what the row opens, either a URL string or a fragment class. The loop branches on that
        // entry's type and goes back after each row, so every row is tapped from BusFragment. The
        // arrays must keep the same length and order.
        int[] rows = {R.id.ln_bus_1, R.id.ln_bus_2, R.id.ln_bus_3, R.id.ln_bus_4, R.id.ln_bus_5, R.id.ln_bus_6, R.id.ln_bus_7};
        int[] titles = {R.string.title_home_bus_search, R.string.title_home_bus_place, R.string.title_home_bus_schedule,
                R.string.title_home_bus_intro, R.string.menu_bus_5_title, R.string.menu_bus_6_title, R.string.menu_bus_7_title};
        Object[] opens = {Constant.getBusSearchUrl(), BusPlaceFragment.class, BusScheduleFragment.class,
                BusIntroFragment.class, Constant.getMenuBus5Url(), Constant.getMenuBus6Url(), Constant.getMenuBus7Url()};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            assertEquals(context.getString(titles[i]), text(R.id.tv_titlebar));
            if (opens[i] instanceof String) {
                assertEquals(opens[i], shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
            } else {
                assertEquals(opens[i], top().getClass());
            }
            back();
        }
        assertTrue(top() instanceof BusFragment);
    }

    @Test
    public void busPlacesAreGroupedByAreaAndAPlaceShowsItsGuidanceNoteMapAndRoute() {
        tapRow(R.id.gv_home, 0);
        tap(R.id.ln_bus_2);
        // Area headers and places share one list, 関東 then 新宿 and 近畿 then 梅田, so position 1 below
        // is the first place, not a header.
        assertEquals(Arrays.asList("関東", "新宿", "近畿", "梅田"), texts(view(R.id.lv_bus_place), R.id.tv_title));
        // The phone number text carries a tel: URLSpan; the range 0 to 100 only has to cover the
        // text.
        URLSpan[] phone = ((Spanned) ((TextView) view(R.id.phone_number)).getText()).getSpans(0, 100, URLSpan.class);
        assertEquals("tel:0300000000", phone[0].getURL());
        tap(R.id.tv_link);
        assertWebPage(Constant.getBusPlaceUrl(), context.getString(R.string.title_home_bus_place));
        back();

        tapRow(R.id.lv_bus_place, 1);
        assertTrue(top() instanceof BusPlaceDetailFragment);
        assertEquals("新宿", text(R.id.tv_title));
        assertEquals("南口", text(R.id.tv_detail));
        // The guidance note is loaded as Base64-encoded data, so it is decoded before its HTML is
        // searched.
        String note = new String(Base64.decode(shadowOf((WebView) view(R.id.webView)).getLastLoadData().data, 0));
        assertTrue(note, note.contains("<p>15分前</p>"));
        // With the map shown and no toast, the place's coordinates were usable. The map button
        // then builds a loc: query from latitude, longitude and name, and the route button a
        // directions URL with an empty start address.
        assertTrue(view(R.id.map).isShown());
        assertNull(ShadowToast.getLatestToast());
        view(R.id.bt_map).performClick();
        assertEquals("http://maps.google.com/maps?q=loc:35.69,139.7 (新宿)",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        view(R.id.bt_router).performClick();
        assertEquals("https://maps.google.com/maps?saddr=&daddr=35.69,139.7",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // Each location link becomes a TextView in vg_location_urls; tapping the second opens its
        // URL with its label as the title.
        ViewGroup links = view(R.id.vg_location_urls);
        assertEquals(Arrays.asList("電車", "徒歩"), Arrays.asList(((TextView) links.getChildAt(0)).getText().toString(),
                ((TextView) links.getChildAt(1)).getText().toString()));
        tap(links.getChildAt(1));
        assertWebPage("http://t.example/g2.html", "徒歩");
    }

    @Test
    public void aScheduleOpensItsPdfTitledByDirectionAndAMissingFileSaysSo() {
        tapRow(R.id.gv_home, 0);
        tap(R.id.ln_bus_3);
        assertEquals(Arrays.asList("東京⇒大阪", "東京⇔京都"), texts(view(R.id.lv_bus_schedule), R.id.tv_title));
        // The first schedule's PDF is present and adds one child to pdflayout. The second has no
        // file, so msg_pdf_error is toasted and no view is added; each title keeps its direction
        // arrow.
        tapRow(R.id.lv_bus_schedule, 0);
        assertTrue(top() instanceof PdfviewFragment);
        assertEquals("東京⇒大阪", text(R.id.tv_title));
        assertEquals(1, ((ViewGroup) view(R.id.pdflayout)).getChildCount());
        assertNull(ShadowToast.getLatestToast());
        back();

        tapRow(R.id.lv_bus_schedule, 1);
        assertEquals("東京⇔京都", text(R.id.tv_title));
        assertEquals(context.getString(R.string.msg_pdf_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) view(R.id.pdflayout)).getChildCount());
    }

    @Test
    public void aBusIntroShowsItsServicesFeaturesSeatsPicturesRouteAndBooking() {
        tapRow(R.id.gv_home, 0);
        tap(R.id.ln_bus_4);
        assertEquals(Arrays.asList("ライナー"), texts(view(R.id.lv_bus), R.id.tv_title));
        tapRow(R.id.lv_bus, 0);
        assertTrue(top() instanceof BusIntroDetailFragment);
        assertEquals("ライナー", text(R.id.tv_title));
        // Two services, one feature, one seating type and one picture come from the single fixture
        // bus.
        assertEquals(2, ((AbsListView) view(R.id.gv_bus_service)).getCount());
        assertEquals(Arrays.asList("電源"), texts(view(R.id.lv_bus_feature), R.id.tv_title));
        assertEquals(Arrays.asList("3列"), texts(view(R.id.lv_bus_seating), R.id.tv_title));
        assertTrue(view(R.id.iv_seating_map).isShown());
        assertEquals(1, ((AbsListView) view(R.id.lv_bus_pic)).getCount());
        tap(R.id.bt_router);
        assertWebPage("http://t.example/route.html", context.getString(R.string.title_home_bus_intro_detail_route));
        back();
        tap(R.id.bt_register);
        assertWebPage("http://t.example/book.html", context.getString(R.string.title_home_bus_intro_detail_book));
    }

    @Test
    public void houseAndRentListTheirVenuesAndAVenuePageShowsItsSectionsDataRowsAndGallery() {
        // Tile 3 (rental) and tile 2 (house) both open ExtServiceFragment, each with its own
        // campaign pager and venue list; the rental pager has one page.
        tapRow(R.id.gv_home, 3);
        assertTrue(top() instanceof ExtServiceFragment);
        assertEquals("レンタル", text(R.id.tv_exp_content));
        assertEquals(1, ((ViewPager) view(R.id.vp_campaign)).getAdapter().getCount());
        assertEquals(Arrays.asList("荷物預かり"), texts(view(R.id.lv_extservice), R.id.tv_title));
        back();

        tapRow(R.id.gv_home, 2);
        assertEquals("宿", text(R.id.tv_exp_content));
        assertEquals(Arrays.asList("梅田ホテル"), texts(view(R.id.lv_extservice), R.id.tv_title));
        tapRow(R.id.lv_extservice, 0);
        assertTrue(top() instanceof ExtServiceTopFragment);
        assertEquals("梅田ホテル", text(R.id.tv_titlebar));
        assertEquals("15:00", text(R.id.tv_work_time));
        // The nav grid has eight cells, the last two with empty names.
        assertEquals(Arrays.asList("基本情報", "お部屋・料金案内", "館内設備", "フロアマップ", "ギャラリー", "アクセス", "", ""),
                texts(view(R.id.gv_title_nav), R.id.tv_name));

        // the component's data: the row with an empty value is dropped, the others keep url and note
        ListView rooms = view(R.id.lv_group2);
        // The adapter's items are ExtServiceDetailComponent objects, and the first row's name,
        // value, url and note are joined with spaces so one string checks all four.
        ExtServiceDetailComponent room = (ExtServiceDetailComponent) rooms.getAdapter().getItem(0);
        assertEquals(2, room.getDatas().size());
        assertEquals("1泊 5000円 http://t.example/r1.html 税込", room.getDatas().get(0).getName() + " "
                + room.getDatas().get(0).getValue() + " " + room.getDatas().get(0).getUrl() + " " + room.getDatas().get(0).getNote());
        // The parking row keeps its value "0", so only an empty value is dropped, not a zero.
        assertEquals("駐車場 0", room.getDatas().get(1).getName() + " " + room.getDatas().get(1).getValue());
        assertEquals(Arrays.asList("5000円"), texts(rooms, R.id.tv_value).subList(0, 1));
        assertEquals(Arrays.asList("大浴場"), texts(view(R.id.lv_group3), R.id.tv_sub_title));
        // a floor map shows its image, in a row view that a floor map without one showed before
        ListView floors = view(R.id.lv_group4);
        assertEquals(Arrays.asList("1階", "B1"), texts(floors, R.id.tv_sub_title));
        assertEquals(View.VISIBLE, floors.getChildAt(0).findViewById(R.id.iv_pic).getVisibility());

        ScrollView content = view(R.id.sv_content);
        // Nav cell 5 scrolls sv_content until ln_group6's top is at the scroll offset, so nav
        // index n lands on section n plus one.
        tapRow(R.id.gv_title_nav, 5);
        assertEquals(view(R.id.ln_group6).getTop(), content.getScrollY());

        // The second gallery cell opens GalleryViewActivity on page 2 of 2; its close button
        // finishes only that activity.
        tapRow(R.id.gv_group4, 1);
        GalleryViewActivity gallery = app.current(GalleryViewActivity.class);
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.tv_page)).getText().toString());
        gallery.findViewById(R.id.bt_close).performClick();
        assertTrue(gallery.isFinishing());

        tap(R.id.bt_booking);
        assertWebPage("http://t.example/hotel.html", context.getString(R.string.bt_ext_search));
    }

    @Test
    public void aLoungeVenueOpensTheCommonServicesWhoseGridJumpsToAService() {
        // The venue is opened through an app: link instead of the grid, and settle lets that
        // navigation finish before the title is read.
        home.openLinkTo("app:lounge:3", "");
        app.settle();
        assertEquals("新宿ラウンジ", text(R.id.tv_titlebar));
        tap(R.id.bt_booking2);
        assertTrue(top() instanceof ExtServiceCommonFragment);
        ListView list = view(R.id.lv_extservice_common);
        // Three services plus one empty cell, over a list of four rows; nav cell 2 scrolls the
        // list to row 3, one past the nav index.
        assertEquals(Arrays.asList("パウダールーム", "ロッカー", "Wi-Fi", ""), texts(view(R.id.gv_title_nav), R.id.tv_name));
        assertEquals(4, list.getCount());
        tapRow(R.id.gv_title_nav, 2);
        assertEquals(3, list.getFirstVisiblePosition());
    }
}
