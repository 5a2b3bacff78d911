/*
 * Shows the bus schedules stored in the local database in a pull-to-refresh list and passes the
 * tapped schedule to the host activity. The adapter wraps the busSchedules list once in
 * onCreateView. loadDataToUI refills that same list in place and notifies the adapter, so the list
 * instance must not be replaced. A refresh runs a download task with the stored client time and a
 * builder, and loadDataToUI saves the builder's contents back to preferences.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import biz.ralnorex.R;
import biz.ralnorex.adapter.BusScheduleAdapter;
import biz.ralnorex.frag.base.BasePullRefreshFragment;
import biz.ralnorex.model.BusSchedule;
import biz.ralnorex.provider.task.GetBusScheduleAsyncTask;
import biz.ralnorex.util.Constant;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class BusScheduleFragment extends BasePullRefreshFragment {

    public static BusScheduleFragment newInstance() {
        return new BusScheduleFragment();
    }

    public BusScheduleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_bus_schedule, container, false);
        initTitleBar(view);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        // The adapter is built over the still-empty list that loadDataToUI fills afterwards, which
        // is why loadDataToUI must work on this same list.
        busScheduleAdapter = new BusScheduleAdapter(context, R.layout.item_bus_schedule, R.id.tv_title, busSchedules);
        ListView lvBusSchedule = (ListView) view.findViewById(R.id.lv_bus_schedule);
        lvBusSchedule.setAdapter(busScheduleAdapter);

        //----------
        //event
        //----------
        lvBusSchedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (onBusScheduleSelectedListener != null) {
                    // The rows have no headers, so position i is index i in busSchedules.
                    onBusScheduleSelectedListener.onBusScheduleSelected(busSchedules.get(i));
                }
            }
        });

        loadDataToUI();

        return view;
    }

    @Override
    public void startCallWs() {
        // A new builder for each refresh; the stored client time defaults to "0".
        nextClientTimeBusSchedule = new StringBuilder();
        asyncTasks.add(new GetBusScheduleAsyncTask(
                context,
                prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSSCHEDULE, "0"),
                nextClientTimeBusSchedule,
                downloadInfos,
                this
        ));

        // Starts the first queued task, which is the one just added only when the list was empty.
        asyncTasks.get(0).execute();
    }

    //region Listener
    private OnBusScheduleSelectedListener onBusScheduleSelectedListener;

    public interface OnBusScheduleSelectedListener {
        public void onBusScheduleSelected(BusSchedule busSchedule);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onBusScheduleSelectedListener = (OnBusScheduleSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnBusScheduleSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onBusScheduleSelectedListener = null;
    }
    //endregion


    private List<BusSchedule> busSchedules = new ArrayList<>();
    private BusScheduleAdapter busScheduleAdapter;
    private StringBuilder nextClientTimeBusSchedule = new StringBuilder();

    @Override
    protected void loadDataToUI() {
        super.loadDataToUI();
        // Ordered by itemOrder, with dbId breaking ties so that equal orders keep a fixed
        // sequence.
        List<BusSchedule> lstTmpBusSchedule = new Select().from(BusSchedule.class).orderBy("itemOrder asc, dbId asc").execute();
        busSchedules.clear();
        busSchedules.addAll(lstTmpBusSchedule);
        busScheduleAdapter.notifyDataSetChanged();

        // Written only when the task left a value, then cleared so it is not written twice.
        if (!nextClientTimeBusSchedule.toString().isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Constant.PROPERTY_CLIENTTIMEBUSSCHEDULE, nextClientTimeBusSchedule.toString());
            editor.commit();
            nextClientTimeBusSchedule = new StringBuilder();
        }
    }


}
