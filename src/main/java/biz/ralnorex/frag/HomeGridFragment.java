/*
 * Builds the home screen: a campaign slide plus a grid of six fixed menu tiles, each made of a
 * string, icon and color resource. Tile height is derived from the screen width, and a tap passes
 * the tile's position to the host activity through OnHomeMenuSelectedListener, which onAttach
 * requires. updateCouponNumber sets the unread count on the bus tile and refreshes the grid.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import biz.ralnorex.R;
import biz.ralnorex.adapter.HomeGridAdapter;
import biz.ralnorex.dto.HomeItem;
import biz.ralnorex.frag.base.BaseHomeFragment;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Scale;

import java.util.ArrayList;
import java.util.List;

public class HomeGridFragment extends BaseHomeFragment {

	private GridView gvHome;
	private List<HomeItem> homeItems;
	private HomeGridAdapter homeGridAdapter;
	private OnHomeMenuSelectedListener onHomeMenuSelectedListener;

	public static HomeGridFragment newInstance() {
		HomeGridFragment fragment = new HomeGridFragment();
		// campaignType is set to 0 here, and no arguments bundle is stored.
		fragment.campaignType = 0;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// v is inherited from the base class; initHomeGrid finds the grid inside it, so it must be
		// assigned first.
		v = inflater.inflate(R.layout.fragment_home_grid, container, false);

		initCampaignSlide();

		initHomeGrid();

		return v;
	}

	private void initHomeGrid() {
		gvHome = (GridView) v.findViewById(R.id.gv_home);
		// 6 is only the initial capacity; the list starts empty, so each add(index, ...) below
		// needs an index no larger than the number of tiles already added, or ArrayList throws
		// IndexOutOfBoundsException.
		homeItems = new ArrayList<HomeItem>(6);

		// List positions are the HOME_GRID_MENU constants, so a position reported by the click
		// listener can be matched against them.
		homeItems.add(Constant.HOME_GRID_MENU_BUS, new HomeItem(R.string.menu_bus, R.drawable.ic_menu_bus
				, R.color.menu_bus));
		homeItems.add(Constant.HOME_GRID_MENU_LOUNGE, new HomeItem(R.string.menu_lounge,
				R.drawable.ic_menu_lounge, R.color.menu_lounge));
		homeItems.add(Constant.HOME_GRID_MENU_HOTEL, new HomeItem(R.string.menu_house,
				R.drawable.ic_menu_house, R.color.menu_house));
		homeItems.add(Constant.HOME_GRID_MENU_SPACE, new HomeItem(R.string.menu_rent,
				R.drawable.ic_menu_rent, R.color.menu_rent));
		homeItems.add(Constant.HOME_GRID_MENU_MANGA, new HomeItem(R.string.menu_manga,
				R.drawable.ic_menu_manga, R.color.menu_manga));
		homeItems.add(Constant.HOME_GRID_MENU_COLUMN, new HomeItem(R.string.menu_vipcolumn,
				R.drawable.ic_menu_vipcolumn, R.color.menu_vipcolumn));

		float screenWidth = Scale.getDeviceScreenSize(getActivity()).widthPixels;

		// item height: half of one third of the width left after the margins
		double itemHeight = (screenWidth
				- getResources().getDimension(R.dimen.border_margin_larger) * 2.0F
				- getResources().getDimension(R.dimen.border_margin_smaller) * 2.0F)
				/ 3.0F / 2.0F;
		
		// Worked example: a 1080px width with 32px larger and 16px smaller margins gives (1080 -
		// 64 - 32) / 3 / 2 = 164px, passed to the adapter as each tile's height.
		homeGridAdapter = new HomeGridAdapter(context,
				R.layout.item_home, R.id.tv_title, homeItems, itemHeight);

		gvHome.setAdapter(homeGridAdapter);

		gvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position equals the tile's index in homeItems, i.e. its HOME_GRID_MENU constant.
				onHomeMenuSelectedListener.onHomeMenuSelected(position);
			}
		});
	}

	public interface OnHomeMenuSelectedListener {
		void onHomeMenuSelected(int menuIndex);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnHomeMenuSelectedListener; otherwise attaching
			// fails with a ClassCastException naming the activity.
			onHomeMenuSelectedListener = (OnHomeMenuSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnHomeMenuSelectedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		onHomeMenuSelectedListener = null;
	}

	public void updateCouponNumber(int couponNumber) {
		// Needs initHomeGrid to have run, since homeItems and homeGridAdapter are null until
		// onCreateView; notifyDataSetChanged redraws the tile with the new count.
		homeItems.get(Constant.HOME_GRID_MENU_BUS).setUnread(couponNumber);
		homeGridAdapter.notifyDataSetChanged();
	}
}
