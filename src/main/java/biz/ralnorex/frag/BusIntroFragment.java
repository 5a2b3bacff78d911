/*
 * Lists buses from the local table in a pull-to-refresh list, and a tap passes the chosen Bus to
 * the host activity. startCallWs queues five sync tasks, for buses, services, features, seating
 * descriptions and images. Each task gets the last sync time saved in SharedPreferences, "0" when
 * there is none, and the builder whose text loadDataToUI later saves under the same key.
 * loadDataToUI requeries the table into the list the adapter holds, then saves the five times and
 * clears the builders once nextClientTimeBus has text. swipeLayout, asyncTasks, prefs and
 * downloadInfos are not declared here, so they come from the base class.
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
import biz.ralnorex.adapter.BusAdapter;
import biz.ralnorex.frag.base.BasePullRefreshFragment;
import biz.ralnorex.model.Bus;
import biz.ralnorex.provider.task.GetBusAsyncTask;
import biz.ralnorex.provider.task.GetBusFeatureAsyncTask;
import biz.ralnorex.provider.task.GetBusImageAsyncTask;
import biz.ralnorex.provider.task.GetBusSeatingDescAsyncTask;
import biz.ralnorex.provider.task.GetBusServiceAsyncTask;
import biz.ralnorex.util.Constant;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class BusIntroFragment extends BasePullRefreshFragment {

	private OnBusIntroSelectedListener onBusIntroSelectedListener;

	public interface OnBusIntroSelectedListener {
		public void onBusIntroSelected(Bus bus);
	}

	public static BusIntroFragment newInstance() {
		return new BusIntroFragment();
	}

	public BusIntroFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_home_bus_intro, container, false);

		initTitleBar(v);

		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		// Passing this works only because the type, through its base class, implements
		// SwipeRefreshLayout.OnRefreshListener.
		swipeLayout.setOnRefreshListener(this);
		// The adapter wraps the buses list object itself; loadDataToUI changes that list in place,
		// so the adapter stays bound to it.
		busIntroAdapter = new BusAdapter(getActivity(), R.layout.item_bus, R.id.tv_title, buses);
		ListView lvBus = (ListView) v.findViewById(R.id.lv_bus);
		lvBus.setAdapter(busIntroAdapter);
		lvBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(onBusIntroSelectedListener != null)
					onBusIntroSelectedListener.onBusIntroSelected(buses.get(position));
			}
		});

		// Fills the list from the local table right away, before any sync has run.
		loadDataToUI();

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onBusIntroSelectedListener = (OnBusIntroSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnBusIntroSelectedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		onBusIntroSelectedListener = null;
	}

	@Override
	public void startCallWs() {
		// Each task gets its stored time string and its own builder; the keys here match the ones
		// loadDataToUI writes.
		asyncTasks.add(new GetBusAsyncTask(getActivity(), prefs.getString(Constant.PROPERTY_CLIENTTIMEBUS, "0"), nextClientTimeBus, downloadInfos, this));
		asyncTasks.add(new GetBusServiceAsyncTask(getActivity(), prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSSERVICE, "0"), nextClientTimeBusService, downloadInfos, this));
		asyncTasks.add(new GetBusFeatureAsyncTask(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSFEATURE, "0"), nextClientTimeBusFeature, this));
		asyncTasks.add(new GetBusSeatingDescAsyncTask(prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSSEATING, "0"), nextClientTimeBusSeating, this));
		asyncTasks.add(new GetBusImageAsyncTask(getActivity(), prefs.getString(Constant.PROPERTY_CLIENTTIMEBUSIMAGE, "0"), nextClientTimeBusImage, downloadInfos, this));
		// Only the task at index 0 is executed in this method.
		asyncTasks.get(0).execute();
	}

	@Override
	protected void loadDataToUI() {

		super.loadDataToUI();

		List<Bus> busList = new Select()
							.from(Bus.class)
							.orderBy("orderIndex asc, dbId asc")
							.execute();

		// Clear and addAll, rather than reassigning, keep the adapter's reference valid.
		buses.clear();
		buses.addAll(busList);
		busIntroAdapter.notifyDataSetChanged();

		// Only nextClientTimeBus decides whether to save; when it has text, all five keys are
		// written, even if another builder is empty. commit writes synchronously.
		if(!nextClientTimeBus.toString().isEmpty()) {
			SharedPreferences.Editor et = prefs.edit();
			et.putString(Constant.PROPERTY_CLIENTTIMEBUS, nextClientTimeBus.toString());
			et.putString(Constant.PROPERTY_CLIENTTIMEBUSFEATURE, nextClientTimeBusFeature.toString());
			et.putString(Constant.PROPERTY_CLIENTTIMEBUSSEATING, nextClientTimeBusSeating.toString());
			et.putString(Constant.PROPERTY_CLIENTTIMEBUSIMAGE, nextClientTimeBusImage.toString());
			et.putString(Constant.PROPERTY_CLIENTTIMEBUSSERVICE, nextClientTimeBusService.toString());
			et.commit();
			// All five are reset, so a later reload with no new sync skips saving and the next
			// sync does not append to the times saved here.
			nextClientTimeBus = new StringBuilder();
			nextClientTimeBusFeature = new StringBuilder();
			nextClientTimeBusSeating = new StringBuilder();
			nextClientTimeBusImage = new StringBuilder();
			nextClientTimeBusService = new StringBuilder();
		}
	}

	/**
	 * buses is shared with busIntroAdapter, and the five builders are replaced with empty ones
	 * after each save.
	 */
	private BusAdapter busIntroAdapter;
	private List<Bus> buses = new ArrayList<Bus>();
	private StringBuilder nextClientTimeBus = new StringBuilder();
	private StringBuilder nextClientTimeBusFeature = new StringBuilder();
	private StringBuilder nextClientTimeBusImage = new StringBuilder();
	private StringBuilder nextClientTimeBusSeating = new StringBuilder();
	private StringBuilder nextClientTimeBusService = new StringBuilder();
}
