/*
 * Builds a CustomTabHost in code and adds four tabs. It checks that the last tab becomes current
 * neither by a tap nor by setCurrentTab unless setTabMoreClicked(true) was called first. It also
 * checks that the flag permits only one such switch.
 */
package biz.ralnorex.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomTabHostTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theMoreTabIsOnlySelectedOnceAfterTheFlagIsSet() {
        CustomTabHost tabHost = new CustomTabHost(context, null);
        LinearLayout frame = new LinearLayout(context);
        TabWidget tabs = new TabWidget(context);
        // TabHost.setup looks up its children by android.R.id.tabs and android.R.id.tabcontent, so
        // both ids must be set before setup runs.
        tabs.setId(android.R.id.tabs);
        FrameLayout content = new FrameLayout(context);
        content.setId(android.R.id.tabcontent);
        frame.addView(tabs);
        frame.addView(content);
        tabHost.addView(frame);
        tabHost.setup();
        for (int i = 0; i < 4; i++) {
            // Each tab's factory returns an empty View, because the tab content is never
            // inspected.
            tabHost.addTab(tabHost.newTabSpec("tab" + i).setIndicator("tab " + i)
                    .setContent(new TabHost.TabContentFactory() {
                        @Override
                        public View createTabContent(String tag) {
                            return new View(context);
                        }
                    }));
        }

        // Tapping tab 2 switches to it as usual.
        tabs.getChildTabViewAt(2).performClick();
        assertEquals(2, tabHost.getCurrentTab());
        // a tap on More leaves the current tab
        tabs.getChildTabViewAt(3).performClick();
        // Tapping tab 3 without the flag leaves tab 2 current.
        assertEquals(2, tabHost.getCurrentTab());

        // With the flag set, setCurrentTab(3) does switch.
        tabHost.setTabMoreClicked(true);
        tabHost.setCurrentTab(3);
        assertEquals(3, tabHost.getCurrentTab());

        // the flag served one switch
        tabHost.setCurrentTab(0);
        // The flag was spent on the earlier switch, so asking for tab 3 after moving to tab 0
        // leaves tab 0 current.
        tabHost.setCurrentTab(3);
        assertEquals(0, tabHost.getCurrentTab());
    }
}
