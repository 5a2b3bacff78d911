/*
 * Lists bus places from the local database grouped under area headers, offers pull-to-refresh that
 * runs a download task, and passes taps on to the host activity. loadDataToUI reads all places
 * ordered by area and builds a sectioned adapter. It keeps busPlaces in the same order, so the
 * click handler can map a list position back to a place by replaying the header layout. The
 * download task gets the stored client time and a builder, and whatever the builder holds when
 * loadDataToUI runs becomes the new stored client time. The host must implement both listener
 * interfaces, which onAttach checks.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import biz.ralnorex.R;
import biz.ralnorex.adapter.BusPlaceAdapter;
import biz.ralnorex.frag.base.BasePullRefreshFragment;
import biz.ralnorex.model.BusPlace;
import biz.ralnorex.provider.task.GetBusPlaceAsyncTask;
import biz.ralnorex.util.Constant;

import com.activeandroid.query.Select;

import java.util.List;

public class BusPlaceFragment extends BasePullRefreshFragment {

    private ListView lvBusPlace;


    /**
     * Same order as the adapter rows without the headers; onItemClick depends on this.
     */
    List<BusPlace> busPlaces;
    /**
     * Handed to the download task; loadDataToUI saves its contents to preferences when they are
     * not empty.
     */
    private StringBuilder nextClientTimeBusPlace = new StringBuilder();

    public static BusPlaceFragment newInstance() {
        return new BusPlaceFragment();
    }

    public BusPlaceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_bus_place, container, false);

        initTitleBar(view);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        lvBusPlace = (ListView) view.findViewById(R.id.lv_bus_place);
        lvBusPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mListener != null) {
                    // list positions include one section header per area
                    int lastAreaId = -1;
                    int curPos = -1;
                    for (BusPlace busPlace : busPlaces) {
                        if (busPlace.getAreaId() != lastAreaId) {
                            lastAreaId = busPlace.getAreaId();
                            curPos++;
                        }
                        if ((++curPos) == i) {
                            mListener.onBusPlaceSelected(busPlace);
                            return;
                        }
                    }
                }
            }
        });

        //NOTE: Clickリスナー開始
        //--------------------
        //Click listener
        //--------------------
        View btSpot = view.findViewById(R.id.tv_link);
        btSpot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (busPlaceLinkClickedListener != null) {
                    busPlaceLinkClickedListener.onBusPlaceLinkClicked();
                }
            }
        });


        // Runs only when the layout has this view: phone-number patterns become tel: links, and
        // LinkMovementMethod makes those spans respond to taps.
        TextView phoneNumber = (TextView) view.findViewById(R.id.phone_number);
        if (phoneNumber != null) {
            Linkify.addLinks(phoneNumber, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            phoneNumber.setMovementMethod(LinkMovementMethod.getInstance());
        }

        loadDataToUI();

        return view;
    }

    //region Listener
    //-----------
    //Listener
    //-----------
    private OnBusPlaceSelectedListener mListener;

    public interface OnBusPlaceSelectedListener {
        public void onBusPlaceSelected(BusPlace busPlace);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Either cast failing throws, so the host needs both interfaces, though the message names
        // only one.
        try {
            mListener = (OnBusPlaceSelectedListener) activity;
            busPlaceLinkClickedListener = (OnBusPlaceLinkClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnBusPlaceSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        busPlaceLinkClickedListener = null;
    }
    //endregion

    /*NOTE: リンクclickedListener*/
    //------------------------------------
    //リンクclickedListener
    //------------------------------------
    private OnBusPlaceLinkClickedListener busPlaceLinkClickedListener;

    public interface OnBusPlaceLinkClickedListener {
        public void onBusPlaceLinkClicked();
    }

    /*NOTE: コールWS*/
    //----------------
    //コールWS
    //----------------
    @Override
    public void startCallWs() {
        // A new builder for each refresh, so the task gets an empty one; the stored client time,
        // "0" when none is saved, is passed as its starting point.
        nextClientTimeBusPlace = new StringBuilder();
        asyncTasks.add(new GetBusPlaceAsyncTask(
                prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSPLACE, "0"),
                nextClientTimeBusPlace,
                this));

        // Runs the first task in the list, which is the one just added only when the list was
        // empty before the add.
        asyncTasks.get(0).execute();
    }

    //NOTE: DB操作方法
    @Override
    protected void loadDataToUI() {
        super.loadDataToUI();
        busPlaces = new Select().from(BusPlace.class).orderBy("areaId asc, placeOrder asc, dbId asc").execute();

        // Moves any place with a larger areaId behind a later place with a smaller one; the query
        // already orders by areaId, so no swap happens on its result.
        for (int i = 0; i < busPlaces.size() - 1; i++) {
            for (int j = i + 1; j < busPlaces.size(); j++) {
                if (busPlaces.get(i).getAreaId() > busPlaces.get(j).getAreaId()) {
                    BusPlace tmp = busPlaces.get(i);
                    busPlaces.set(i, busPlaces.get(j));
                    busPlaces.set(j, tmp);
                }
            }
        }

        BusPlaceAdapter busPlaceAdapter  = new BusPlaceAdapter(context);
        String[] areas = getResources().getStringArray(R.array.areas);
        // Starting at -1 makes the first place open a header unless its own areaId is -1. Each
        // areaId is used as an index into R.array.areas and must lie within that array.
        int lastAreaId = -1;
        for (BusPlace busPlace : busPlaces) {
            if (busPlace.getAreaId() != lastAreaId) {
                lastAreaId = busPlace.getAreaId();
                busPlaceAdapter.addSectionHeaderItem(areas[lastAreaId]);
            }
            busPlaceAdapter.addItem(busPlace.getNameHtml());
        }
        lvBusPlace.setAdapter(busPlaceAdapter);

        // Saved only when not empty, then replaced, so a later loadDataToUI with no new download
        // does not write the value again.
        if (!nextClientTimeBusPlace.toString().isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Constant.PROPERTY_CLIENTTIMEBUSPLACE, nextClientTimeBusPlace.toString());
            editor.commit();
            nextClientTimeBusPlace = new StringBuilder();
        }
    }

}
