/*
 * Stores lists of server records in the local database on a background thread: subclasses fetch a
 * list in doInBackground and pass it to the matching executeWsData method. Each of those methods
 * saves records not flagged as deleted and removes flagged ones by dbId through ActiveAndroid
 * queries. Record types that carry files add their file names to the caller's downloadInfos list.
 * Most of them first delete the local file a stored row named, when the incoming record names a
 * different one. The optional listener is called from onPostExecute once the background work ends.
 */
package biz.ralnorex.provider.task;

import android.content.Context;
import android.os.AsyncTask;

import biz.ralnorex.dto.DownloadInfo;
import biz.ralnorex.model.Bus;
import biz.ralnorex.model.BusFeature;
import biz.ralnorex.model.BusImage;
import biz.ralnorex.model.BusPlace;
import biz.ralnorex.model.BusSchedule;
import biz.ralnorex.model.BusSeatingDesc;
import biz.ralnorex.model.BusService;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.model.ExtService;
import biz.ralnorex.model.ExtServiceCommon;
import biz.ralnorex.model.ExtServiceDetail;
import biz.ralnorex.model.ExtServiceDetailComponent;
import biz.ralnorex.model.ExtServiceDetailFloorMap;
import biz.ralnorex.model.ExtServiceGalleryImage;
import biz.ralnorex.model.Manga;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Utils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BaseAsyncTask extends AsyncTask<Object, Void, Void> {

    /**
     * Used to find the local file directory. It is null for tasks built without a Context, which
     * suits only record types that have no files.
     */
    protected Context context;
    protected String clientTime;
    /**
     * Passed to GetDataFromServer by subclasses; this class neither reads nor writes it.
     */
    protected StringBuilder nextClientTime;
    /**
     * Read only by this class's doInBackground, so it has no effect in a subclass that overrides
     * doInBackground without calling super.
     */
    private boolean deleteAllOldData = false;
    /**
     * Shared list that collects one DownloadInfo per file field of each saved record, in
     * processing order, from the background thread. It is only ever appended to, and it is null
     * when no list was given.
     */
    protected List<DownloadInfo> downloadInfos;
    private OnCompletedListener onCompletedListener;

    public BaseAsyncTask(Context context, String clientTime, StringBuilder nextClientTime, List<DownloadInfo> downloadInfos, OnCompletedListener listener) {
        this.onCompletedListener = listener;
        this.downloadInfos = downloadInfos;
        this.clientTime = clientTime;
        this.context = context;
        this.nextClientTime = nextClientTime;
        this.deleteAllOldData = false;
    }

    public BaseAsyncTask(Context context, String clientTime, StringBuilder nextClientTime, List<DownloadInfo> downloadInfos, OnCompletedListener listener, boolean deleteAllOldData) {
        this.onCompletedListener = listener;
        this.downloadInfos = downloadInfos;
        this.clientTime = clientTime;
        this.context = context;
        this.nextClientTime = nextClientTime;
        this.deleteAllOldData = deleteAllOldData;
    }

    /**
     * Leaves context and downloadInfos null, so only the executeWsData methods for types without
     * files may run on such a task.
     */
    public BaseAsyncTask(String clientTime, StringBuilder nextClientTime, OnCompletedListener listener) {
        this.onCompletedListener = listener;
        this.clientTime = clientTime;
        this.nextClientTime = nextClientTime;
        this.deleteAllOldData = false;
    }

    public BaseAsyncTask(String clientTime, StringBuilder nextClientTime, OnCompletedListener listener, boolean deleteAllOldData) {
        this.onCompletedListener = listener;
        this.clientTime = clientTime;
        this.nextClientTime = nextClientTime;
        this.deleteAllOldData = deleteAllOldData;
    }

    /**
     * Runs only the optional purge; the subclasses replace this with a fetch followed by one or
     * more executeWsData calls.
     */
    @Override
    protected Void doInBackground(Object... objects) {
        if (deleteAllOldData) {
            doDeleteOldData();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The listener is optional and is called on the main thread after doInBackground returns.
        if (onCompletedListener != null)
            onCompletedListener.onCompleted();
    }

    /**
     * A null list is ignored. For each record, the old-file cleanup runs before save, while the
     * stored row still holds the previous file name. Saving first would make the stored and
     * incoming names equal, so the replaced file would never be removed. Saved records queue their
     * file for download; records flagged as deleted are removed by dbId and queue nothing.
     */
    protected void executeWsDataCampaign(List<Campaign> campaigns) {
        if (campaigns != null) {
            for (Campaign item : campaigns) {
                deleteUnusedResources(item);
                if (!item.isDelete()) {
                    item.save();
                    downloadInfos.add(new DownloadInfo(item.getLogo()));
                } else {
                    // Deletion matches on dbId, so a flagged record that was never stored deletes
                    // no rows.
                    new Delete().from(Campaign.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    /**
     * Queues three files per saved bus, in this order: logo, logo thumbnail, seating map.
     */
    protected void executeWsDataBus(List<Bus> buses) {
        if (buses != null) {
            for (Bus item : buses) {
                deleteUnusedResources(item);
                if (!item.isDelete()) {
                    item.save();
                    downloadInfos.add(new DownloadInfo(item.getLogo()));
                    downloadInfos.add(new DownloadInfo(item.getLogoThumb()));
                    downloadInfos.add(new DownloadInfo(item.getSeatingMap()));
                } else {
                    new Delete().from(Bus.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    /**
     * Same save-or-delete pattern with no file fields, so context and downloadInfos are never
     * touched and a task built without them can call it.
     */
    protected void executeWsDataBusFeature(List<BusFeature> busFeatures) {
        if (busFeatures != null) {
            for (BusFeature item : busFeatures) {
                if (!item.isDelete()) {
                    item.save();
                } else {
                    new Delete().from(BusFeature.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    protected void executeWsDataBusImage(List<BusImage> images) {
        if (images != null) {
            for (BusImage item : images) {
                deleteUnusedResources(item);
                if (!item.isDelete()) {
                    item.save();
                    downloadInfos.add(new DownloadInfo(item.getPic()));
                } else {
                    new Delete().from(BusImage.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    /**
     * No file fields, as with BusFeature.
     */
    protected void executeWsDataBusPlace(List<BusPlace> places) {
        if (places != null) {
            for (BusPlace item : places) {
                if (!item.isDelete()) {
                    item.save();
                } else {
                    new Delete().from(BusPlace.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    protected void executeWsDataBusSchedule(List<BusSchedule> schedules) {
        if (schedules != null) {
            for (BusSchedule item : schedules) {
                deleteUnusedResources(item);
                if (!item.isDelete()) {
                    item.save();
                    downloadInfos.add(new DownloadInfo(item.getPdf()));
                } else {
                    new Delete().from(BusSchedule.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    /**
     * No file fields, as with BusFeature.
     */
    protected void executeWsDataBusSeatingDesc(List<BusSeatingDesc> seatingDescs) {
        if (seatingDescs != null) {
            for (BusSeatingDesc item : seatingDescs) {
                if (!item.isDelete()) {
                    item.save();
                } else {
                    new Delete().from(BusSeatingDesc.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    protected void executeWsDataBusService(List<BusService> services) {
        if (services != null) {
            for (BusService item : services) {
                deleteUnusedResources(item);
                if (!item.isDelete()) {
                    item.save();
                    downloadInfos.add(new DownloadInfo(item.getIcon()));
                } else {
                    new Delete().from(BusService.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    protected void executeWsDataExtService(List<ExtService> extServices) {
        if (extServices != null) {
            for (ExtService item : extServices) {
                if (!item.isDelete()) {
                    item.save();
                } else {
                    new Delete().from(ExtService.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    /**
     * Queues the logo and then the icon for each saved record.
     */
    protected void executeWsDataExtServiceCommon(List<ExtServiceCommon> extServiceCommons) {
        if (extServiceCommons != null) {
            for (ExtServiceCommon item : extServiceCommons) {
                deleteUnusedResources(item);
                if (!item.isDelete()) {
                    item.save();
                    downloadInfos.add(new DownloadInfo(item.getLogo()));
                    downloadInfos.add(new DownloadInfo(item.getIcon()));
                } else {
                    new Delete().from(ExtServiceCommon.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    protected void executeWsDataExtServiceDetail(List<ExtServiceDetail> extServiceDetails) {
        if (extServiceDetails != null) {
            for (ExtServiceDetail item : extServiceDetails) {
                deleteUnusedResources(item);
                if (!item.isDelete()) {
                    item.save();
                    downloadInfos.add(new DownloadInfo(item.getIcon()));
                } else {
                    new Delete().from(ExtServiceDetail.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    protected void executeWsDataExtServiceDetailComponent(List<ExtServiceDetailComponent> components) {
        if (components != null) {
            for (ExtServiceDetailComponent item : components) {
                if (!item.isDelete()) {
                    item.save();
                } else {
                    new Delete().from(ExtServiceDetailComponent.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    /**
     * Queues the pic of each saved floor map.
     */
    protected void executeWsDataExtServiceDetailFloorMap(List<ExtServiceDetailFloorMap> services) {
        if (services != null) {
            for (ExtServiceDetailFloorMap item : services) {
                if (!item.isDelete()) {
                    item.save();
                    downloadInfos.add(new DownloadInfo(item.getPic()));
                } else {
                    new Delete().from(ExtServiceDetailFloorMap.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    protected void executeWsDataExtServiceGalleryImage(List<ExtServiceGalleryImage> extServiceGalleryImages) {
        if (extServiceGalleryImages != null) {
            for (ExtServiceGalleryImage item : extServiceGalleryImages) {
                deleteUnusedResources(item);
                if (!item.isDelete()) {
                    item.save();
                    downloadInfos.add(new DownloadInfo(item.getImage()));
                } else {
                    new Delete().from(ExtServiceGalleryImage.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    protected void executeWsDataManga(List<Manga> mangas) {
        if (mangas != null) {
            for (Manga item : mangas) {
                deleteUnusedResources(item);
                if (!item.isDelete()) {
                    item.save();
                    downloadInfos.add(new DownloadInfo(item.getPdf()));
                } else {
                    new Delete().from(Manga.class).where("dbId = ?", item.getDbId()).execute();
                }
            }
        }
    }

    /**
     * Looks up the stored row with the same dbId; a new record has none, so there is nothing to
     * remove. For each file field whose stored name is non-empty and differs from the incoming
     * name, the old file is deleted from the local directory. Example: stored logo "a.png" with
     * incoming "b.png" deletes localDir/a.png, while incoming "a.png" or stored "" deletes
     * nothing. Stored names must be non-null, since isEmpty is called on them.
     */
    private void deleteUnusedResources(Bus item) {
        // A clientTime of "0" skips cleanup entirely, so no stored row is read and no file is
        // deleted.
        if ("0".equals(clientTime)) {
            return;
        }

        File oldFile;
        Bus busDb = new Select().from(Bus.class).where("dbId = ?", item.getDbId()).executeSingle();
        if (busDb != null) {
            if (!busDb.getLogo().isEmpty() && !(busDb.getLogo().equals(item.getLogo()))) {
                // The stored name is appended as a relative path. The check below deletes only if
                // the canonical path stays under the local directory, so a name such as "../x"
                // that resolves outside it is left alone.
                oldFile = new File(Constant.getLocalDir(context) + "/" + busDb.getLogo());
                if (isInsideLocalDir(oldFile)) {
                    Utils.deleteRecursive(oldFile);
                }
            }
            if (!busDb.getLogoThumb().isEmpty() && !(busDb.getLogoThumb().equals(item.getLogoThumb()))) {
                oldFile = new File(Constant.getLocalDir(context) + "/" + busDb.getLogoThumb());
                if (isInsideLocalDir(oldFile)) {
                    Utils.deleteRecursive(oldFile);
                }
            }
            if (!busDb.getSeatingMap().isEmpty() && !(busDb.getSeatingMap().equals(item.getSeatingMap()))) {
                oldFile = new File(Constant.getLocalDir(context) + "/" + busDb.getSeatingMap());
                if (isInsideLocalDir(oldFile)) {
                    Utils.deleteRecursive(oldFile);
                }
            }
        }
    }

    /**
     * Same rule as the Bus overload, for the single pic field.
     */
    private void deleteUnusedResources(BusImage item) {
        if ("0".equals(clientTime)) {
            return;
        }

        File oldFile;
        BusImage busimageDb = new Select().from(BusImage.class).where("dbId = ?", item.getDbId()).executeSingle();
        if (busimageDb != null) {
            if (!busimageDb.getPic().isEmpty() && !(busimageDb.getPic().equals(item.getPic()))) {
                oldFile = new File(Constant.getLocalDir(context) + "/" + busimageDb.getPic());
                if (isInsideLocalDir(oldFile)) {
                    Utils.deleteRecursive(oldFile);
                }
            }
        }
    }

    /**
     * Same rule, for the schedule's pdf.
     */
    private void deleteUnusedResources(BusSchedule item) {
        if ("0".equals(clientTime)) {
            return;
        }

        File oldFile;
        BusSchedule busScheduleDb = new Select().from(BusSchedule.class).where("dbId = ?", item.getDbId()).executeSingle();
        if (busScheduleDb != null) {
            if (!busScheduleDb.getPdf().isEmpty() && !(busScheduleDb.getPdf().equals(item.getPdf()))) {
                oldFile = new File(Constant.getLocalDir(context) + "/" + busScheduleDb.getPdf());
                if (isInsideLocalDir(oldFile)) {
                    Utils.deleteRecursive(oldFile);
                }
            }
        }
    }

    /**
     * Same rule, for the service icon.
     */
    private void deleteUnusedResources(BusService item) {
        if ("0".equals(clientTime)) {
            return;
        }

        File oldFile;
        BusService busService = new Select().from(BusService.class).where("dbId = ?", item.getDbId()).executeSingle();
        if (busService != null) {
            if (!busService.getIcon().isEmpty() && !(busService.getIcon().equals(item.getIcon()))) {
                oldFile = new File(Constant.getLocalDir(context) + "/" + busService.getIcon());
                if (isInsideLocalDir(oldFile)) {
                    Utils.deleteRecursive(oldFile);
                }
            }
        }
    }

    /**
     * Same rule, checking only the logo field.
     */
    private void deleteUnusedResources(ExtServiceCommon item) {
        if ("0".equals(clientTime)) {
            return;
        }

        File oldFile;
        ExtServiceCommon extServiceCommonDb = new Select().from(ExtServiceCommon.class).where("dbId = ?", item.getDbId()).executeSingle();
        if (extServiceCommonDb != null) {
            if (!extServiceCommonDb.getLogo().isEmpty() && !(extServiceCommonDb.getLogo().equals(item.getLogo()))) {
                oldFile = new File(Constant.getLocalDir(context) + "/" + extServiceCommonDb.getLogo());
                if (isInsideLocalDir(oldFile)) {
                    Utils.deleteRecursive(oldFile);
                }
            }
        }
    }

    /**
     * Same rule, for the detail icon.
     */
    private void deleteUnusedResources(ExtServiceDetail item) {
        if ("0".equals(clientTime)) {
            return;
        }

        File oldFile;
        ExtServiceDetail extServiceDetailDb = new Select().from(ExtServiceDetail.class).where("dbId = ?", item.getDbId()).executeSingle();
        if (extServiceDetailDb != null) {
            if (!extServiceDetailDb.getIcon().isEmpty() && !(extServiceDetailDb.getIcon().equals(item.getIcon()))) {
                oldFile = new File(Constant.getLocalDir(context) + "/" + extServiceDetailDb.getIcon());
                if (isInsideLocalDir(oldFile)) {
                    Utils.deleteRecursive(oldFile);
                }
            }
        }
    }

    /**
     * Same rule, for the gallery image.
     */
    private void deleteUnusedResources(ExtServiceGalleryImage item) {
        if ("0".equals(clientTime)) {
            return;
        }

        File oldFile;
        ExtServiceGalleryImage extServiceGalleryImageDb = new Select().from(ExtServiceGalleryImage.class).where("dbId = ?", item.getDbId()).executeSingle();
        if (extServiceGalleryImageDb != null) {
            if (!extServiceGalleryImageDb.getImage().isEmpty() && !(extServiceGalleryImageDb.getImage().equals(item.getImage()))) {
                oldFile = new File(Constant.getLocalDir(context) + "/" + extServiceGalleryImageDb.getImage());
                if (isInsideLocalDir(oldFile)) {
                    Utils.deleteRecursive(oldFile);
                }
            }
        }
    }

    /**
     * Same rule, for the pdf.
     */
    private void deleteUnusedResources(Manga item) {
        if ("0".equals(clientTime)) {
            return;
        }

        File oldFile;
        Manga mangaDb = new Select().from(Manga.class).where("dbId = ?", item.getDbId()).executeSingle();
        if (mangaDb != null) {
            if (!mangaDb.getPdf().isEmpty() && !(mangaDb.getPdf().equals(item.getPdf()))) {
                oldFile = new File(Constant.getLocalDir(context) + "/" + mangaDb.getPdf());
                if (isInsideLocalDir(oldFile)) {
                    Utils.deleteRecursive(oldFile);
                }
            }
        }
    }

    /**
     * Same rule, for the campaign logo.
     */
    private void deleteUnusedResources(Campaign item) {
        if ("0".equals(clientTime)) {
            return;
        }

        File oldFile;
        Campaign campaignDb = new Select().from(Campaign.class).where("dbId = ?", item.getDbId()).executeSingle();
        if (campaignDb != null) {
            if (!campaignDb.getLogo().isEmpty() && !(campaignDb.getLogo().equals(item.getLogo()))) {
                oldFile = new File(Constant.getLocalDir(context) + "/" + campaignDb.getLogo());
                if (isInsideLocalDir(oldFile)) {
                    Utils.deleteRecursive(oldFile);
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links, against
     * the local directory plus a trailing separator. Example: with base /data/app/files/, the file
     * /data/app/files/a.png passes while /data/app/files2/a.png fails; a prefix test without the
     * separator would accept the second. An IOException while resolving yields false, so the
     * caller deletes nothing.
     */
    private boolean isInsideLocalDir(File file) {
        try {
            String base = new File(Constant.getLocalDir(context) + "/").getCanonicalPath();
            // getCanonicalPath drops a trailing separator, so one is added back here.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Empty hook called from the base doInBackground when deleteAllOldData is true; a subclass can
     * override it to remove stored data.
     */
    protected void doDeleteOldData() {

    }

    /**
     * Notified from onPostExecute when the task finishes.
     */
    public interface OnCompletedListener {
        void onCompleted();
    }
}
