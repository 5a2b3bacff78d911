/*
 * Checks what WebviewFragment loads and how it behaves, reached two ways. The first test opens it
 * from the bus screen's ln_bus_1 row and checks the URL, the cookie, the swap between spinner and
 * page on onPageFinished, and that Back walks the page history before leaving. The second opens it
 * through onBusMenuSelected(0), rebuilds the top fragment with app.rebuildTop, and expects the
 * same URL to load again.
 */
package biz.ralnorex.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;

import biz.ralnorex.AppDriver;
import biz.ralnorex.R;
import biz.ralnorex.activity.HomeActivity;
import biz.ralnorex.activity.MainTabActivity;
import biz.ralnorex.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebviewFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    @Test
    public void busRowOpensThePageWithTheAppCookieHiddenUntilLoadedAndBackWalksItsHistoryFirst() {
        AppDriver.laterStart();
        MainTabActivity main = app.launch(MainTabActivity.class, new Intent());
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        GridView grid = home.findViewById(R.id.gv_home);
        // Tile 0 opens the bus screen, the fragment the page returns to at the end.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        app.settle();
        home.getCurrentFragment().getView().findViewById(R.id.ln_bus_1).performClick();
        app.settle();

        assertTrue(home.getCurrentFragment() instanceof WebviewFragment);
        View page = home.getCurrentFragment().getView();
        WebView web = page.findViewById(R.id.webView);
        ShadowWebView shadow = Shadows.shadowOf(web);
        String url = Constant.getBusSearchUrl();
        assertEquals(url, shadow.getLastLoadedUrl());
        assertEquals("TERMINAL=MAPL", CookieManager.getInstance().getCookie(url.replaceFirst("/[^/]*$", "/other/")));
        // Until the page reports it has finished, the web view stays hidden and the spinner shows.
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.progressBar).getVisibility());
        // Robolectric loads no page, so the client's onPageFinished is called directly.
        shadow.getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());

        // Two history entries give the view a page to go back to, so the first Back stays on this
        // fragment.
        shadow.pushEntryToHistory(url);
        shadow.pushEntryToHistory(url + "?page=2");
        main.onBackPressed();
        app.settle();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(home.getCurrentFragment() instanceof WebviewFragment);
        // After one goBack there is no earlier entry, so this Back pops the fragment and the
        // goBack count stays at 1.
        main.onBackPressed();
        app.settle();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(home.getCurrentFragment() instanceof BusFragment);
    }

    @Test
    public void aPageRebuiltAfterARestartLoadsTheSameUrl() {
        AppDriver.laterStart();
        MainTabActivity main = app.launch(MainTabActivity.class, new Intent());
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        home.onBusMenuSelected(0);
        app.settle();
        // The rebuilt fragment's new view must load the same bus search URL without any new tap.
        WebView web = app.rebuildTop(home).getView().findViewById(R.id.webView);
        assertEquals(Constant.getBusSearchUrl(), Shadows.shadowOf(web).getLastLoadedUrl());
    }
}
