/*
 * Applies hand-made Manga lists through BaseAsyncTask.executeWsDataManga, then reads the
 * ActiveAndroid table, the queued DownloadInfo list and the files in Constant.getLocalDir. apply
 * builds a fresh task on each call with its own client time and an empty StringBuilder; queued is
 * shared across calls, so downloads add up over a test.
 */
package biz.ralnorex.provider.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.model.Manga;
import biz.ralnorex.util.Constant;

import com.activeandroid.query.Select;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The executors every sync task applies a server list with (Manga's stands for all). */
@RunWith(RobolectricTestRunner.class)
public class BaseAsyncTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<DownloadInfo> queued = new ArrayList<>();

    private static Manga manga(int dbId, String pdf, boolean deleted) {
        Manga m = new Manga();
        m.setDbId(dbId);
        // The name equals the pdf so one value checks both columns.
        m.setName(pdf);
        m.setPdf(pdf);
        m.setDelete(deleted);
        return m;
    }

    private void apply(String clientTime, Manga... items) {
        new BaseAsyncTask(context, clientTime, new StringBuilder(), queued, null).executeWsDataManga(Arrays.asList(items));
    }

    @Test
    public void anItemSavedAgainStaysOneRowWithTheNewValuesAndADeletedOneLosesItsRow() {
        apply("0", manga(1, "a.pdf", false), manga(2, "b.pdf", false));
        // The second pass renames and repoints item 1 and deletes item 2, whose pdf is null.
        apply("0", manga(1, "c.pdf", false), manga(2, null, true));

        List<Manga> rows = new Select().from(Manga.class).execute();
        // One row is left: id 1 was updated in place and id 2 removed.
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getDbId());
        assertEquals("c.pdf", rows.get(0).getName());
        assertEquals("c.pdf", rows.get(0).getPdf());
        StringBuilder names = new StringBuilder();
        for (DownloadInfo info : queued) {
            names.append(info.getFilename()).append(' ');
        }
        // a.pdf and b.pdf come from the first pass and c.pdf from the changed item; the deleted
        // item queues nothing.
        assertEquals("a.pdf b.pdf c.pdf ", names.toString());
    }

    @Test
    public void aReplacedFileIsDeletedInsideTheLocalDirOnlyAndNotOnAFullDownload() throws Exception {
        File dir = new File(Constant.getLocalDir(context));
        dir.mkdirs();
        // replaced, full and kept lie in the local dir and outside in its parent; the manga rows
        // saved next point at them.
        File replaced = new File(dir, "a.pdf"), kept = new File(dir, "u.pdf"), full = new File(dir, "s.pdf");
        File outside = new File(dir.getParentFile(), "o.pdf");
        for (File f : Arrays.asList(replaced, kept, full, outside)) {
            assertTrue(f.createNewFile());
        }
        manga(1, "a.pdf", false).save();
        manga(2, "s.pdf", false).save();
        manga(3, "../o.pdf", false).save();
        manga(4, "u.pdf", false).save();

        // A client time of "0" is a full download: item 2 moves from s.pdf to t.pdf, yet s.pdf
        // stays.
        apply("0", manga(2, "t.pdf", false));
        // With client time "1", item 1's a.pdf is replaced and deleted. Item 3's old "../o.pdf"
        // lies outside the dir and stays, and item 4's u.pdf is unchanged, so it stays too.
        apply("1", manga(1, "b.pdf", false), manga(3, "p.pdf", false), manga(4, "u.pdf", false));

        assertFalse(replaced.exists());
        assertTrue(full.exists());
        assertTrue(outside.exists());
        assertTrue(kept.exists());
    }
}
