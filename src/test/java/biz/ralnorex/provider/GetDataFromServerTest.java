/*
 * Calls GetDataFromServer's fetchers, getAllModel, getCampaign, getNotification and
 * logNotification, and UpdateUserInfoAsyncTask, against the Backend rule's backend folder. Each
 * fetcher gets a client time and a StringBuilder, and writes the server's time into the
 * StringBuilder for the next call to send. ids turns returned rows into a signed id string, and
 * stored reads the files the backend writes under store/.
 */
package biz.ralnorex.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import biz.ralnorex.Backend;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.model.Manga;
import biz.ralnorex.model.Notification;
import biz.ralnorex.model.NotificationActionLog;
import biz.ralnorex.provider.task.UpdateUserInfoAsyncTask;
import biz.ralnorex.util.ApplicationState;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's server calls against the backend stand-in on the data folder src/test/resources/backend, where every
 * model and campaign has a live row 1 updated at T1 and a deletion of row 2 at T2.
 */
@RunWith(RobolectricTestRunner.class)
public class GetDataFromServerTest {
    /**
     * The seconds at which each model's row 1 was updated (T1) and its row 2 deleted (T2).
     */
    private static final String T1 = "1700000000", T2 = "1700000100";

    @Rule
    public Backend backend = new Backend("src/test/resources/backend");
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** "1 -2": each row's dbId, negative when it comes as deleted. */
    private static String ids(List<?> rows) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Object row : rows) {
            // Reflection reads getDbId and isDelete because the model types here share no shown
            // supertype; a live row 1 and a deleted row 2 give "1 -2", and an empty list gives "".
            int id = (int) row.getClass().getMethod("getDbId").invoke(row);
            boolean deleted = (boolean) row.getClass().getMethod("isDelete").invoke(row);
            s.append(s.length() == 0 ? "" : " ").append(deleted ? -id : id);
        }
        return s.toString();
    }

    private List<String> stored(String name) throws Exception {
        return Files.readAllLines(new File(backend.data, "store/" + name).toPath());
    }

    @Test
    public void firstStartListsEveryModelWithItsDeletionsThenOnlyWhatChanged() throws Exception {
        StringBuilder time = new StringBuilder();
        // A time of "0" asks for everything, deletions included.
        List<Manga> mangas = GetDataFromServer.getManga("0", time);
        assertEquals("1 -2", ids(mangas));
        // the server sends non-ASCII text as it is, in UTF-8
        assertEquals("第1話", mangas.get(0).getName());
        assertEquals("m1.pdf", mangas.get(0).getPdf());
        // The returned server time is in seconds and must be within a minute of now.
        assertTrue(Math.abs(Long.parseLong(time.toString()) - System.currentTimeMillis() / 1000) < 60);

        // a live row missing a field the app reads would be dropped
        List<List<?>> others = Arrays.asList(GetDataFromServer.getBusPlace("0", new StringBuilder()),
                GetDataFromServer.getBusSchedule("0", new StringBuilder()), GetDataFromServer.getBus("0", new StringBuilder()),
                GetDataFromServer.getBusImage("0", new StringBuilder()), GetDataFromServer.getBusFeature("0", new StringBuilder()),
                GetDataFromServer.getBusSeatingDesc("0", new StringBuilder()), GetDataFromServer.getBusService("0", new StringBuilder()),
                GetDataFromServer.getExtService("0", new StringBuilder()), GetDataFromServer.getExtServiceCommon("0", new StringBuilder()),
                GetDataFromServer.getExtServiceDetail("0", new StringBuilder()),
                GetDataFromServer.getExtServiceDetailComponent("0", new StringBuilder()),
                GetDataFromServer.getExtServiceDetailFloorMap("0", new StringBuilder()),
                GetDataFromServer.getExtServiceGalleryImage("0", new StringBuilder()));
        for (List<?> rows : others) {
            assertEquals("1 -2", ids(rows));
        }

        // Since T1 only the deletion at T2 is newer, because the update at T1 itself is not sent
        // again; since the returned server time, nothing is.
        assertEquals("-2", ids(GetDataFromServer.getBus(T1, new StringBuilder())));
        assertEquals("", ids(GetDataFromServer.getBus(time.toString(), new StringBuilder())));
    }

    @Test
    public void aCallThatFailsAfterOneThatWorkedGivesNothingRatherThanTheEarlierReply() throws Exception {
        assertEquals("1 -2", ids(GetDataFromServer.getManga("0", new StringBuilder())));
        // Writing "[" makes the manga data unreadable, so the server's reply fails.
        Files.write(new File(backend.data, "models/Manga.json").toPath(), "[".getBytes()); // the server fails
        StringBuilder time = new StringBuilder();
        // A failure returns null and leaves the time empty, unlike a success with no rows, which
        // returns a list and a time.
        assertNull(GetDataFromServer.getManga("0", time));
        assertEquals("", time.toString());
    }

    @Test
    public void laterStartLoadsAllModelsEachSinceItsOwnTimeUnderOneServerTime() throws Exception {
        // One time per model, in getAllModel's order: T1 gives "-2", T2 gives "", and "0", an
        // empty string and the unparseable "x" all give the full "1 -2".
        Queue<String> times = new LinkedList<>(Arrays.asList(T1, "0", "", T2, "x", T1, T1, T1, T1, T1, T1, T1, T1, T2));
        StringBuilder time = new StringBuilder();
        Queue<Object> lists = GetDataFromServer.getAllModel(times, time);

        String[] expected = {"-2", "1 -2", "1 -2", "", "1 -2", "-2", "-2", "-2", "-2", "-2", "-2", "-2", "-2", ""};
        assertEquals(expected.length, lists.size());
        for (String rows : expected) {
            assertEquals(rows, ids((List<?>) lists.poll()));
        }
        // All models are answered under one server time, written once.
        assertTrue(Math.abs(Long.parseLong(time.toString()) - System.currentTimeMillis() / 1000) < 60);
    }

    @Test
    public void campaignsComeWithTheirDeletionsAndExpiredOnesAsInvalids() throws Exception {
        List<String> invalids = new ArrayList<>();
        StringBuilder time = new StringBuilder();
        // the first start after the profile form asks with an empty time
        List<Campaign> campaigns = GetDataFromServer.getCampaign(context, "", time, invalids);
        // Row 1 is live, 3 comes as deleted, and the expired 2 is reported as an invalid id rather
        // than a row.
        assertEquals("1 -3", ids(campaigns));
        assertEquals(Collections.singletonList("2"), invalids);
        // The server's seconds become milliseconds: T1 times 1000 is 1700000000000.
        assertEquals(1700000000000L, campaigns.get(0).getValidTimeFrom());

        invalids.clear();
        // Asked again from the returned time, no rows have changed, yet the expired 2 is still
        // listed as invalid.
        assertEquals("", ids(GetDataFromServer.getCampaign(context, time.toString(), new StringBuilder(), invalids)));
        assertEquals(Collections.singletonList("2"), invalids);
    }

    @Test
    public void notificationsComeByTypeWithDeletionsAndExpiredOnesAsInvalids() throws Exception {
        List<String> invalids = new ArrayList<>();
        // Type 1 returns news rows 1 and -2, and reports 5 as expired.
        List<Notification> news = GetDataFromServer.getNotification(context, 1, "0", new StringBuilder(), invalids);
        assertEquals("1 -2", ids(news));
        assertEquals("お知らせ1", news.get(0).getTitle());
        assertEquals(Collections.singletonList("5"), invalids);

        List<Notification> coupons = GetDataFromServer.getNotification(context, 2, "0", new StringBuilder(), new ArrayList<>());
        // Type 2 returns coupons 3 and 4, with no deletion.
        assertEquals("3 4", ids(coupons));
        assertEquals(2, coupons.get(0).getType());
        // the install coupon runs for couponLimitDays from the install
        assertEquals(ApplicationState.getCouponInstallTime(context) + 3 * 86400000L, coupons.get(1).getDeliveryTimeTo());
        // Since T1, only coupon 3 comes back.
        assertEquals("3", ids(GetDataFromServer.getNotification(context, 2, T1, new StringBuilder(), new ArrayList<>())));
    }

    @Test
    public void profileGoesOutUnderTheIssuedKeyWhichPreferencesKeep() throws Exception {
        // as the profile screen sends it
        assertTrue(new UpdateUserInfoAsyncTask(context, 1985, 4, 2, 3, Arrays.asList(5, 1), Collections.singletonList(2),
                Arrays.asList(1, 8)).execute().get());
        // keys.txt holds one line per key the server issues, and the app keeps that key as
        // USER_KEY.
        String key = stored("keys.txt").get(0);
        assertEquals(key, prefs.getString("USER_KEY", ""));
        // The first line of profiles.json is one JSON object holding each profile under its user
        // key.
        JSONObject profile = new JSONObject(stored("profiles.json").get(0)).getJSONObject(key);
        assertEquals("1985 4 2 3", profile.getString("birthYear") + " " + profile.getString("birthMonth") + " "
                + profile.getString("gender") + " " + profile.getString("areaId"));
        // List values go out as strings, in the order given.
        assertEquals("[\"5\",\"1\"] [\"2\"] [\"1\",\"8\"]", profile.getJSONArray("UsingService") + " "
                + profile.getJSONArray("InterestService") + " " + profile.getJSONArray("InterestArea"));

        // the next start asks for no new key; skipping the first-run form leaves birth year and month out and sends
        // gender and area as 0
        Backend.newProcess();
        assertTrue(new UpdateUserInfoAsyncTask(context).execute().get());
        // Still one key: the second run reused the stored one.
        assertEquals(1, stored("keys.txt").size());
        profile = new JSONObject(stored("profiles.json").get(0)).getJSONObject(key);
        assertFalse(profile.has("birthYear") || profile.has("birthMonth") || profile.has("UsingService"));
        assertEquals("0 0", profile.getString("gender") + " " + profile.getString("areaId"));
    }

    @Test
    public void viewsAndClicksAreLoggedUnderTheKey() throws Exception {
        // Type 1 logs a view and type 2 a click; each line stored is the key, the second argument
        // and the time, for example key + " 3 1700000500".
        assertTrue(GetDataFromServer.logNotification(context, new NotificationActionLog(1, 3, 1700000500L)));
        assertTrue(GetDataFromServer.logNotification(context, new NotificationActionLog(2, 4, 1700000600L)));
        String key = prefs.getString("USER_KEY", "");
        assertEquals(Collections.singletonList(key + " 3 1700000500"), stored("logView.txt"));
        assertEquals(Collections.singletonList(key + " 4 1700000600"), stored("logClick.txt"));
    }
}
