/*
 * Collects notifications in a shared list and renders only the last one, through a new
 * NotificationAdapter each time, passing an earlier row back as convertView so stale state from it
 * would show up. The tests cover where the date appears by type and coupon type, title size and
 * weight by read state, and how many category labels fit the row width. The text helper turns any
 * hidden view into "-", so hidden and shown fields compare as strings.
 */
package biz.ralnorex.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.model.Notification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rows of the news and coupon lists; each row is handed back as the next one's old view, as a list recycles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp-mdpi")
public class NotificationAdapterTest {
    /**
     * A fixed instant used as every delivery start and as the coupon end, so the formatted dates
     * do not depend on the clock.
     */
    private static final long T = 1700049600000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Notification> items = new ArrayList<>();

    /**
     * Per the test names, type 1 is news and type 2 a coupon; couponType and to decide the
     * coupon's end line.
     */
    private Notification add(int type, int couponType, long to, String categories, boolean viewed) {
        Notification n = new Notification();
        n.setType(type);
        n.setCouponType(couponType);
        n.setDeliveryTimeFrom(T);
        n.setDeliveryTimeTo(to);
        n.setCategories(categories);
        n.setViewed(viewed);
        n.setLogoThumb("");
        items.add(n);
        return n;
    }

    /**
     * A fresh adapter over the whole list each call; only the last position is rendered, into old
     * if given.
     */
    private View row(View old) {
        NotificationAdapter adapter = new NotificationAdapter(context, R.layout.item_notification, R.id.tv_title, items);
        return adapter.getView(items.size() - 1, old, null);
    }

    private static String text(View row, int id) {
        TextView tv = row.findViewById(id);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "-";
    }

    @Test
    public void newsShowItsDateOnTopCouponsTheirEndBelowAndAnInstallCouponNone() {
        add(1, 1, 0, "0", false);
        View row = row(null);
        // News shows its start date on top as a 年月日 date and hides the bottom line.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date(T)), text(row, R.id.tv_date_top));
        assertEquals("-", text(row, R.id.tv_date_bottom));

        add(2, 1, T, "0", false);
        row = row(null);
        assertEquals("有効期限 : " + new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(T)) + "まで",
                text(row, R.id.tv_date_bottom));
        assertEquals("-", text(row, R.id.tv_date_top));
        // Coupon type 2 with an end date shows no end line, the install-coupon case in the test
        // name.
        add(2, 2, T, "0", false);
        assertEquals("-", text(row(row), R.id.tv_date_bottom));
        add(2, 1, 0, "0", false);
        // An end of 0 is shown as no expiry.
        assertEquals("有効期限 : 無期限", text(row(row), R.id.tv_date_bottom));
    }

    @Test
    public void anUnreadTitleIsLargeAndBoldAReadOneNormal() {
        add(1, 1, 0, "0", false);
        TextView title = row(null).findViewById(R.id.tv_title);
        // At mdpi the 16 and 14 pixel sizes equal the sp values.
        assertEquals(16f, title.getTextSize(), 0.01);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());

        add(1, 1, 0, "0", true);
        // The title's grandparent is the row root; passing it back rebinds the same TextView for
        // the read item.
        row((View) title.getParent().getParent());
        assertEquals(14f, title.getTextSize(), 0.01);
        // no typeface is the normal one
        assertEquals(null, title.getTypeface());
    }

    /** At 320dp less 100dp and the margin, three 56dp labels fit; "0" names all four. */
    @Test
    public void categoryLabelsShowAsFarAsTheyFitAndMoreSaysSomeWereLeftOut() {
        add(1, 1, 0, "0", false);
        View row = row(null);
        // "0" yields three labels and the more marker, as the doc comment's width sum allows.
        assertEquals("bus lounge rent - more", labels(row));
        add(1, 1, 0, "15", false);
        // Categories "15" yield only the first two labels; with nothing left out, the more marker
        // is hidden.
        assertEquals("bus lounge - - -", labels(row(row)));
    }

    private String labels(View row) {
        int[] ids = {R.id.tv_category1, R.id.tv_category2, R.id.tv_category4, R.id.tv_category5, R.id.tv_category_more};
        String[] names = {"bus", "lounge", "rent", "house", "more"};
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Builds a space-separated line holding each label's name when visible and "-" when
            // hidden, in id order.
            s.append(i == 0 ? "" : " ").append(row.findViewById(ids[i]).getVisibility() == View.VISIBLE ? names[i] : "-");
        }
        return s.toString();
    }
}
