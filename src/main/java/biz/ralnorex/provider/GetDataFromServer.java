/*
 * Fetches app content from a JSON web service over HTTP and converts each response into lists of
 * model objects, and also posts user profile data and notification view or click events. Calls
 * that identify the user first run initUserKey, which fills the shared USER_KEY from memory, then
 * preferences, then an auth request. Each fetch sends the caller's last clientTime and appends the
 * server's "servertime" to a caller-supplied StringBuilder, which the caller can send as the next
 * clientTime. Each list parser reads "isDelete" and "id" for every record and the remaining fields
 * only for records not marked deleted. getAllModel fetches all fourteen lists in one request,
 * taking and returning them in a fixed queue order.
 */
package biz.ralnorex.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.util.Pair;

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
import biz.ralnorex.model.Notification;
import biz.ralnorex.model.NotificationActionLog;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members, so callers use it without creating an instance. The one piece of
 * mutable state is USER_KEY, which every method in the process shares.
 */
public class GetDataFromServer {
    /**
     * Cached user key. An empty string means it has not been obtained yet, which makes initUserKey
     * try preferences and then the server again.
     */
    private static String USER_KEY = "";

    /**
     * Any string other than exactly "0" maps to true, so "1", "null" and "" all give true. Only
     * the literal "0" gives false.
     */
    private static boolean getBooleanValue(String strBool) {
        return !"0".equals(strBool);
    }

    /**
     * Only the literal text "null" becomes an empty string. An empty string or any other text
     * passes through unchanged.
     */
    private static String formatString(String str) {
        return "null".equals(str) ? "" : str;
    }

    /**
     * Maps the literal "null" to 0. Any other text goes to Integer.parseInt, so "abc" or "" throws
     * NumberFormatException back to the caller's per-record catch.
     */
    private static int formatInt(String str) {
        return "null".equals(str) ? 0 : Integer.parseInt(str);
    }

