/*
 * Shows one service type's page: a collapsible description and a list of detail rows, read from
 * local ActiveAndroid tables filtered by serviceType, with icons and tints chosen by that type.
 * Taps on a row or on the shared-services panel go to the host activity through the two listener
 * interfaces, which onAttach requires it to implement. startCallWs queues five download tasks,
 * each given its stored client time and a StringBuilder, then executes the task at index 0 of
 * asyncTasks. loadDataToUI re-reads the tables into the list and, once the first builder holds a
 * value, writes all five client times back to preferences.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import biz.ralnorex.R;
import biz.ralnorex.adapter.ExtServiceTopAreaAdapter;
import biz.ralnorex.frag.base.BaseHomeFragment;
import biz.ralnorex.model.ExtService;
import biz.ralnorex.model.ExtServiceCommon;
import biz.ralnorex.model.ExtServiceDetail;
import biz.ralnorex.provider.task.GetExtServiceAsyncTask;
import biz.ralnorex.provider.task.GetExtServiceDetailAsyncTask;
import biz.ralnorex.provider.task.GetExtServiceDetailComponentAsyncTask;
import biz.ralnorex.provider.task.GetExtServiceDetailFloorMapAsyncTask;
import biz.ralnorex.provider.task.GetExtServiceGalleryImageAsyncTask;
import biz.ralnorex.util.Constant;
import biz.ralnorex.view.ExpandablePanel;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class ExtServiceFragment extends BaseHomeFragment {

	/**
	 * Indexed by serviceType - 1, so service type 1 takes the first icon; the color and selector
	 * arrays use the same 1-based offset.
	 */
	private final int[] descriptionHeaderIcons = { R.drawable.ic_detail_lounge,
			R.drawable.ic_detail_rent, R.drawable.ic_detail_house,
			R.drawable.ic_detail_nail };

	/**
	 * Holds three colors against four icons and four selectors, and onCreateView reads it for
	 * every serviceType, so the type must be within 1 to 3.
	 */
	private final int[] descriptionHeaderColors = { R.color.menu_lounge,
			R.color.menu_rent, R.color.menu_house };

	private final int[] listSelectorTones = {
			R.drawable.list_item_lounge, R.drawable.list_item_rent,
			R.drawable.list_item_house, R.drawable.list_item_nail };

	private int serviceType;
	private ListView lvTop;
	private TextView tvDescription;

	/**
	 * Shared with the adapter: onCreateView hands this same list to ExtServiceTopAreaAdapter, and
	 * row clicks index it by position, so it is only ever refilled in place.
	 */
	private List<ExtServiceDetail> extServiceDetails = new ArrayList<ExtServiceDetail>();

	private ExtServiceTopAreaAdapter extServiceTopAdapter;

	/**
	 * serviceType is set on the field before the fragment is added, and kept in the arguments for
	 * onCreate when the fragment is recreated. campaignType gets the same value.
	 */
	public static ExtServiceFragment newInstance(int serviceType) {
		ExtServiceFragment fragment = new ExtServiceFragment();
		fragment.serviceType = serviceType;
		fragment.campaignType = serviceType;
		Bundle args = new Bundle();
		args.putInt("serviceType", serviceType);
		fragment.setArguments(args);
		return fragment;
	}

	private OnExtServiceTopSelectedListener onExtServiceTopSelectedListener;
	private OnExtServiceCommonClickListener onExtServiceCommonClickListener;

	/**
	 * Each builder is passed to one download task in startCallWs and read back in loadDataToUI,
	 * which stores its content under the matching preference key.
	 */
	private StringBuilder nextClientTimeExt = new StringBuilder();
	private StringBuilder nextClientTimeExtDetail = new StringBuilder();
	private StringBuilder nextClientTimeExtDetailComponent = new StringBuilder();
	private StringBuilder nextClientTimeExtDetailFloorMap = new StringBuilder();
	private StringBuilder nextClientTimeExtGallery = new StringBuilder();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-reads serviceType from the arguments because fields set in newInstance are lost when
		// the system recreates the fragment through its no-argument constructor.
		serviceType = getArguments().getInt("serviceType");
		campaignType = serviceType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_home_extservice, container,
				false);

		initTitleBar(v);

		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);

		initCampaignSlide();

		LinearLayout lnExtServiceCommon = (LinearLayout) v
				.findViewById(R.id.ln_extservice_common);
		lvTop = (ListView) v.findViewById(R.id.lv_extservice);

		// init description header
		int headerTextColor = getResources().getColor(
				descriptionHeaderColors[serviceType - 1]);
		tvDescription = (TextView) v.findViewById(R.id.tv_exp_content);
		ImageView ivArrowDown = (ImageView) v
				.findViewById(R.id.iv_exp_header_arrow);
		ImageView ivIconCommon =(ImageView)v.findViewById(R.id.iv_icon_extservice_common);
		ImageView ivArrowDownCommon =(ImageView)v.findViewById(R.id.iv_arrow_extservice_common);
		// The header color chosen by serviceType tints the description arrow and both icons of the
		// shared-services row.
		ivArrowDown.setColorFilter(headerTextColor);
		ivIconCommon.setColorFilter(headerTextColor);
		ivArrowDownCommon.setColorFilter(headerTextColor);

		ImageView ivHeaderIcon = (ImageView) v
				.findViewById(R.id.iv_exp_header_icon);
		// Icon picked by serviceType - 1, so serviceType 2 shows the second drawable.
		ivHeaderIcon
				.setImageResource(descriptionHeaderIcons[serviceType - 1]);

		// init description body
		ExpandablePanel ep = (ExpandablePanel) v
				.findViewById(R.id.ep_description);
		// Swaps the arrow drawable on the handle so it points up while the panel is open and down
		// after it collapses.
		ep.setOnExpandListener(new ExpandablePanel.OnExpandListener() {

			@Override
			public void onCollapse(View handle, View content) {
				ImageView iv = (ImageView) handle
						.findViewById(R.id.iv_exp_header_arrow);
				iv.setImageResource(R.drawable.ic_arrow_down);
			}

			@Override
			public void onExpand(View handle, View content) {
				ImageView iv = (ImageView) handle
						.findViewById(R.id.iv_exp_header_arrow);
				iv.setImageResource(R.drawable.ic_arrow_up);
			}
		});

		// extservice common
		int count = new Select().from(ExtServiceCommon.class)
				.where("serviceType = ?", serviceType).count();
		// The shared-services row is wired only when rows exist for this type and the type is
		// SERVICE_LOUNGE; otherwise its visibility, click handler and background stay as the
		// layout defines them.
		if (count > 0 && serviceType==Constant.SERVICE_LOUNGE) {
			lnExtServiceCommon.setVisibility(View.VISIBLE);

			lnExtServiceCommon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The listener is cleared in onDetach, so a click after detaching is ignored.
					if (onExtServiceCommonClickListener != null) {
						onExtServiceCommonClickListener
								.onExtServiceCommonClick(serviceType);
					}
				}

			});

			lnExtServiceCommon
					.setBackgroundResource(listSelectorTones[serviceType - 1]);
		}

		lvTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position maps straight into extServiceDetails because the adapter renders that
				// same list in order.
				if (onExtServiceTopSelectedListener != null) {
					onExtServiceTopSelectedListener
							.onExtServiceTopSelected(extServiceDetails
									.get(position));
				}
			}
		});

		// The same per-type selector drawable goes to the adapter, so list rows match the
		// shared-services row.
		int selectorCommonBs = listSelectorTones[serviceType - 1];
		extServiceTopAdapter = new ExtServiceTopAreaAdapter(context,
				R.layout.item_extservice_toparea, R.id.tv_title,
				extServiceDetails, headerTextColor, selectorCommonBs);

		lvTop.setAdapter(extServiceTopAdapter);

		// Runs last because loadDataToUI writes to tvDescription and notifies
		// extServiceTopAdapter, both assigned above.
		loadDataToUI();

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement both listener interfaces; otherwise the cast
			// failure is rethrown with the activity's string in the message.
			onExtServiceTopSelectedListener = (OnExtServiceTopSelectedListener) activity;
			onExtServiceCommonClickListener = (OnExtServiceCommonClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					activity.toString()
							+ " must implement OnLoungeAreaSelectedListener and OnLoungeServiceClickListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the references stops calls into a detached activity; both click handlers check
		// for null.
		onExtServiceTopSelectedListener = null;
		onExtServiceCommonClickListener = null;

	}

	public interface OnExtServiceTopSelectedListener {
		void onExtServiceTopSelected(ExtServiceDetail extServiceDetail);
	}

	public interface OnExtServiceCommonClickListener {
		void onExtServiceCommonClick(int serviceType);
	}

	@Override
	public void startCallWs() {

		// The four secondary builders are reset on each sync, while nextClientTimeExt is reset
		// only after loadDataToUI has saved it, so an already saved value is not written again.
		nextClientTimeExtDetail = new StringBuilder();
		nextClientTimeExtDetailComponent = new StringBuilder();
		nextClientTimeExtDetailFloorMap = new StringBuilder();
		nextClientTimeExtGallery = new StringBuilder();

		// Each task gets its last saved client time, or "0" when none is stored yet, plus the
		// builder that loadDataToUI later saves; the three tasks given context also share
		// downloadInfos.
		asyncTasks.add(new GetExtServiceAsyncTask(prefs.getString(
				Constant.PROPERTY_CLIENTTIMEEXT, "0"),
				nextClientTimeExt, this));

		asyncTasks
				.add(new GetExtServiceDetailAsyncTask(context,
						prefs.getString(
								Constant.PROPERTY_CLIENTTIMEEXTDETAIL,
								"0"),
						nextClientTimeExtDetail, downloadInfos, this));

		asyncTasks
				.add(new GetExtServiceDetailComponentAsyncTask(
						prefs.getString(
								Constant.PROPERTY_CLIENTTIMEEXTDETAILCOMPONENT,
								"0"),
						nextClientTimeExtDetailComponent, this));

		asyncTasks
				.add(new GetExtServiceDetailFloorMapAsyncTask(
						context,
						prefs.getString(
								Constant.PROPERTY_CLIENTTIMEEXTDETAILFLOORMAP,
								"0"),
						nextClientTimeExtDetailFloorMap, downloadInfos, this));

		asyncTasks
				.add(new GetExtServiceGalleryImageAsyncTask(
						context,
						prefs.getString(
								Constant.PROPERTY_CLIENTTIMEEXTGALLERY,
								"0"),
						nextClientTimeExtGallery, downloadInfos, this));

		// Only the task at index 0 of asyncTasks is executed here.
		asyncTasks.get(0).execute();
	}

	@Override
	protected void loadDataToUI() {
		super.loadDataToUI();

		// executeSingle returns null when no row matches, and the description is then blanked.
		ExtService extService = new Select().from(ExtService.class)
				.where("serviceType = ?", serviceType).executeSingle();
		if (extService != null) {
			tvDescription.setText(extService.getDescription());
		} else {
			tvDescription.setText("");
		}

		// Rows with equal itemOrder fall back to dbId, e.g. itemOrder 1/dbId 9 sorts after
		// itemOrder 1/dbId 4 but before itemOrder 2/dbId 3.
		List<ExtServiceDetail> extServiceDetailsTmp = new Select()
				.from(ExtServiceDetail.class)
				.where("serviceType = ?", serviceType)
				.orderBy("itemOrder asc, dbId asc").execute();
		// Cleared and refilled rather than replaced, so the adapter, which holds this list, sees
		// the new rows after notifyDataSetChanged.
		extServiceDetails.clear();
		extServiceDetails.addAll(extServiceDetailsTmp);

		extServiceTopAdapter.notifyDataSetChanged();

		// store the client times received from the last sync
		if (!nextClientTimeExt.toString().isEmpty()) {
			// Runs only when the main feed's builder is non-empty; all five keys are then written
			// in one commit, so any secondary builder still empty is stored as an empty string.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(Constant.PROPERTY_CLIENTTIMEEXT,
					nextClientTimeExt.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMEEXTDETAIL,
					nextClientTimeExtDetail.toString());
			editor.putString(
					Constant.PROPERTY_CLIENTTIMEEXTDETAILCOMPONENT,
					nextClientTimeExtDetailComponent.toString());
			editor.putString(
					Constant.PROPERTY_CLIENTTIMEEXTDETAILFLOORMAP,
					nextClientTimeExtDetailFloorMap.toString());
			editor.putString(
					Constant.PROPERTY_CLIENTTIMEEXTGALLERY,
					nextClientTimeExtGallery.toString());
			editor.commit();

			// Clearing the builder keeps a later loadDataToUI with no new sync from rewriting the
			// same values.
			this.nextClientTimeExt = new StringBuilder();
		}
	}
}
