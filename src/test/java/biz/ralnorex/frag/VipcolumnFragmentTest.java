/*
 * Drives the home screen's column tile with Robolectric against the Backend rule's column data,
 * and checks four things: the first page of the list, paging to the end, the article page with its
 * menu, and the offline case. Every test calls openColumn first, because it sets home and list.
 * That helper launches the tab activity, takes its current child activity as the HomeActivity,
 * clicks grid position 5, settles, and only then looks up lv_rss. text reads a row's TextView and
 * item reads the adapter's RssItem at a position.
 */
package biz.ralnorex.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import biz.ralnorex.AppDriver;
import biz.ralnorex.Backend;
import biz.ralnorex.R;
import biz.ralnorex.activity.HomeActivity;
import biz.ralnorex.activity.MainTabActivity;
import biz.ralnorex.rss.RssItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The column (home tile 5) on a feed of 32 articles, "Column n" being the n-th oldest, listed out
 * of order; the newest has two images, the one before it none.
 */
@RunWith(RobolectricTestRunner.class)
public class VipcolumnFragmentTest {
    /**
     * The logo expected on rows whose article has images; the newest article has two and only this
     * one, the first, is kept.
     */
    private static final String IMAGE_A = "https://news.example/column/img/a.png";

    @Rule
    public Backend backend = new Backend("src/test/resources/column");
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();
    private HomeActivity home;
    private ListView list;

    private void openColumn() {
        AppDriver.laterStart();
        MainTabActivity main = app.launch(MainTabActivity.class, new Intent());
        home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        GridView grid = home.findViewById(R.id.gv_home);
        // Grid positions count from 0, so position 5 is the sixth child, the tile the class
        // comment calls home tile 5.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        app.settle();
        // Looked up only after settling, since the list lives in the fragment that the click
        // shows.
        list = home.findViewById(R.id.lv_rss);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private RssItem item(int position) {
        return (RssItem) list.getItemAtPosition(position);
    }

    @Test
    public void columnTileListsTheNewestArticlesAndATapOpensOneToOpenInTheBrowserOrCopy() throws Exception {
        openColumn();

        // Only the first 10 of the 32 articles show before any scrolling.
        assertEquals(10, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Column 32", text(row, R.id.tv_title));
        assertEquals("2025年02月01日", text(row, R.id.tv_date_bottom));
        ImageView picture = row.findViewById(R.id.iv_pic);
        // The picture arrives asynchronously: poll up to 50 times at 100 ms, about 5 s in all,
        // idling the main looper each time so posted callbacks run; the assert after the loop
        // fails if it never came.
        for (int i = 0; i < 50 && !(picture.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);

        // Tapping row 0 replaces the column with a WebviewFragment titled and loaded with that
        // article.
        list.performItemClick(row, 0, 0);
        app.settle();
        assertTrue(home.getCurrentFragment() instanceof WebviewFragment);
        View page = home.getCurrentFragment().getView();
        assertEquals("Column 32", text(page, R.id.tv_titlebar));
        String url = "https://news.example/column/32.html";
        assertEquals(url, Shadows.shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        ImageView back = page.findViewById(R.id.iv_back);
        // On an article page the back icon is the close drawable.
        assertEquals(R.drawable.ic_title_close, Shadows.shadowOf(back.getDrawable()).getCreatedFromResId());

        page.findViewById(R.id.iv_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow popup is never shown on screen, so its listener is called by hand with the
        // menu item.
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_openbrowser));
        app.settle();
        // app.outside holds intents that leave the app; the first one is the browser's VIEW intent
        // for the article URL.
        assertEquals(Intent.ACTION_VIEW, app.outside.get(0).getAction());
        assertEquals(url, app.outside.get(0).getDataString());
        // The menu is opened again so the next listener call goes to a fresh popup.
        page.findViewById(R.id.iv_menu).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_copyurl));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The close icon pops the page and leaves the column fragment on top.
        back.performClick();
        app.settle();
        assertTrue(home.getCurrentFragment() instanceof VipcolumnFragment);
    }

    @Test
    public void theThirtyNewestNewestFirstTenMoreAtTheEndEachWithTheFirstImageOfItsContent() {
        openColumn();

        // Each scroll to the last row loads ten more: 10 becomes 20, then 30, and a third scroll
        // stays at 30 although the feed has 32.
        for (int shown : new int[] {20, 30, 30}) {
            list.setSelection(list.getCount() - 1);
            app.settle();
            assertEquals(shown, list.getCount());
        }
        for (int i = 0; i < 30; i++) {
            // Position i holds Column 32 - i, so i = 0 is Column 32 and i = 29 is Column 3;
            // Columns 1 and 2 never appear.
            assertEquals("Column " + (32 - i), item(i).getTitle());
        }
        assertEquals(IMAGE_A, item(0).getLogo());
        // Item 1 is Column 31, the article with no images, so its logo stays null.
        assertNull(item(1).getLogo());
        assertEquals(IMAGE_A, item(2).getLogo());
    }

    @Test
    public void offlineTheColumnSaysSo() {
        // A null active network makes the device look offline before the column opens.
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openColumn();

        assertEquals(context.getString(R.string.msg_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getCount());
        // The progress bar is hidden even though nothing was loaded.
        assertEquals(View.GONE, home.getCurrentFragment().getView().findViewById(R.id.progressBar).getVisibility());
    }
}
