/*
 * Runs the model download task once against the Backend rule's data, then checks that each of
 * fourteen model classes ends up with exactly one row, and that this row's getDbId is 1. The task
 * gets fourteen "0" strings, one for each list it fetches. It also gets an empty StringBuilder and
 * a list that collects queued downloads. Each class is read from its own table with Select, so the
 * order of the models list below only sets the order of the checks.
 */
package biz.ralnorex.provider.task;

import static org.junit.Assert.assertEquals;

import biz.ralnorex.Backend;
import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.model.Bus;
import biz.ralnorex.model.BusFeature;
import biz.ralnorex.model.BusImage;
import biz.ralnorex.model.BusPlace;
import biz.ralnorex.model.BusSchedule;
import biz.ralnorex.model.BusSeatingDesc;
import biz.ralnorex.model.BusService;
import biz.ralnorex.model.ExtService;
import biz.ralnorex.model.ExtServiceCommon;
import biz.ralnorex.model.ExtServiceDetail;
import biz.ralnorex.model.ExtServiceDetailComponent;
import biz.ralnorex.model.ExtServiceDetailFloorMap;
import biz.ralnorex.model.ExtServiceGalleryImage;
import biz.ralnorex.model.Manga;

import com.activeandroid.Model;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetAllModelAsyncTaskTest {
    @Rule
    public Backend backend = new Backend("src/test/resources/backend");

    /** A list applied as another model's fails its cast, so every table holds its own row 1 only if the order holds. */
    @Test
    public void eachOfTheFourteenListsGoesIntoItsOwnTable() throws Exception {
        List<Class<? extends Model>> models = List.of(Manga.class, BusPlace.class, BusSchedule.class, Bus.class,
                BusImage.class, BusFeature.class, BusSeatingDesc.class, BusService.class, ExtService.class,
                ExtServiceCommon.class, ExtServiceDetail.class, ExtServiceDetailComponent.class,
                ExtServiceDetailFloorMap.class, ExtServiceGalleryImage.class);
        List<DownloadInfo> queued = new ArrayList<>();
        // Collections.nCopies returns an unmodifiable list, so it is copied into a LinkedList
        // before it goes to the task. execute().get() blocks until the background work ends, so
        // the reads below see its writes.
        new GetAllModelAsyncTask(RuntimeEnvironment.getApplication(), new LinkedList<>(Collections.nCopies(14, "0")),
                new StringBuilder(), queued, null).execute().get();

        for (Class<? extends Model> model : models) {
            List<Model> rows = new Select().from(model).execute();
            assertEquals(model.getSimpleName(), 1, rows.size());
            // invoke returns Object, so assertEquals compares it by equals with a boxed Integer 1.
            // The check passes only when getDbId yields an int-typed 1; a long 1 would fail.
            assertEquals(model.getSimpleName(), 1, model.getMethod("getDbId").invoke(rows.get(0)));
        }
    }
}
