/*
 * Shows one bus place from the local database: title, detail text, an HTML note in a WebView, a
 * map with a marker that can't be dragged, two buttons that open map links in another app, and one
 * link button per entry of the place's location-guidance JSON. The place comes from newInstance
 * or, after recreation, from a database lookup by the dbId in the arguments, and onCreateView
 * needs it set. The MapView is created in onCreateView and receives the fragment's lifecycle
 * calls, so mapView must exist before onResume runs. Link taps go to the host activity, which
 * onAttach requires to implement OnBusPlaceLocationLinkClickedListener.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.ralnorex.R;
import biz.ralnorex.frag.base.BaseFragment;
import biz.ralnorex.model.BusPlace;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusPlaceDetailFragment extends BaseFragment implements View.OnClickListener {

    private BusPlace busPlace;
    private MapView mapView;

    /**
     * Static factory method
     *
     * @return BusPlaceDetailFragment instance
     */
    public static BusPlaceDetailFragment newInstance(BusPlace dto) {
        BusPlaceDetailFragment fragment = new BusPlaceDetailFragment();
        // The place is stored in this field and its dbId in the arguments, from which onCreate reads
        // it again when the fragment is recreated. onCreateView reads it without a null check, so
        // the fragment has to be built through newInstance.
        fragment.busPlace = dto;
        Bundle args = new Bundle();
        args.putInt("dbId", dto.getDbId());
        fragment.setArguments(args);
        return fragment;
    }

    public BusPlaceDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is still set when the fragment came from newInstance; it is null only after
        // the system rebuilt the fragment through the empty constructor, and then the stored dbId
        // finds the row again.
        if (busPlace == null) {
            busPlace = new Select().from(BusPlace.class).where("dbId = ?", getArguments().getInt("dbId")).executeSingle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_bus_place_detail, container, false);

        initTitleBar(view);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvDetail = view.findViewById(R.id.tv_detail);
        WebView webView = view.findViewById(R.id.webView);
        Button btMap = view.findViewById(R.id.bt_map);
        Button btMapRouter = view.findViewById(R.id.bt_router);
        // Kept in a field because addLinkButton appends to it later.
        vgLocationUrls = view.findViewById(R.id.vg_location_urls);

        // Maps must be initialised before the camera and marker factories below are used; a
        // failure here is only logged, and the later map setup then fails into its own catch and
        // shows a toast.
        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView = view.findViewById(R.id.map);
        // MapView has to get onCreate with the saved state first; the lifecycle overrides below
        // forward the remaining calls.
        mapView.onCreate(savedInstanceState);

        tvTitle.setText(busPlace.getName());
        // Selection is what lets a single-line marquee title scroll.
        tvTitle.setSelected(true);
        tvDetail.setText(busPlace.getDetail());

        // An absent or empty string hides the link container; anything else is parsed as a JSON
        // array of objects with name, url and order.
        if (busPlace.getLocationGuidanceUrls() == null || busPlace.getLocationGuidanceUrls().equals("")) {
            vgLocationUrls.setVisibility(View.GONE);
        } else {
            try {
                JSONArray jsonArray = new JSONArray(busPlace.getLocationGuidanceUrls());
                List<BusPlaceLocationItem> items = new ArrayList<>();

                // A missing key or a wrong type throws JSONException before any button is added,
                // so one bad entry leaves no buttons while the container stays visible; "[]"
                // likewise gives no buttons.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    items.add(new BusPlaceLocationItem(
                            jsonObject.getString("name"),
                            jsonObject.getString("url"),
                            jsonObject.getInt("order")
                    ));
                }

                // Ascending by order; Collections.sort is stable, so entries with equal order keep
                // their JSON order. Example: orders 3, 1, 2 give buttons in the order 1, 2, 3.
                Collections.sort(items, new Comparator<BusPlaceLocationItem>() {
                    @Override
                    public int compare(BusPlaceLocationItem lhs, BusPlaceLocationItem rhs) {
                        if (lhs.order < rhs.order) return -1;
                        if (lhs.order > rhs.order) return 1;
                        return 0;
                    }
                });

                for (BusPlaceLocationItem item : items) {
                    addLinkButton(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The note is wrapped in a body with no margin and passed as base64, so loadData does not
        // read characters such as '#' or '%' in the HTML as URL syntax.
        String encodedHtml = Base64.encodeToString(("<body style=\"margin: 0; padding: 0\">" + busPlace.getNote() + "</body>").getBytes(), Base64.NO_PADDING);
        webView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");

        try {
            // Any exception from here on, a null map included, is caught and shown as a short
            // toast instead of breaking the view.
            GoogleMap mGoogleMap = mapView.getMap();
            // All gestures are turned off, which leaves the zoom buttons as the only control; the
            // camera starts centred on the place at zoom 14.
            mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
            setupMarker(mGoogleMap, busPlace);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(busPlace.getLat(), busPlace.getLng()), 14.0f));
        } catch (Exception ex) {
            Toast.makeText(getActivity(), getString(R.string.msg_googlemap_error), Toast.LENGTH_SHORT).show();
        }

        btMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the place in an external maps handler through a q=loc: query with the
                // coordinates, followed by the name in parentheses as the label.
                String url = "http://maps.google.com/maps?q=loc" + ":" + busPlace.getLat() + "," + busPlace.getLng() + " (" + busPlace.getName() + ")";
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        btMapRouter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Route link with an empty saddr and the place's coordinates as daddr.
                String url = "https://maps.google.com/maps?saddr=&daddr=" + busPlace.getLat() + "," + busPlace.getLng();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // Forwarded before super, the mirror of onResume, so the map pauses before the fragment
        // does.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Adds a marker titled with the place name and opens its info window at once, so the name
     * shows without a tap.
     */
    private void setupMarker(GoogleMap mGoogleMap, BusPlace busPlace) {
        MarkerOptions marker = new MarkerOptions();
        marker.position(new LatLng(busPlace.getLat(), busPlace.getLng()))
                .title(busPlace.getName());

        mGoogleMap.addMarker(marker).showInfoWindow();
    }

    private LinearLayout vgLocationUrls;

    /**
     * Each button is inflated without a parent and appended, so the buttons appear in sorted
     * order; the item stored as the tag is what onClick reads back.
     */
    private void addLinkButton(BusPlaceLocationItem item) {
        final LayoutInflater inflater =
                (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView view = (TextView) inflater.inflate(R.layout.bus_place_link_button, null);
        view.setText(item.name);
        view.setTag(item);
        view.setOnClickListener(this);
        vgLocationUrls.addView(view);
    }

    /**
     * ロケーション関連URL付きItem
     */
    private static class BusPlaceLocationItem {
        public String name, url;
        int order;

        public BusPlaceLocationItem(String name, String url, int order) {
            this.name = name;
            this.url = url;
            this.order = order;
        }

    }

    //-----------
    //Listener
    //-----------
    private OnBusPlaceLocationLinkClickedListener mListener;

    public interface OnBusPlaceLocationLinkClickedListener {
        public void onBusPlaceLocationLinkClicked(String name, String linkUrl);
    }

    /**
     * Only the link buttons use this fragment as their click listener, while the map buttons have
     * their own, so every tag seen here is a BusPlaceLocationItem. Taps after onDetach are dropped
     * because the listener is cleared there.
     */
    @Override
    public void onClick(View v) {
        if (mListener != null) {
            BusPlaceLocationItem item = (BusPlaceLocationItem) v.getTag();
            mListener.onBusPlaceLocationLinkClicked(item.name, item.url);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that doesn't implement the interface fails at attach time, with a message naming
        // the activity.
        try {
            mListener = (OnBusPlaceLocationLinkClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnBusPlaceLocationLinkClickedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
