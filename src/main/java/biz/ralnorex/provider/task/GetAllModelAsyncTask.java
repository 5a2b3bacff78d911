/*
 * Fetches all fourteen record types with one getAllModel call and stores them through the base
 * class's executeWsData methods. The result is a queue of lists consumed by poll, and each poll is
 * cast to the list type of its position. The order of the calls here must therefore match the
 * order in which getAllModel fills the queue. Records with files add to downloadInfos and have
 * replaced files removed as in the base class.
 */
package biz.ralnorex.provider.task;

import android.content.Context;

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
import biz.ralnorex.provider.GetDataFromServer;

import java.util.List;
import java.util.Queue;

public class GetAllModelAsyncTask extends BaseAsyncTask {
    /**
     * Passed unchanged to getAllModel. The base clientTime is set to "", which is not "0", so
     * old-file cleanup always runs for this task.
     */
    private Queue<String> clientTimes;

    public GetAllModelAsyncTask(Context context, Queue<String> clientTimes, StringBuilder nextClientTime, List<DownloadInfo> downloadInfos, OnCompletedListener listener) {
        super(context, "", nextClientTime, downloadInfos, listener);
        this.clientTimes = clientTimes;
    }

    @Override
    protected Void doInBackground(Object... objects) {
        Queue<Object> models = GetDataFromServer.getAllModel(clientTimes, nextClientTime);
        // Any other size, such as a partial result, skips storing entirely: nothing is saved,
        // deleted or queued.
        if (models.size() == 14) {
            executeWsDataManga((List<Manga>) models.poll());
            executeWsDataBusPlace((List<BusPlace>) models.poll());
            executeWsDataBusSchedule((List<BusSchedule>) models.poll());
            executeWsDataBus((List<Bus>) models.poll());
            executeWsDataBusImage((List<BusImage>) models.poll());
            executeWsDataBusFeature((List<BusFeature>) models.poll());
            executeWsDataBusSeatingDesc((List<BusSeatingDesc>) models.poll());
            executeWsDataBusService((List<BusService>) models.poll());
            executeWsDataExtService((List<ExtService>) models.poll());
            executeWsDataExtServiceCommon((List<ExtServiceCommon>) models.poll());
            executeWsDataExtServiceDetail((List<ExtServiceDetail>) models.poll());
            executeWsDataExtServiceDetailComponent((List<ExtServiceDetailComponent>) models.poll());
            executeWsDataExtServiceDetailFloorMap((List<ExtServiceDetailFloorMap>) models.poll());
            executeWsDataExtServiceGalleryImage((List<ExtServiceGalleryImage>) models.poll());
        }
        return null;
    }
}
