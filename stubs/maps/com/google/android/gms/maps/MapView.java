// Stand-in for Google Maps' MapView: a plain placeholder (a solid colour with the word "Map").
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a placeholder instead of map tiles. Its map keeps the camera and markers it is given.
 */
public class MapView extends TextView {

    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xB5, 0xD0, 0xA8));
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setText("Map");
    }

    /** Must come before getMap, as with the real view. */
    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap();
    }

    public GoogleMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
