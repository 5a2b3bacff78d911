/*
 * Builds the bus home screen. It inflates the layout, runs the base class's title bar and campaign
 * slide setup, and wires seven rows to report their zero-based position to the host activity. It
 * also tints the icons and arrows with one colour and fills the expandable description from the
 * first ExtService row whose serviceType is SERVICE_BUS. onAttach takes the listener from the
 * activity and onDetach drops it. campaignType is written by newInstance and read back from the
 * arguments in onCreate.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.frag.base.BaseHomeFragment;
import biz.ralnorex.model.ExtService;
import biz.ralnorex.util.Constant;
import biz.ralnorex.view.ExpandablePanel;

import com.activeandroid.query.Select;

public class BusFragment extends BaseHomeFragment {
	/**
	 * Holds the host activity, cast in onAttach and set to null in onDetach.
	 */
	private OnBusMenuSelectedListener mListener;

	/**
	 * The host activity implements this; position runs from 0 for ln_bus_1 to 6 for ln_bus_7.
	 */
	public interface OnBusMenuSelectedListener {
		public void onBusMenuSelected(int position);
	}

	public static BusFragment newInstance() {

		BusFragment fragment = new BusFragment();
		
		// The same value is used as serviceType in the description query at the end of
		// onCreateView. It is kept in the arguments for onCreate when the fragment is recreated.
		fragment.campaignType = Constant.SERVICE_BUS;
		Bundle args = new Bundle();
		args.putInt("campaignType", Constant.SERVICE_BUS);
		fragment.setArguments(args);
		
		return fragment;
	}

	public BusFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments Bundle from newInstance; with the bare constructor getArguments()
		// returns null, so this line fails.
		campaignType = getArguments().getInt("campaignType");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// v is not declared here, so it comes from the base class, and it is assigned before the
		// base-class setup calls below.
		v = inflater.inflate(R.layout.fragment_home_bus, container, false);

		initTitleBar(v);
		initCampaignSlide();
		
		// Each row sends a fixed index, so the order of these rows is what the activity's handler
		// relies on.
		v.findViewById(R.id.ln_bus_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onBusMenuSelected(0);
			}
		});
		
		v.findViewById(R.id.ln_bus_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onBusMenuSelected(1);
			}
		});
		
		v.findViewById(R.id.ln_bus_3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onBusMenuSelected(2);
			}
		});
		
		v.findViewById(R.id.ln_bus_4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onBusMenuSelected(3);
			}
		});
		
		v.findViewById(R.id.ln_bus_5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onBusMenuSelected(4);
			}
		});
		
		v.findViewById(R.id.ln_bus_6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onBusMenuSelected(5);
			}
		});
		
		v.findViewById(R.id.ln_bus_7).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mListener.onBusMenuSelected(6);
			}
		});
		
		// One colour tints four icons, seven arrows and the description header arrow, so they stay
		// matched.
		int color = getResources().getColor(R.color.menu_bus);
		
		((ImageView) v.findViewById(R.id.iv_icon_1)).setColorFilter(color);
		((ImageView) v.findViewById(R.id.iv_icon_2)).setColorFilter(color);
		((ImageView) v.findViewById(R.id.iv_icon_3)).setColorFilter(color);
		((ImageView) v.findViewById(R.id.iv_icon_4)).setColorFilter(color);
		
		((ImageView) v.findViewById(R.id.iv_arrow_1)).setColorFilter(color);
		((ImageView) v.findViewById(R.id.iv_arrow_2)).setColorFilter(color);
		((ImageView) v.findViewById(R.id.iv_arrow_3)).setColorFilter(color);
		((ImageView) v.findViewById(R.id.iv_arrow_4)).setColorFilter(color);		
		((ImageView) v.findViewById(R.id.iv_arrow_5)).setColorFilter(color);		
		((ImageView) v.findViewById(R.id.iv_arrow_6)).setColorFilter(color);		
		((ImageView) v.findViewById(R.id.iv_arrow_7)).setColorFilter(color);
		
		((ImageView) v.findViewById(R.id.iv_exp_header_icon)).setImageResource(R.drawable.ic_detail_bus);
		((ImageView) v.findViewById(R.id.iv_exp_header_arrow)).setColorFilter(color);
		
		((ExpandablePanel) v.findViewById(R.id.ep_description)).setOnExpandListener(new ExpandablePanel.OnExpandListener() {
			// The header arrow shows up when the panel is expanded and down when it is collapsed.
			public void onExpand(View handle, View content) {
				((ImageView) handle.findViewById(R.id.iv_exp_header_arrow)).setImageResource(R.drawable.ic_arrow_up);
			}
			
			public void onCollapse(View handle, View content) {
				((ImageView) handle.findViewById(R.id.iv_exp_header_arrow)).setImageResource(R.drawable.ic_arrow_down);
			}
		});
		
		// executeSingle gives the first matching row, or null when the table has none for this
		// type.
		ExtService extService = new Select()
			.from(ExtService.class)
			.where("serviceType = ?", Constant.SERVICE_BUS)
			.executeSingle();
		
		// With no row, the content text keeps whatever the layout gives it.
		if(extService != null)
			((TextView) v.findViewById(R.id.tv_exp_content)).setText(extService.getDescription());
		
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnBusMenuSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnRSSSelectedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so the fragment keeps no reference to the activity once it is detached.
		mListener = null;
	}
}
