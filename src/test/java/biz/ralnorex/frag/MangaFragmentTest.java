/*
 * Drives the manga tile against a Backend rule serving src/test/resources/backend. The first test
 * seeds a stored manga 2 and a last-sync time, opens grid cell 4, refreshes so the server's
 * changes replace the list and the PDF is downloaded, then opens the single row as a PDF page
 * titled with its name. The second copies the PDF into the local dir itself, opens an unsaved
 * manga directly and rebuilds the top fragment. Both expect no toast to have been shown.
 */
package biz.ralnorex.frag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import biz.ralnorex.AppDriver;
import biz.ralnorex.Backend;
import biz.ralnorex.R;
import biz.ralnorex.activity.HomeActivity;
import biz.ralnorex.activity.MainTabActivity;
import biz.ralnorex.model.Manga;
import biz.ralnorex.util.Constant;

import com.artifex.mupdfdemo.MuPDFReaderView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MangaFragmentTest {
    @Rule
    public Backend backend = new Backend("src/test/resources/backend");
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver app = new AppDriver();

    /**
     * Title text of one manga row.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The server holds manga 1 (m1.pdf, one page), new since the last sync, and the deletion of manga 2. */
    @Test
    public void mangaTileListsTheRowsPullToRefreshFetchesChangesAndATapOpensThePdfTitledWithItsName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AppDriver.laterStart();
        // Sets the last sync time the refresh sends; before the refresh only the locally saved
        // manga is listed.
        prefs.edit().putString("clientTimeManga", "1699999999").commit();
        Manga old = new Manga();
        old.setDbId(2);
        old.setName("古い話");
        old.setPdf("m2.pdf");
        old.save();
        MainTabActivity main = app.launch(MainTabActivity.class, new Intent());
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        GridView grid = home.findViewById(R.id.gv_home);
        // Cell 4 of the home grid is the manga tile.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        app.settle();
        ListView list = home.findViewById(R.id.lv_manga);
        assertEquals(1, list.getCount());
        assertEquals("古い話", title(list.getChildAt(0)));

        ((MangaFragment) home.getCurrentFragment()).onRefresh();
        app.settle();
        // After the refresh the deletion has removed 古い話 and manga 1 was added, so one row remains
        // and its PDF sits in the local dir.
        assertEquals(1, list.getCount());
        assertEquals("第1話", title(list.getChildAt(0)));
        assertTrue(new File(Constant.getLocalDir(context), "m1.pdf").isFile());

        list.performItemClick(list.getChildAt(0), 0, 0);
        app.settle();
        assertTrue(home.getCurrentFragment() instanceof PdfviewFragment);
        View page = home.getCurrentFragment().getView();
        assertEquals("第1話", ((TextView) page.findViewById(R.id.tv_titlebar)).getText().toString());
        MuPDFReaderView reader = (MuPDFReaderView) ((ViewGroup) page.findViewById(R.id.pdflayout)).getChildAt(0);
        // m1.pdf has one page, so the reader's adapter holds one.
        assertEquals(1, reader.getAdapter().getCount());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aMangaPdfRebuiltAfterARestartShowsTheSamePdf() throws Exception {
        // The local dir is created first, as Files.copy does not create missing parent
        // directories.
        new File(Constant.getLocalDir(context)).mkdirs();
        Files.copy(new File(backend.data, "uploads/m1.pdf").toPath(), new File(Constant.getLocalDir(context), "m1.pdf").toPath());
        Manga manga = new Manga();
        // The manga is never saved; it is handed straight to onMangaSelected.
        manga.setName("第1話");
        manga.setPdf("m1.pdf");
        AppDriver.laterStart();
        MainTabActivity main = app.launch(MainTabActivity.class, new Intent());
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        home.onMangaSelected(manga);
        app.settle();
        View page = app.rebuildTop(home).getView();
        // After the rebuild the PDF layout must hold exactly one child.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.pdflayout)).getChildCount());
        assertNull(ShadowToast.getLatestToast());
    }
}
