package biz.ralnorex.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class Scale {

    /**
     * The display metrics of the screen; widthPixels is the screen width in pixels.
     */
    public static DisplayMetrics getDeviceScreenSize(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * dp to pixels at the screen density, rounded: 100dp at density 3 gives 300 px.
     */
    public static int cvDPtoPX(Context context, float dp) {
        return Math.round(dp * getDeviceScreenSize(context).density);
    }
}
