/*
 * Shows one Bus in full: logo, name, a grid of service icons, and lists of features, seating notes
 * and pictures, plus a seating map image. The feature, seating-note and picture rows are read from
 * local tables by busId equal to the bus's dbId. Images come from local file paths through
 * Universal Image Loader, whose callbacks resize the logo and map or hide the map section.
 * Sections with no rows have their headings hidden. The route and book buttons pass a URL and a
 * title to the host activity through OnLinkToClickedListener.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.adapter.BusFeatureAdapter;
import biz.ralnorex.adapter.BusPictureAdapter;
import biz.ralnorex.adapter.BusServiceIconAdapter;
import biz.ralnorex.adapter.BusSheetInfoAdapter;
import biz.ralnorex.frag.base.BaseFragment;
import biz.ralnorex.listener.OnLinkToClickedListener;
import biz.ralnorex.model.Bus;
import biz.ralnorex.model.BusFeature;
import biz.ralnorex.model.BusImage;
import biz.ralnorex.model.BusSeatingDesc;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Scale;

import com.activeandroid.query.Select;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

public class BusIntroDetailFragment extends BaseFragment {

	/**
	 * Set directly by newInstance, or reloaded from the stored dbId in onCreate after recreation.
	 */
	private Bus bus;
	private OnLinkToClickedListener onBusRouteClickListener;
	private OnLinkToClickedListener onBusBookClickListener;

	/**
	 * bus is set here, and its dbId kept in the arguments so that onCreate can read it again when
	 * the fragment is recreated. It must be non-null before onCreateView runs, because every
	 * section reads it.
	 */
	public static BusIntroDetailFragment newInstance(Bus bus) {
		BusIntroDetailFragment fragment = new BusIntroDetailFragment();
		fragment.bus = bus;
		Bundle args = new Bundle();
		args.putInt("dbId", bus.getDbId());
		fragment.setArguments(args);
		return fragment;
	}

	public BusIntroDetailFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After the system recreates the fragment, only the arguments survive, so the row is
		// fetched again; executeSingle gives null if no row has that dbId.
		if (bus == null) {
			bus = new Select().from(Bus.class).where("dbId = ?", getArguments().getInt("dbId")).executeSingle();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Shared by the logo and the seating map. Empty or failed URIs show ic_item_noimage, and
		// RGB_565 stores 2 bytes per pixel with no alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_item_noimage)
				.showImageOnFail(R.drawable.ic_item_noimage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		final View v = inflater.inflate(R.layout.fragment_home_bus_intro_detail, container, false);

		initTitleBar(v);

		final ImageView ivLogo = (ImageView) v.findViewById(R.id.iv_bus_logo);
		final TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		GridView gvService = (GridView) v.findViewById(R.id.gv_bus_service);
		ListView lvFeature = (ListView) v.findViewById(R.id.lv_bus_feature);
		final ImageView ivSheetMap = (ImageView) v.findViewById(R.id.iv_seating_map);
		final ListView lvSeating = (ListView) v.findViewById(R.id.lv_bus_seating);
		ListView lvPicture = (ListView) v.findViewById(R.id.lv_bus_pic);
		Button btRoute = (Button) v.findViewById(R.id.bt_router);
		Button btRegister = (Button) v.findViewById(R.id.bt_register);
		
		// Full screen width, not the fragment's own width; the map height and the picture adapter
		// both scale from it.
		final int contentWidth = Scale.getDeviceScreenSize(getActivity()).widthPixels;

		// Features and seating notes are ordered by orderIndex with dbId breaking ties; images
		// only by dbId.
		List<BusFeature> busFeatures = new Select().from(BusFeature.class).where("busId = ?", bus.getDbId()).orderBy("orderIndex asc, dbId asc").execute();
		final List<BusSeatingDesc> busSeatingDescs = new Select().from(BusSeatingDesc.class).where("busId = ?", bus.getDbId()).orderBy("orderIndex asc, dbId asc").execute();
		List<BusImage> busImages = new Select().from(BusImage.class).where("busId = ?", bus.getDbId()).orderBy("dbId asc").execute();

		tvTitle.setText(bus.getName());
		
		List<String> iconPaths = bus.getBusServicePics(bus.getServices());
		// The column count depends on the icon count; for example, 8 icons give 4 columns in two
		// rows.
		int numOfColumns = getPreferNumOfColumn(iconPaths.size());
		BusServiceIconAdapter busServiceIconAdapter =  new BusServiceIconAdapter(getActivity(), iconPaths, false);
		gvService.setNumColumns(numOfColumns);
		gvService.setAdapter(busServiceIconAdapter);
		
		// Sizes the grid to its content: columns × item width, plus a 3dp gap between columns,
		// plus padding. For example, 4 columns of 40px with 3dp = 6px give 160 + 18 = 178px plus
		// padding.
		ViewGroup.LayoutParams lp = gvService.getLayoutParams();
		lp.width = (int) (numOfColumns * getResources().getDimension(R.dimen.grid_bus_service_item_width) 
					+ (numOfColumns - 1) * Scale.cvDPtoPX(getActivity(), 3) 
					+ gvService.getPaddingLeft() + gvService.getPaddingRight());
		gvService.setLayoutParams(lp);

		ImageLoader.getInstance().displayImage(
				Constant.getLocalFilePath(getActivity(), bus.getLogo()),
				ivLogo,
				options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) { }

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ViewGroup.LayoutParams lp = ivLogo.getLayoutParams();
						// The logo is three fifths of the screen width, divided first in int
						// arithmetic: 1080 / 5 = 216, and 216 × 3 = 648.
						lp.width = (Scale.getDeviceScreenSize(getActivity()).widthPixels / 5) * 3;
						ivLogo.setLayoutParams(lp);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) { }
				});

		lvFeature.setAdapter(new BusFeatureAdapter(getActivity(), R.layout.item_bus_feature, R.id.tv_title, busFeatures));
		
		// The list still gets its adapter; only the heading is hidden when there are no features.
		if(busFeatures.isEmpty())
			v.findViewById(R.id.ln_title1).setVisibility(View.GONE);

		if(!busSeatingDescs.isEmpty()) {
			// The & evaluates both sides, so the file check runs even when the name is empty.
			// getSeatingMap() must not be null here. The flag tells the adapter whether the map
			// file is on disk.
			boolean isSeatingMapFileExist = !bus.getSeatingMap().isEmpty() & new File(Constant.getLocalDir(getActivity()) + "/" + bus.getSeatingMap()).exists();
			lvSeating.setAdapter(new BusSheetInfoAdapter(getActivity(), R.layout.item_bus_sheet_info, R.id.tv_title, busSeatingDescs, isSeatingMapFileExist));
		}
		else
			lvSeating.setVisibility(View.GONE);

		// The map loads whether or not there are seating notes. On failure the image is hidden,
		// and heading ln_title2 is hidden only when there are no notes either.
		ImageLoader.getInstance().displayImage(
				Constant.getLocalFilePath(getActivity(), bus.getSeatingMap()),
				ivSheetMap,
				options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) { }

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						ivSheetMap.setVisibility(View.GONE);
						
						if(busSeatingDescs.isEmpty()) {
							v.findViewById(R.id.ln_title2).setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						ViewGroup.LayoutParams lp = ivSheetMap.getLayoutParams();
						// Only the height is set, so that the map at half the screen width keeps
						// its aspect ratio: with contentWidth 1080 and an 800×600 image, 540 × 600
						// / 800 = 405.
						lp.height = ((contentWidth / 2) * loadedImage.getHeight()) / loadedImage.getWidth();
						ivSheetMap.setLayoutParams(lp);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) { }
				});


		lvPicture.setAdapter(new BusPictureAdapter(getActivity(), R.layout.item_bus_picture, R.id.tv_title, busImages, contentWidth));

		if(busImages.isEmpty())
			v.findViewById(R.id.ln_title3).setVisibility(View.GONE);

		// The route button shows only for a non-null, non-empty URL. The book button is always
		// shown and passes getBookUrl() as it is.
		if(bus.getRouteUrl() != null && !bus.getRouteUrl().equals("")) {
			btRoute.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(onBusRouteClickListener != null)
						onBusRouteClickListener.onLinkToClicked(bus.getRouteUrl(), getString(R.string.title_home_bus_intro_detail_route));
				}
			});
		}
		else
			btRoute.setVisibility(View.GONE);
		
		btRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(onBusBookClickListener != null)
					onBusBookClickListener.onLinkToClicked(bus.getBookUrl(), getString(R.string.title_home_bus_intro_detail_book));
			}
		});
		
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The same activity serves both roles; the two clicks differ only in the URL and the
			// title string they send.
			onBusRouteClickListener = (OnLinkToClickedListener) activity;
			onBusBookClickListener = (OnLinkToClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnLinkToClickedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		onBusRouteClickListener = null;
		onBusBookClickListener = null;
	}
	
	/**
	 * Up to 6 items use one row; 7 to 12 items use two rows, with half the count rounded up (9
	 * gives 5); above 12 the count is fixed at 6 columns (13 gives 6). A count of 0 gives 0
	 * columns.
	 */
	public static int getPreferNumOfColumn(int numOfContent) {
		if(numOfContent <= 6) {
			return numOfContent;
		}
		else if(numOfContent <= 12) {
			return numOfContent % 2 == 0 ? numOfContent / 2 : (numOfContent + 1) / 2;
		}
		else {
			return 6;
		}
	}
}
