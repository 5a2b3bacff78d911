/*
 * Seeds campaigns 2 and 3 locally and runs the campaign task against the backend. It then checks
 * that only campaign 1 remains and that exactly one image download, c1.png, was queued.
 */
package biz.ralnorex.provider.task;

import static org.junit.Assert.assertEquals;

import biz.ralnorex.Backend;
import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.model.Campaign;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetCampaignAsyncTaskTest {
    @Rule
    public Backend backend = new Backend("src/test/resources/backend");

    /** The backend's data: campaign 1 live, 2 expired (listed under invalids), 3 deleted. */
    @Test
    public void storesLiveCampaignsAndRemovesDeletedAndInvalidOnes() throws Exception {
        // Rows 2 and 3 exist before the run, so their absence afterwards shows the task deleted
        // them, not that it skipped them.
        for (int id = 2; id <= 3; id++) {
            Campaign old = new Campaign();
            old.setDbId(id);
            old.save();
        }
        List<DownloadInfo> queued = new ArrayList<>();
        new GetCampaignAsyncTask(RuntimeEnvironment.getApplication(), "0", new StringBuilder(), queued, null)
                .execute().get();

        List<Campaign> rows = new Select().from(Campaign.class).execute();
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getDbId());
        // queued collects the downloads the task asks for. One entry means only the live
        // campaign's image was requested.
        assertEquals(1, queued.size());
        assertEquals("c1.png", queued.get(0).getFilename());
    }
}
