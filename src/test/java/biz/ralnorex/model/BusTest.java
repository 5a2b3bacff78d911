/*
 * Saves BusService rows and checks how Bus.getBusServicePics turns a comma list of ids into icon
 * paths, in the order of the ids.
 */
package biz.ralnorex.model;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

    /**
     * Rows are keyed by dbId, so a second save with the same id stands for a later sync of that
     * service.
     */
    private static void saveService(int dbId, String icon) {
        BusService service = new BusService();
        service.setDbId(dbId);
        service.setIcon(icon);
        service.save();
    }

    @Test
    public void servicePicsFollowTheIdsWithTheLatestIconAndBlanksForUnknownIds() {
        saveService(1, "icons/a.png");
        saveService(3, "icons/c.png");
        // a later sync sends service 1 again with a new icon
        saveService(1, "icons/b.png");

        // Four entries give three paths: 3 gives c.png, 1 gives b.png from the later save, and x
        // and 2 together give one blank.
        assertEquals(Arrays.asList("icons/c.png", "", "icons/b.png"), new Bus().getBusServicePics("3,x,2,1"));
    }
}