    /**
     * Ensures USER_KEY is filled before a request needs it, trying the cheapest source first: the
     * in-memory field, then default SharedPreferences, then a GET to the auth endpoint. It never
     * throws. If every source fails, USER_KEY stays empty and the caller's request goes out with
     * an empty key.
     */
    private static void initUserKey(Context context) {
        // Once the key is cached in memory, later calls skip both the preference read and the
        // network request entirely.
        if (USER_KEY.isEmpty()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // An absent preference yields "", which falls through to the server request below.
            USER_KEY = prefs.getString(Constant.PROPERTY_USER_KEY, "");
            if (USER_KEY.isEmpty()) {
                Map<String, String> headerParams = new HashMap<>();
                // The auth request carries only the Basic Authorization header and no query
                // parameters, so the key is issued without any user data.
                headerParams.put("Authorization", Constant.getBasicAuthString());

                try {
                    JSONParser jsonParser = new JSONParser();
                    // If the response lacks "key", getString throws and the catch below leaves
                    // USER_KEY empty, so the next call tries the server again.
                    JSONObject object = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_AUTH, new ArrayList<Pair<String, String>>(), headerParams);
                    // A server value of "null" becomes "" here. That empty string is stored, so
                    // both memory and preferences look unset and the next call requests a new key.
                    USER_KEY = formatString(object.getString("key"));

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(Constant.PROPERTY_USER_KEY, USER_KEY);
                    // commit writes synchronously, so the key is on disk before this method
                    // returns. A later process start then finds it at the preference lookup and
                    // skips the auth request.
                    editor.commit();
                } catch (Exception e) {
                    // Exceptions from the request or from storing the key are only printed. The
                    // method returns normally with whatever USER_KEY holds.
                    e.printStackTrace();
                }
            } else {
                // Logs only the source of the key, not its value.
                Log.i("key", "USER_KEY loaded from preferences");
            }
        }
    }

    /**
     * Posts the user's profile to the update endpoint and returns the server's "success" flag. The
     * three lists must be non-null: they are walked before the try block, so a null list throws
     * NullPointerException to the caller instead of returning false.
     */
    public static boolean updateUserInfo(Context context, int birthYear, int birthMonth, int gender,
                                         int areaId, List<Integer> usingService,
                                         List<Integer> interestService, List<Integer> interestArea) {
        // Must run before the key parameter is added, because USER_KEY is read by value on the
        // next line.
        initUserKey(context);

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());

        List<Pair<String, String>> params = new ArrayList<>();
        // The key is always the first form field. If initUserKey failed, it is sent as an empty
        // string.
        params.add(new Pair<>("key", USER_KEY));
        // A birthYear or birthMonth value of 0 is left out of the request. gender and areaId are
        // always sent, including 0.
        if (birthYear != 0)
            params.add(new Pair<>("User[birthYear]", "" + birthYear));
        if (birthMonth != 0)
            params.add(new Pair<>("User[birthMonth]", "" + birthMonth));
        // A gender or areaId of 0 is still sent as "0", unlike the birth fields above.
        params.add(new Pair<>("User[gender]", "" + gender));
        params.add(new Pair<>("User[areaId]", "" + areaId));
        // Each list becomes indexed form fields starting at 0. For example, usingService [4, 7]
        // adds User[UsingService][0]=4 and User[UsingService][1]=7. An empty list adds no fields
        // for that group.
        for (int i = 0; i < usingService.size(); i++) {
            params.add(new Pair<>("User[UsingService][" + i + "]", "" + usingService.get(i)));
        }
        for (int i = 0; i < interestService.size(); i++) {
            params.add(new Pair<>("User[InterestService][" + i + "]", "" + interestService.get(i)));
        }
        for (int i = 0; i < interestArea.size(); i++) {
            params.add(new Pair<>("User[InterestArea][" + i + "]", "" + interestArea.get(i)));
        }

        try {
            JSONParser jsonParser = new JSONParser();
            // Sent as a POST form, unlike the model-list fetches further down, which use GET.
            JSONObject jsonObject = jsonParser.makeHttpPostRequest(Constant.getServerUrl() + Constant.WS_UPDATE_USER, params, headerParams);
            // A response without a boolean "success" throws JSONException, which the catch turns
            // into a false return.
            return jsonObject.getBoolean("success");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the request or the response parsing threw.
        return false;
    }

    /**
     * Fetches notifications of one type changed since lastTime. It returns the parsed list, adds
     * IDs from the response's "invalids" array to the caller's list, and appends "servertime" to
     * newTime. Both out-parameters are appended to, not cleared, so callers should pass an empty
     * builder. On any failure outside a single record, it returns null.
     */
    public static List<Notification> getNotification(Context context, int type,
                                                     String lastTime, StringBuilder newTime,
                                                     List<String> invalids) {
        // The request identifies the user, so the key must be resolved before building the
        // parameters.
        initUserKey(context);

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("key", USER_KEY));
        // lastTime is passed through unchanged. It is typically the servertime text an earlier
        // call appended to newTime.
        params.add(new Pair<>("clientTime", lastTime));
        params.add(new Pair<>("type", "" + type));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpPostRequest(Constant.getServerUrl() + Constant.WS_NOTIFICATION, params, headerParams);
            // A response without a "data" array throws here and the method returns null, before
            // invalids or newTime are touched.
            JSONArray array = jsonObject.getJSONArray("data");

            List<Notification> notifications = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Each record is parsed in its own try, so one malformed record is dropped
                    // while the rest are still returned.
                    JSONObject object = array.getJSONObject(i);
                    Notification notification = new Notification();
                    // The type is taken from the request argument, not from the record, so every
                    // notification in the result has the requested type.
                    notification.setType(type);
                    notification.setDbId(object.getInt("notificationId"));
                    // "isDelete" of "0" means a live record. Any other text marks it deleted.
                    notification.setDelete(getBooleanValue(object.getString("isDelete")));
                    // Deleted records keep only type, id and the delete flag, so a caller can
                    // remove its local copy by id.
                    if (!notification.isDelete()) {
                        notification.setTitle(formatString(object.getString("title")));
                        notification.setContent(formatString(object.getString("content")));
                        // Appending "000" scales a seconds value to milliseconds as text before
                        // parsing. For example, "1500" becomes "1500000", which Long.valueOf reads
                        // as 1500000.
                        notification.setDeliveryTimeFrom(Long.valueOf(formatString(object.getString("deliveryTimeFrom") + "000")));
                        notification.setDeliveryTimeTo(Long.valueOf(formatString(object.getString("deliveryTimeTo") + "000")));
                        notification.setLogo(formatString(object.getString("imagePath")));
                        notification.setLogoThumb(formatString(object.getString("imagePathThumb")));
                        notification.setLinkTo(formatString(object.getString("linkTo")));
                        notification.setLabel(formatString(object.getString("label")));
                        // Status and pushNotification use the same rule as isDelete, so only "0"
                        // gives false.
                        notification.setStatus(getBooleanValue(object.getString("status")));
                        notification.setPushNotification(getBooleanValue(object.getString("pushNotification")));
                        // Categories are stored as the raw string without formatString, so a
                        // "null" value is kept as the text "null".
                        notification.setCategories(object.getString("categories"));
                        // getInt also accepts numeric strings. A missing or non-numeric couponType
                        // throws and drops this record.
                        notification.setCouponType(object.getInt("couponType"));
                        // A "null" limit becomes 0 days.
                        notification.setCouponLimitDays(formatInt(object.getString("couponLimitDays")));

                        // Starts false for server-delivered notifications. For INSTALL_APP_COUPON,
                        // the next step replaces the server's end time with the coupon install
                        // time plus the limit. The multiplier 864 * 100000 equals 86,400,000 ms
                        // per day, so 3 days adds 259,200,000 ms.
                        notification.setIsClientPushNotification(false);
                        // 2次クーポン
                        if (notification.getCouponType() == Notification.INSTALL_APP_COUPON) {
                            // 期限を設定 (日数をミリ秒に換算)
                            long limitDate = notification.getCouponLimitDays() * 864 * 100000L;
                            // インストール日にプラス
                            notification.setDeliveryTimeTo(ApplicationState.getCouponInstallTime(context) + limitDate);
                        }

                    }
                    // Deleted records are added too, so the result mixes live and deleted entries.
                    // Callers tell them apart with isDelete.
                    notifications.add(notification);
                } catch (Exception e) {
                    // A failure inside one record is printed and the loop continues with the next
                    // index.
                    e.printStackTrace();
                }
            }

            // The invalids array is required. If it is missing, the method returns null even
            // though the notifications were parsed.
            JSONArray invalidsArray = jsonObject.getJSONArray("invalids");
            for (int i = 0; i < invalidsArray.length(); i++) {
                // Entries are appended to the caller's list in response order. Nothing is removed
                // or deduplicated.
                invalids.add(invalidsArray.getString(i));
            }

            // newTime is appended only after both arrays were read. A null return can still leave
            // entries already added to invalids.
            newTime.append(jsonObject.getString("servertime"));
            return notifications;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the request, the "data" array, the "invalids" array or "servertime"
        // failed.
        return null;
    }

    /**
     * Reports one notification event to the server and returns its "success" flag, or false if
     * anything throws.
     */
    public static boolean logNotification(Context context, NotificationActionLog actionLog) {
        initUserKey(context);

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("key", USER_KEY));
        // The log's timestamp is sent as clientTime, in whatever unit the log stores it.
        params.add(new Pair<>("clientTime", actionLog.getTimestamp() + ""));
        params.add(new Pair<>("notificationId", actionLog.getNotificationId() + ""));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject;
            // Type 1 goes to the view endpoint. Every other value, including 0 and negatives, goes
            // to the click endpoint.
            if (actionLog.getType() == 1) {
                jsonObject = jsonParser.makeHttpPostRequest(Constant.getServerUrl() + Constant.WS_NOTIFICATION_VIEW, params, headerParams);
            } else {
                jsonObject = jsonParser.makeHttpPostRequest(Constant.getServerUrl() + Constant.WS_NOTIFICATION_CLICK, params, headerParams);
            }
            // Same failure handling as updateUserInfo: a missing flag or a network error returns
            // false.
            return jsonObject.getBoolean("success");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * First of the single-model fetches, all built the same way: a GET to the shared list endpoint
     * with clientTime and a model name, no user key, and the "data" array parsed by the matching
     * private parser. Each returns null on a request-level failure and appends "servertime" to
     * newTime only on success.
     */
    public static List<Manga> getManga(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        // The model name picks which table the list endpoint returns, and must match the key
        // getAllModel uses for the same list.
        params.add(new Pair<>("model", "Manga"));

        try {
            JSONParser jsonParser = new JSONParser();
            // Only the Basic Authorization header is sent. None of the single-model fetches call
            // initUserKey.
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            // The list is parsed before newTime is touched, so a missing "data" array leaves
            // newTime unchanged.
            List<Manga> mangas = getMangas(jsonObject.getJSONArray("data"));
            // A missing "servertime" throws after parsing, and the parsed list is then discarded
            // in favour of a null return.
            newTime.append(jsonObject.getString("servertime"));
            return mangas;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null here means the request failed, unlike an empty list, which means no changed
        // records.
        return null;
    }

    /**
     * Shared by getManga and getAllModel. An empty array gives an empty list, never null.
     */
    private static List<Manga> getMangas(JSONArray array) {
        List<Manga> mangas = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                Manga manga = new Manga();
                // The delete flag is read before any other field, so the branch below knows
                // whether to read the full record.
                manga.setDelete(getBooleanValue(object.getString("isDelete")));
                manga.setDbId(object.getInt("id"));
                // Deleted entries carry only their id and flag. Title and file path are read only
                // for live records.
                if (!manga.isDelete()) {
                    manga.setName(formatString(object.getString("title")));
                    manga.setPdf(formatString(object.getString("filePath")));
                }
                // Every parsed record is kept, deleted or not, in the array's order.
                mangas.add(manga);
            } catch (Exception e) {
                // A record missing "id" or "isDelete" throws and is left out, while later records
                // are still parsed.
                e.printStackTrace();
            }
        }
        return mangas;
    }

    /**
     * Like getNotification but for campaigns. It needs the user key, posts instead of getting,
     * fills invalids, and returns null on any request-level failure.
     */
    public static List<Campaign> getCampaign(Context context, String clientTime, StringBuilder newTime, List<String> invalids) {
        initUserKey(context);

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        // Here the key follows clientTime, the opposite of the notification request. Form fields
        // are matched by name, so the order carries no meaning for the parsing here.
        params.add(new Pair<>("key", USER_KEY));

        try {
            JSONParser jsonParser = new JSONParser();
            // Sent to its own campaign endpoint, not the shared list endpoint with a model name.
            JSONObject jsonObject = jsonParser.makeHttpPostRequest(Constant.getServerUrl() + Constant.WS_CAMPAIGN, params, headerParams);
            List<Campaign> campaigns = getCampaigns(jsonObject.getJSONArray("data"));

            // Invalids are read after data. A missing array returns null but leaves newTime
            // untouched.
            JSONArray invalidsArray = jsonObject.getJSONArray("invalids");
            for (int i = 0; i < invalidsArray.length(); i++) {
                invalids.add(invalidsArray.getString(i));
            }

            // Appended last, after invalids, so newTime holds a value only when the whole response
            // parsed.
            newTime.append(jsonObject.getString("servertime"));
            return campaigns;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses campaign records with the same live-or-deleted split as the other parsers.
     */
    private static List<Campaign> getCampaigns(JSONArray array) {
        List<Campaign> campaigns = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                Campaign campaign = new Campaign();
                campaign.setDelete(getBooleanValue(object.getString("isDelete")));
                campaign.setDbId(object.getInt("id"));
                if (!campaign.isDelete()) {
                    campaign.setLinkTo(formatString(object.getString("linkTo")));
                    campaign.setLogo(formatString(object.getString("imagePath")));
                    // The same "000" suffix turns seconds text into milliseconds, for example
                    // "1500" into 1500000.
                    campaign.setValidTimeFrom(Long.valueOf(formatString(object.getString("validTimeFrom") + "000")));
                    campaign.setValidTimeTo(Long.valueOf(formatString(object.getString("validTimeTo") + "000")));
                    campaign.setStatus(getBooleanValue(object.getString("status")));
                    // The "order" value is stored as sent. Nothing here sorts the list.
                    campaign.setOrder(object.getInt("order"));
                    campaign.setType(formatString(object.getString("type")));
                }
                campaigns.add(campaign);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return campaigns;
    }

    /**
     * Fetches the ext service list through the shared list endpoint.
     */
    public static List<ExtService> getExtService(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        // The model name's casing differs from the class name and must be sent exactly as written
        // here.
        params.add(new Pair<>("model", "Extservice"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<ExtService> extServices = getExtServices(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return extServices;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses ext service records. Live entries get a service type and description.
     */
    private static List<ExtService> getExtServices(JSONArray array) {
        List<ExtService> extServices = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                ExtService service = new ExtService();
                service.setDelete(getBooleanValue(object.getString("isDelete")));
                service.setDbId(object.getInt("id"));
                if (!service.isDelete()) {
                    // serviceType is read as an int, so a non-numeric value drops the record.
                    service.setServiceType(object.getInt("serviceType"));
                    service.setDescription(formatString(object.getString("description")));
                }
                extServices.add(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extServices;
    }

    /**
     * Fetches bus places through the shared list endpoint.
     */
    public static List<BusPlace> getBusPlace(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        params.add(new Pair<>("model", "BusPlace"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<BusPlace> busPlaces = getBusPlaces(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return busPlaces;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses bus places, including coordinates and guidance URLs for live records.
     */
    private static List<BusPlace> getBusPlaces(JSONArray array) {
        List<BusPlace> busPlaces = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                BusPlace place = new BusPlace();
                place.setDelete(getBooleanValue(object.getString("isDelete")));
                place.setDbId(object.getInt("id"));
                if (!place.isDelete()) {
                    place.setName(formatString(object.getString("name")));
                    place.setNameHtml(formatString(object.getString("nameHtml")));
                    place.setDetail(formatString(object.getString("detail")));
                    // The JSON key "area" fills the area id.
                    place.setAreaId(object.getInt("area"));
                    // getDouble accepts numbers or numeric strings. Anything else throws and the
                    // place is dropped.
                    place.setLat(object.getDouble("latitude"));
                    place.setLng(object.getDouble("longitude"));
                    place.setNote(formatString(object.getString("note")));
                    place.setLocationGuidanceUrls(formatString(object.getString("locationGuidanceUrls")));
                    place.setOrder(object.getInt("order"));
                }
                busPlaces.add(place);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return busPlaces;
    }

    /**
     * Fetches bus schedules through the shared list endpoint.
     */
    public static List<BusSchedule> getBusSchedule(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        params.add(new Pair<>("model", "BusSchedule"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<BusSchedule> schedules = getBusSchedules(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return schedules;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses schedule records. The "from" and "to" keys fill the from and to locations.
     */
    private static List<BusSchedule> getBusSchedules(JSONArray array) {
        List<BusSchedule> schedules = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                BusSchedule schedule = new BusSchedule();
                schedule.setDelete(getBooleanValue(object.getString("isDelete")));
                schedule.setDbId(object.getInt("id"));
                if (!schedule.isDelete()) {
                    schedule.setFromLocation(formatString(object.getString("from")));
                    schedule.setToLocation(formatString(object.getString("to")));
                    // The key string is matched as written. If it is absent in a live record, the
                    // record is dropped.
                    schedule.setDirectionType(object.getInt("direrectionType"));
                    schedule.setPdf(formatString(object.getString("pdfFilePath")));
                    schedule.setScheduleTime(formatString(object.getString("scheduleTime")));
                    schedule.setOrder(object.getInt("order"));
                }
                schedules.add(schedule);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return schedules;
    }

    /**
     * Fetches bus images through the shared list endpoint.
     */
    public static List<BusImage> getBusImage(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        params.add(new Pair<>("model", "BusImage"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<BusImage> images = getBusImages(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return images;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses bus images. Each live image records the id of the bus it belongs to.
     */
    private static List<BusImage> getBusImages(JSONArray array) {
        List<BusImage> images = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                BusImage image = new BusImage();
                image.setDelete(getBooleanValue(object.getString("isDelete")));
                image.setDbId(object.getInt("id"));
                if (!image.isDelete()) {
                    // busId links the image to a Bus record by its dbId. Nothing here checks that
                    // such a bus exists.
                    image.setBusId(object.getInt("busId"));
                    image.setPic(formatString(object.getString("imagePath")));
                }
                images.add(image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return images;
    }

    /**
     * Fetches bus features through the shared list endpoint.
     */
    public static List<BusFeature> getBusFeature(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        params.add(new Pair<>("model", "BusFeature"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<BusFeature> features = getBusFeatures(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return features;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses bus features, each tied to a bus by busId and ordered by "order".
     */
    private static List<BusFeature> getBusFeatures(JSONArray array) {
        List<BusFeature> features = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                BusFeature feature = new BusFeature();
                feature.setDelete(getBooleanValue(object.getString("isDelete")));
                feature.setDbId(object.getInt("id"));
                if (!feature.isDelete()) {
                    feature.setBusId(object.getInt("busId"));
                    feature.setName(formatString(object.getString("name")));
                    feature.setOrder(object.getInt("order"));
                }
                features.add(feature);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return features;
    }

    /**
     * Fetches bus seating descriptions through the shared list endpoint.
     */
    public static List<BusSeatingDesc> getBusSeatingDesc(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        params.add(new Pair<>("model", "BusSeatingDesc"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<BusSeatingDesc> declist = getBusSeatingDescs(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return declist;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses seating descriptions. Live entries carry a bus id, title, text and order.
     */
    private static List<BusSeatingDesc> getBusSeatingDescs(JSONArray array) {
        List<BusSeatingDesc> descs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                BusSeatingDesc desc = new BusSeatingDesc();
                desc.setDelete(getBooleanValue(object.getString("isDelete")));
                desc.setDbId(object.getInt("id"));
                if (!desc.isDelete()) {
                    desc.setBusId(object.getInt("busId"));
                    desc.setTitle(formatString(object.getString("title")));
                    desc.setDesc(formatString(object.getString("desc")));
                    desc.setOrder(object.getInt("order"));
                }
                descs.add(desc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return descs;
    }

    /**
     * Fetches bus services through the shared list endpoint.
     */
    public static List<BusService> getBusService(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        params.add(new Pair<>("model", "BusService"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<BusService> serviceList = getBusServices(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return serviceList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses bus services, whose only field beyond id and delete flag is an icon path.
     */
    private static List<BusService> getBusServices(JSONArray array) {
        List<BusService> busServiceList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                BusService service = new BusService();
                service.setDelete(getBooleanValue(object.getString("isDelete")));
                service.setDbId(object.getInt("id"));
                if (!service.isDelete()) {
                    // The icon path key is "serviceIconPath". A "null" value becomes an empty
                    // path.
                    service.setIcon(formatString(object.getString("serviceIconPath")));
                }
                busServiceList.add(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return busServiceList;
    }

    /**
     * Fetches buses through the shared list endpoint.
     */
    public static List<Bus> getBus(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        params.add(new Pair<>("model", "Bus"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<Bus> buses = getBuses(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return buses;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses bus records, the widest of the bus parsers with ten fields for live entries.
     */
    private static List<Bus> getBuses(JSONArray array) {
        List<Bus> busList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                Bus bus = new Bus();
                bus.setDelete(getBooleanValue(object.getString("isDelete")));
                bus.setDbId(object.getInt("id"));
                if (!bus.isDelete()) {
                    bus.setLogo(formatString(object.getString("iconPath")));
                    bus.setLogoThumb(formatString(object.getString("iconPathThumb")));
                    bus.setName(formatString(object.getString("name")));
                    bus.setDescription(formatString(object.getString("description")));
                    // Services and topServices are stored as single strings, not split into lists
                    // here.
                    bus.setServices(formatString(object.getString("services")));
                    bus.setTopServices(formatString(object.getString("topServices")));
                    bus.setRouteUrl(formatString(object.getString("routeUrl")));
                    bus.setBookUrl(formatString(object.getString("bookUrl")));
                    // This key uses underscores while the others use camel case. It must be read
                    // exactly as written.
                    bus.setSeatingMap(formatString(object.getString("seating_chart_icon_path")));
                    bus.setOrder(object.getInt("order"));
                }
                busList.add(bus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return busList;
    }

    /**
     * Fetches common ext service records through the shared list endpoint.
     */
    public static List<ExtServiceCommon> getExtServiceCommon(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        // The model name and the JSON key in getAllModel are both "ExtserviceCommon".
        params.add(new Pair<>("model", "ExtserviceCommon"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<ExtServiceCommon> extService = getExtServiceCommons(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return extService;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses common ext service records with logo, icon, name, description, type and order.
     */
    private static List<ExtServiceCommon> getExtServiceCommons(JSONArray array) {
        List<ExtServiceCommon> extServiceList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                ExtServiceCommon extService = new ExtServiceCommon();
                extService.setDelete(getBooleanValue(object.getString("isDelete")));
                extService.setDbId(object.getInt("id"));
                if (!extService.isDelete()) {
                    extService.setLogo(formatString(object.getString("imagePath")));
                    extService.setIcon(formatString(object.getString("iconPath")));
                    extService.setName(formatString(object.getString("name")));
                    extService.setDescription(formatString(object.getString("description")));
                    extService.setServiceType(object.getInt("serviceType"));
                    extService.setOrder(object.getInt("order"));
                }
                extServiceList.add(extService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extServiceList;
    }

    /**
     * Fetches ext service detail records through the shared list endpoint.
     */
    public static List<ExtServiceDetail> getExtServiceDetail(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        params.add(new Pair<>("model", "ExtserviceDetail"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<ExtServiceDetail> extServicees = getExtServiceDetails(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return extServicees;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses ext service details. It is the only parser that derives fields by splitting a string,
     * for the map coordinates.
     */
    private static List<ExtServiceDetail> getExtServiceDetails(JSONArray array) {
        List<ExtServiceDetail> extServiceList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                ExtServiceDetail service = new ExtServiceDetail();
                service.setDelete(getBooleanValue(object.getString("isDelete")));
                service.setDbId(object.getInt("id"));
                if (!service.isDelete()) {

                    service.setIcon(formatString(object.getString("iconUrl")));
                    service.setName(formatString(object.getString("name")));
                    service.setDescription(formatString(object.getString("description")));
                    service.setServiceType(object.getInt("serviceType"));
                    service.setWorkTime(formatString(object.getString("workTime")));
                    service.setAddress(formatString(object.getString("address")));
                    service.setPhone(formatString(object.getString("phone")));

                    // mapCors does not go through formatString, so a "null" value splits into a
                    // single part and the coordinates are skipped.
                    String mapcor = object.getString("mapCors");
                    // Splits on commas. For example, "35.1,139.2" gives the two parts "35.1" and
                    // "139.2".
                    String[] cor = mapcor.split(",") ;
                    // Coordinates are set only when there are exactly two parts. Other counts
                    // leave latitude and longitude at the model's defaults, while a non-numeric
                    // part throws and drops the whole record.
                    if( cor.length == 2 ) {
                        service.setLat(Double.parseDouble(cor[0]));
                        service.setLng(Double.parseDouble(cor[1]));
                    }

                    // Booking URL and order are read after the coordinates, so a coordinate parse
                    // failure also loses these fields.
                    service.setBookingUrl(formatString(object.getString("bookingUrl")));
                    service.setOrder(object.getInt("order"));
                }
                extServiceList.add(service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extServiceList;
    }

    /**
     * Fetches ext service detail components through the shared list endpoint.
     */
    public static List<ExtServiceDetailComponent> getExtServiceDetailComponent(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        params.add(new Pair<>("model", "ExtserviceDetailComponent"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<ExtServiceDetailComponent> extServicees = getExtServiceDetailComponents(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return extServicees;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses detail components. Each live component is linked to a detail record through
     * "detailId".
     */
    private static List<ExtServiceDetailComponent> getExtServiceDetailComponents(JSONArray array) {
        List<ExtServiceDetailComponent> extServiceList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                ExtServiceDetailComponent extService = new ExtServiceDetailComponent();
                extService.setDelete(getBooleanValue(object.getString("isDelete")));
                extService.setDbId(object.getInt("id"));
                if (!extService.isDelete()) {
                    // detailId should equal the dbId of a record from getExtServiceDetails. No
                    // check is made here.
                    extService.setExtServiceDetailId(object.getInt("detailId"));
                    extService.setTitle(formatString(object.getString("title")));
                    extService.setDescription(formatString(object.getString("description")));
                    extService.setUrl(formatString(object.getString("url")));
                    extService.setType(object.getInt("type"));
                    extService.setOrder(object.getInt("order"));
                    // The "data" field is kept as a string after formatString, with no further
                    // parsing.
                    extService.setData(formatString(object.getString("data")));
                }
                extServiceList.add(extService);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extServiceList;
    }

    /**
     * Fetches floor maps through the shared list endpoint.
     */
    public static List<ExtServiceDetailFloorMap> getExtServiceDetailFloorMap(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        // The model is requested as "HotelFloorMap", though the results fill
        // ExtServiceDetailFloorMap objects.
        params.add(new Pair<>("model", "HotelFloorMap"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<ExtServiceDetailFloorMap> extServiceDetailFloorMaps = getExtServiceDetailFloorMaps(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return extServiceDetailFloorMaps;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses floor map records into title, image file and order, linked to a detail record.
     */
    private static List<ExtServiceDetailFloorMap> getExtServiceDetailFloorMaps(JSONArray array) {
        List<ExtServiceDetailFloorMap> extServiceDetailFloorMapList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                ExtServiceDetailFloorMap floorMap = new ExtServiceDetailFloorMap();
                floorMap.setDelete(getBooleanValue(object.getString("isDelete")));
                floorMap.setDbId(object.getInt("id"));
                if (!floorMap.isDelete()) {
                    // The JSON "hotelId" fills the ext service detail id, so floor maps join to
                    // detail records by that value.
                    floorMap.setExtServiceDetailId(object.getInt("hotelId"));
                    floorMap.setTitle(formatString(object.getString("title")));
                    floorMap.setPic(formatString(object.getString("imageFile")));
                    floorMap.setOrder(object.getInt("order"));
                }
                extServiceDetailFloorMapList.add(floorMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extServiceDetailFloorMapList;
    }

    /**
     * Fetches gallery images through the shared list endpoint.
     */
    public static List<ExtServiceGalleryImage> getExtServiceGalleryImage(String clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("clientTime", clientTime));
        // Requested as "GalleryImage", the same key getAllModel reads for this list.
        params.add(new Pair<>("model", "GalleryImage"));

        try {
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA, params, headerParams);
            List<ExtServiceGalleryImage> extServiceGalleryImages = getExtServiceGalleryImages(jsonObject.getJSONArray("data"));
            newTime.append(jsonObject.getString("servertime"));
            return extServiceGalleryImages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses gallery images. Live entries carry a detail id, image path and type.
     */
    private static List<ExtServiceGalleryImage> getExtServiceGalleryImages(JSONArray array) {
        List<ExtServiceGalleryImage> extServiceGalleryImageList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                ExtServiceGalleryImage extServiceGalleryImage = new ExtServiceGalleryImage();
                // This parser reads id before isDelete. A record missing either field is still
                // dropped as a whole.
                extServiceGalleryImage.setDbId(object.getInt("id"));
                extServiceGalleryImage.setDelete(getBooleanValue(object.getString("isDelete")));
                if (!extServiceGalleryImage.isDelete()) {
                    extServiceGalleryImage.setDetailId(object.getInt("detailId"));
                    extServiceGalleryImage.setImage(formatString(object.getString("image")));
                    extServiceGalleryImage.setType(object.getInt("type"));
                }
                extServiceGalleryImageList.add(extServiceGalleryImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extServiceGalleryImageList;
    }

    /**
     * Fetches all fourteen lists in one GET. The caller's queue must hold the clientTime values in
     * the order polled below, and the returned queue holds the parsed lists in that same order.
     * The result is never null: on failure it holds only the lists parsed before the error, so
     * callers should check its size.
     */
    public static Queue<Object> getAllModel(Queue<String> clientTime, StringBuilder newTime) {
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Authorization", Constant.getBasicAuthString());
        List<Pair<String, String>> params = new ArrayList<>();
        // Each poll removes one value from the caller's queue. A queue with fewer than fourteen
        // entries makes the remaining polls return null.
        params.add(new Pair<>("clientTimes[Manga]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[BusPlace]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[BusSchedule]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[Bus]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[BusImage]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[BusFeature]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[BusSeatingDesc]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[BusService]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[Extservice]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[ExtserviceCommon]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[ExtserviceDetail]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[ExtserviceDetailComponent]", clientTime.poll()));
        params.add(new Pair<>("clientTimes[HotelFloorMap]", clientTime.poll()));
        // The fourteenth and last poll. Any extra entries stay in the caller's queue.
        params.add(new Pair<>("clientTimes[GalleryImage]", clientTime.poll()));
        // A LinkedList keeps insertion order, so the lists come out in the order they are added
        // below.
        Queue<Object> lists = new LinkedList<>();
        try {
            JSONParser jsonParser = new JSONParser();
            // Uses the all-model endpoint, with one clientTime per model instead of a single model
            // parameter.
            JSONObject jsonObject = jsonParser.makeHttpGetRequest(Constant.getServerUrl() + Constant.WS_LIST_DATA_ALL_MODEL, params, headerParams);
            // A missing "data" object throws here and the method returns an empty queue.
            JSONObject object = jsonObject.getJSONObject("data");
            // Manga
            lists.add(getMangas(object.getJSONArray("Manga")));
            // Busplace
            lists.add(getBusPlaces(object.getJSONArray("BusPlace")));
            // BusSchedule
            lists.add(getBusSchedules(object.getJSONArray("BusSchedule")));
            // Bus
            lists.add(getBuses(object.getJSONArray("Bus")));
            // BusImage
            lists.add(getBusImages(object.getJSONArray("BusImage")));
            //Busfeature
            lists.add(getBusFeatures(object.getJSONArray("BusFeature")));
            // BusSeatingDesc
            lists.add(getBusSeatingDescs(object.getJSONArray("BusSeatingDesc")));
            // BusService
            lists.add(getBusServices(object.getJSONArray("BusService")));
            // ExtService
            lists.add(getExtServices(object.getJSONArray("Extservice")));
            // ExtServiceCommon
            lists.add(getExtServiceCommons(object.getJSONArray("ExtserviceCommon")));
            // ExtServiceDetail
            lists.add(getExtServiceDetails(object.getJSONArray("ExtserviceDetail")));
            // ExtServiceDetailComponent
            lists.add(getExtServiceDetailComponents(object.getJSONArray("ExtserviceDetailComponent")));
            // ExtServiceDetailFloorMap
            lists.add(getExtServiceDetailFloorMaps(object.getJSONArray("HotelFloorMap")));
            // ExtServiceGalleryImage
            lists.add(getExtServiceGalleryImages(object.getJSONArray("GalleryImage")));
            // serverTime
            newTime.append(jsonObject.getString("servertime"));
        } catch (Exception e) {
            // A missing array for one model stops the parsing there. For example, without
            // "BusImage" the queue holds only the first four lists and newTime stays unchanged.
            e.printStackTrace();
        }
        // Returns the queue even after a failure. A full result has fourteen lists and a non-empty
        // newTime append.
        return lists;
    }
}
