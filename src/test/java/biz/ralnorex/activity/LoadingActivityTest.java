/*
 * Starts the app from a launcher intent on LoadingActivity in several situations: first run, later
 * run, an install flagged for a re-sync, and offline. Each test checks what the sync leaves
 * behind: ActiveAndroid rows, downloaded files in the local dir, per-model sync times in default
 * SharedPreferences, and which activity opens next. The MODEL_TIMES preferences tie runs together:
 * a failed download leaves them at "0" so the next start asks again, and a later start writes one
 * common time to all of them. The later-start tests call AppDriver.laterStart() before launch.
 */
package biz.ralnorex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;

import biz.ralnorex.AppDriver;
import biz.ralnorex.Backend;
import biz.ralnorex.R;
import biz.ralnorex.model.Bus;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.model.Manga;
import biz.ralnorex.util.Constant;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The four ways the app starts, through the launcher activity against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /**
     * The preference keys holding each model's last sync time, fourteen in all; the later-start
     * tests read every one.
     */
    private static final String[] MODEL_TIMES = {"clientTimeManga", "clientTimeBusPlace", "clientTimeBusSchedule",
            "clientTimeBus", "clientTimeBusImage", "clientTimeBusFeature", "clientTimeBusSeating",
            "clientTimeBusService", "clientTimeExt", "clientTimeExtCommon", "clientTimeExtDetail",
            "clientTimeExtDetailComponent", "clientTimeExtDetailFloorMap", "clientTimeExtGallery"};

    @Rule
    public Backend backend = new Backend("src/test/resources/backend");
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final AppDriver app = new AppDriver();

    /**
     * The same MAIN/LAUNCHER intent the home screen sends.
     */
    private LoadingActivity launch() {
        return app.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * With no active network info, the app's connectivity check sees no network.
     */
    private void offline() {
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void firstStartSyncsEveryModelDownloadsItsFilesThenOpensTheTabsAndTheGuide() {
        LoadingActivity loading = launch();

        assertEquals(1, new Select().from(Manga.class).count());
        assertEquals(1, new Select().from(Bus.class).count());
        assertTrue(new File(Constant.getLocalDir(context), "m1.pdf").isFile());
        assertTrue(new File(Constant.getLocalDir(context), "b1.png").isFile());
        // After a full first sync the progress bar stands at 1000.
        assertEquals(1000, ((ProgressBar) loading.findViewById(R.id.progressBar)).getProgress());
        assertNotEquals("0", prefs.getString("clientTimeManga", "0"));
        assertTrue(loading.isFinishing());
        MainTabActivity main = app.current(MainTabActivity.class);
        assertEquals(0, main.getCurrentTabIndex());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
        // Only the first start opens the guide over the tabs; the later-start test expects
        // current(GuideActivity) to be null.
        assertNotNull(app.current(GuideActivity.class));
    }

    @Test
    public void aFileThatFailsLeavesTheSyncTimesSoTheNextStartAsksAgain() {
        // Deleting one upload makes that file's download fail. The manga time, whose file is not
        // the one deleted, still stays "0", so one failed file holds back times beyond its own
        // model, while the tabs still open.
        new File(backend.data, "uploads/b1.png").delete();
        launch();

        assertFalse(new File(Constant.getLocalDir(context), "b1.png").exists());
        assertEquals("0", prefs.getString("clientTimeManga", ""));
        assertNotNull(app.current(MainTabActivity.class));
    }

    @Test
    public void laterStartLoadsAllModelsUnderOneServerTimeAndCampaignsThenOpensTheTabs() {
        AppDriver.laterStart();
        launch();

        // All fourteen values go into a set: size 1 means every model got the same time, and that
        // time must be neither "0" nor empty.
        Set<String> times = new HashSet<>();
        for (String key : MODEL_TIMES) {
            times.add(prefs.getString(key, "0"));
        }
        assertEquals(1, times.size());
        assertFalse(times.contains("0") || times.contains(""));
        assertEquals(1, new Select().from(Manga.class).count());
        assertEquals(1, new Select().from(Campaign.class).count());
        assertNotNull(app.current(MainTabActivity.class));
        assertNull(app.current(GuideActivity.class));
    }

    @Test
    public void anUpdatedInstallSyncsEachModelAgainAndKeepsItsOwnTimes() {
        AppDriver.laterStart();
        // With ST_IS_FIRST_RUN_ANDROID_11 set to true, a later start syncs each model on its own.
        // The flag reads false afterwards, so this happens once.
        prefs.edit().putBoolean("ST_IS_FIRST_RUN_ANDROID_11", true).commit();
        launch();

        // Here each key only needs a real time, not a common one.
        for (String key : MODEL_TIMES) {
            assertFalse(key, prefs.getString(key, "").isEmpty() || prefs.getString(key, "").equals("0"));
        }
        assertEquals(1, new Select().from(Campaign.class).count());
        assertFalse(prefs.getBoolean("ST_IS_FIRST_RUN_ANDROID_11", true));
        assertNotNull(app.current(MainTabActivity.class));
    }

    @Test
    public void laterStartOfflineOpensTheTabsAtOnce() {
        // Offline on a later start, the loading activity finishes at once and no models are
        // loaded.
        AppDriver.laterStart();
        offline();
        assertTrue(launch().isFinishing());

        assertNotNull(app.current(MainTabActivity.class));
        assertEquals(0, new Select().from(Manga.class).count());
    }

    @Test
    public void firstStartOfflineSaysSoAndOkCloses() {
        // Offline on a first start, an alert shows msg_no_network, and its neutral button finishes
        // the loading activity without opening the tabs.
        offline();
        LoadingActivity loading = launch();

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_no_network), Shadows.shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        app.settle();
        assertTrue(loading.isFinishing());
        assertNull(app.current(MainTabActivity.class));
    }
}
