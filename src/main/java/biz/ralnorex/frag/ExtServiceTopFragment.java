/*
 * Builds a scrolling detail page for one service record, coloured by whether its type is the rent,
 * the house or, by default, the lounge constant: a timed campaign banner carousel on top, then
 * titled sections whose visibility depends on the service type and on which component, floor-map
 * and gallery rows exist in the local ActiveAndroid database. Each section made visible adds a
 * navigation entry; the entries are padded with nulls to four or eight cells and shown in a grid
 * whose taps scroll the page to that section. A Timer advances the carousel from a background
 * thread through runOnUiThread, while page-change and fling callbacks keep the shared slide index
 * in step. The embedded MapView has its lifecycle calls forwarded by the overridden lifecycle
 * methods, and link taps go to the host activity's listeners set in onAttach.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import biz.ralnorex.R;
import biz.ralnorex.activity.GalleryViewActivity;
import biz.ralnorex.adapter.CampaignAdapter;
import biz.ralnorex.adapter.ExtServiceComponentAdapter;
import biz.ralnorex.adapter.ExtServiceFloorMapAdapter;
import biz.ralnorex.adapter.ExtServiceImageGridAdapter;
import biz.ralnorex.adapter.TitleNavGridAdapter;
import biz.ralnorex.dto.ExtServiceComponentData;
import biz.ralnorex.dto.TitleNav;
import biz.ralnorex.frag.base.BaseFragment;
import biz.ralnorex.frag.base.BaseHomeFragment;
import biz.ralnorex.listener.OnLinkToClickedListener;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.model.ExtServiceDetail;
import biz.ralnorex.model.ExtServiceDetailComponent;
import biz.ralnorex.model.ExtServiceDetailFloorMap;
import biz.ralnorex.model.ExtServiceGalleryImage;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Scale;
import biz.ralnorex.util.Utils;
import biz.ralnorex.view.ExpandablePanel;
import biz.ralnorex.view.LikelyListView;

import com.activeandroid.query.Select;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtServiceTopFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private PageIndicator pageIndicator;
	private CampaignAdapter adapterPager;
	private List<Campaign> campaigns;
	private Timer timer;
	private TickClass timerTick;

	/**
	 * Index of the banner page shown and the number of banners; the timer thread in nextSlide,
	 * onPageSelected and the fling detector all read or write the index, and initBaseCampaignSlide
	 * resets both.
	 */
	private int campaignIndex = 0, campaignSize = 0;
	
    /**
     * Both listeners are set from the host activity in onAttach and cleared in onDetach, so they
     * are null whenever the fragment is detached.
     */
    private ExtServiceFragment.OnExtServiceCommonClickListener onExtServiceCommonClickListener;
	private OnLinkToClickedListener onLinkToClickedListener;
	
    /**
     * Source of all shown text, the map coordinates and the database key; its dbId links the
     * component, floor-map and gallery rows queried in onCreateView.
     */
    private ExtServiceDetail extServiceDetail;
    private int serviceType;
    /**
     * Holds a colour resource id part way through onCreateView and is then replaced by the
     * resolved colour value, which every title, divider and arrow tint uses.
     */
    private int colorTone;
    
    private MapView mapView;
    /**
     * Gallery image grid; its layout id is gv_group4 although it fills section 5.
     */
    private GridView gvGroup5;
    
    /**
     * Indexed by serviceType minus one, so the service type must lie between 1 and 4 or the lookup
     * throws ArrayIndexOutOfBoundsException; supplies the section 2 heading and navigation text
     * for non-lounge types.
     */
    private final String[] title2 = {"xxx", "", "お部屋・料金案内", "料金案内"};
    /**
     * Indexed the same way as title2; an empty entry hides section 3 for that service type, and a
     * non-empty entry becomes the section 3 heading.
     */
    private final String[] title3 = {"ご予約サービス", "お部屋・料金案内", "館内設備", ""};
    
	/**
	 * The detail is stored in a field, and its dbId in the arguments for onCreate when the fragment
	 * is recreated. It must be non-null and set before onCreateView, which dereferences it straight
	 * away.
	 */
	public static ExtServiceTopFragment newInstance(ExtServiceDetail extServiceDetail) {
		ExtServiceTopFragment f = new ExtServiceTopFragment();
		f.extServiceDetail = extServiceDetail;
		Bundle args = new Bundle();
		args.putInt("dbId", extServiceDetail.getDbId());
		f.setArguments(args);
		return f;
	}

	/**
	 * Runs after newInstance and also when the system recreates the fragment through its
	 * no-argument constructor; only in the second case is the field null, and the detail is then
	 * read again from the database by the dbId kept in the arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (extServiceDetail == null) {
			extServiceDetail = new Select().from(ExtServiceDetail.class).where("dbId = ?", getArguments().getInt("dbId")).executeSingle();
		}
	}

	/**
	 * Fills the sections in page order and records a navigation entry for each section it makes
	 * visible, so the order of the blocks below is also the order of the navigation grid.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home_extservice_top, container, false);
		
		initTitleBar(rootView); // 初始化titlebar
        
		// Must be read before initBaseCampaignSlide, which loads the campaigns for this service
		// type.
		serviceType = extServiceDetail.getServiceType();

        viewPager = (ViewPager) rootView.findViewById(R.id.vp_campaign);
        pageIndicator = (PageIndicator) rootView.findViewById(R.id.pi_campaign);
		initBaseCampaignSlide();
		
        final ScrollView svContent = (ScrollView) rootView.findViewById(R.id.sv_content);
        
        TextView tvDescription = (TextView) rootView.findViewById(R.id.tv_description);
        final Button btBooking = (Button) rootView.findViewById(R.id.bt_booking);
        final Button btBooking2 = (Button) rootView.findViewById(R.id.bt_booking2);
        final LinearLayout lnGroup0 = (LinearLayout) rootView.findViewById(R.id.ln_group0);
        final LinearLayout lnGroup1 = (LinearLayout) rootView.findViewById(R.id.ln_group1);
        final LinearLayout lnGroup2 = (LinearLayout) rootView.findViewById(R.id.ln_group2);
        final LinearLayout lnGroup3 = (LinearLayout) rootView.findViewById(R.id.ln_group3);
        final LinearLayout lnGroup4 = (LinearLayout) rootView.findViewById(R.id.ln_group4);
        final LinearLayout lnGroup5 = (LinearLayout) rootView.findViewById(R.id.ln_group5);
        final LinearLayout lnGroup6 = (LinearLayout) rootView.findViewById(R.id.ln_group6);
        TextView tvTitle0 = (TextView) rootView.findViewById(R.id.tv_title0);
        TextView tvTitle1 = (TextView) rootView.findViewById(R.id.tv_title1);
        TextView tvTitle2 = (TextView) rootView.findViewById(R.id.tv_title2);
        TextView tvTitle3 = (TextView) rootView.findViewById(R.id.tv_title3);
        TextView tvTitle4 = (TextView) rootView.findViewById(R.id.tv_title4);
        TextView tvTitle5 = (TextView) rootView.findViewById(R.id.tv_title5);
        TextView tvTitle6 = (TextView) rootView.findViewById(R.id.tv_title6);
        TextView tvWorkTimeTitle = (TextView) rootView.findViewById(R.id.tv_work_time_title);
        TextView tvWorkTime = (TextView) rootView.findViewById(R.id.tv_work_time);
        TextView tvAddressTitle = (TextView) rootView.findViewById(R.id.tv_address_title);
        TextView tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
        TextView tvPhoneTitle = (TextView) rootView.findViewById(R.id.tv_phone_title);
        TextView tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
        LikelyListView lvGroup1 = (LikelyListView) rootView.findViewById(R.id.lv_group1);
        lvGroup1.setDividerHeight(20);
        LikelyListView lvGroup2 = (LikelyListView) rootView.findViewById(R.id.lv_group2);
        lvGroup2.setDividerHeight(20);
        LikelyListView lvGroup3 = (LikelyListView) rootView.findViewById(R.id.lv_group3);
        lvGroup3.setDividerHeight(20);
        LikelyListView lvGroup4 = (LikelyListView) rootView.findViewById(R.id.lv_group4);
        lvGroup4.setDividerHeight(20);
        ExpandablePanel epGallery = (ExpandablePanel) rootView.findViewById(R.id.ep_gallery);
        gvGroup5 = (GridView) rootView.findViewById(R.id.gv_group4);
        final Button btExpand = (Button) rootView.findViewById(R.id.bt_expand_grid);
        Button btMap = (Button) rootView.findViewById(R.id.bt_map);
        Button btRouter = (Button) rootView.findViewById(R.id.bt_router);
        // Sections 1 to 5 start hidden and each is shown only by its block below when its data
        // exists; sections 0 and 6 stay visible.
        lnGroup1.setVisibility(View.GONE);
        lnGroup2.setVisibility(View.GONE);
        lnGroup3.setVisibility(View.GONE);
        lnGroup4.setVisibility(View.GONE);
        lnGroup5.setVisibility(View.GONE);
        
	    // Width available to section content: the screen width less four border margins, e.g. 1080
	    // px minus 4 × 12 px gives 1032 px; the component adapters and the gallery cell size use
	    // it.
	    int contentWidth = (int) (Scale.getDeviceScreenSize(getActivity()).widthPixels - getResources().getDimension(R.dimen.border_margin_smaller) * 4);
        final List<TitleNav> titleNavs = new ArrayList<TitleNav>();
        
        // Lounge colours are the default; the rent and house checks below override them, so any
        // other service type is drawn in lounge colours.
        colorTone = R.color.menu_lounge;
        int btToneResId = R.drawable.btn_colortone_lounge;
	    if (serviceType == Constant.SERVICE_RENT) {
	    	colorTone = R.color.menu_rent;
	        btToneResId = R.drawable.btn_colortone_rent;
	    }
        if (serviceType == Constant.SERVICE_HOUSE) {
        	colorTone = R.color.menu_house;
	        btToneResId = R.drawable.btn_colortone_house;
        }
	    colorTone = getResources().getColor(colorTone);
        
        
        tvDescription.setText(extServiceDetail.getDescription());
        // The top booking button appears only for the house type with a non-empty booking URL, and
        // getBookingUrl must not return null; its tap passes the URL and the button text to the
        // activity's link listener.
        if (!extServiceDetail.getBookingUrl().isEmpty() && serviceType == Constant.SERVICE_HOUSE) {
			btBooking.setVisibility(View.VISIBLE);
        	if (serviceType == Constant.SERVICE_HOUSE) {
        		btBooking.setText(getString(R.string.bt_ext_search));
        	}
	        btBooking.setBackgroundResource(btToneResId);
	        btBooking.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLinkToClickedListener.onLinkToClicked(extServiceDetail.getBookingUrl(), btBooking.getText().toString());
				}
			});
		}
        tvTitle0.setTextColor(colorTone);
        rootView.findViewById(R.id.v_title0).setBackgroundColor(colorTone);
        tvWorkTimeTitle.setTextColor(colorTone);
        tvAddressTitle.setTextColor(colorTone);
        tvPhoneTitle.setTextColor(colorTone);
        tvWorkTime.setText(extServiceDetail.getWorkTime());
        tvAddress.setText(extServiceDetail.getAddress());
        tvPhone.setText(extServiceDetail.getPhone());
        // Section 0 always takes the first navigation cell.
        titleNavs.add(new TitleNav(tvTitle0.getText().toString(), lnGroup0));
        
        if (serviceType == Constant.SERVICE_LOUNGE) {
        	// Only the lounge type gets section 1, built from components of type 1.
        	List<ExtServiceDetailComponent> components1 = loadComponentList(1);
            if (!components1.isEmpty()) {
            	// Only the first component, by orderIndex and then dbId, is shown even when more
            	// exist.
            	components1 = components1.subList(0, 1);
            	lnGroup1.setVisibility(View.VISIBLE);
            	tvTitle1.setTextColor(colorTone);
            	rootView.findViewById(R.id.v_title1).setBackgroundColor(colorTone);
            	titleNavs.add(new TitleNav(tvTitle1.getText().toString(), lnGroup1));
            	ExtServiceComponentAdapter componentAdapter = new ExtServiceComponentAdapter(
                		getActivity(), R.layout.item_extservice_component, R.id.tv_title, components1, 
                		serviceType, colorTone, btToneResId, contentWidth, 1);
                componentAdapter.setOnLinkToClickedListener(onLinkToClickedListener);
                lvGroup1.setAdapter(componentAdapter);
                lvGroup1.render();
			}
        }
        
        // House reads its section 2 from type 3 components and other types from type 2; section 3
        // shifts the same way, from type 3 to type 4, for house.
        int groupId2 = 2;
        if (serviceType == Constant.SERVICE_HOUSE) {
        	groupId2 = 3;
        }
        final List<ExtServiceDetailComponent> components2 = loadComponentList(groupId2);
        // Lounge always shows section 2, even with no components, house shows it only when
        // components exist, and rent never does.
        if (serviceType == Constant.SERVICE_LOUNGE || (serviceType == Constant.SERVICE_HOUSE && !components2.isEmpty())) {
        	lnGroup2.setVisibility(View.VISIBLE);
        	String title2Nav = "サービス";
        	if (serviceType == Constant.SERVICE_LOUNGE) {
        		// For lounge the heading is the detail name followed by a fixed suffix, and the
        		// navigation cell gets the suffix alone; other types take both texts from title2.
        		tvTitle2.setText(extServiceDetail.getName() + "サービス");
        	} else {
        		tvTitle2.setText(title2[serviceType - 1]);
        		title2Nav = title2[serviceType - 1];
        	}
        	tvTitle2.setTextColor(colorTone);
        	rootView.findViewById(R.id.v_title2).setBackgroundColor(colorTone);
        	titleNavs.add(new TitleNav(title2Nav, lnGroup2));
        	
        	if (!components2.isEmpty()) {
        		ExtServiceComponentAdapter componentAdapter = new ExtServiceComponentAdapter(
                		getActivity(), R.layout.item_extservice_component, R.id.tv_title, components2, 
                		serviceType, colorTone, btToneResId, contentWidth, groupId2);
                componentAdapter.setOnLinkToClickedListener(onLinkToClickedListener);
                lvGroup2.setAdapter(componentAdapter);
                lvGroup2.render();
			}
        	
        	// Lounge only: tapping the second button hands serviceType to the activity's
        	// common-click listener when one is attached.
        	if (serviceType == Constant.SERVICE_LOUNGE) {
        		btBooking2.setVisibility(View.VISIBLE);
        		btBooking2.setBackgroundResource(btToneResId);
        		
        		if (serviceType == Constant.SERVICE_LOUNGE) {
            		btBooking2.setText(getString(R.string.bt_ext_common));
            	} else {
            		btBooking2.setText(getString(R.string.bt_ext_bookingurl));
            	}
        		
        		btBooking2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (serviceType == Constant.SERVICE_LOUNGE) {
							if (onExtServiceCommonClickListener != null) {
								onExtServiceCommonClickListener.onExtServiceCommonClick(serviceType);
							}
						} else {
							onLinkToClickedListener.onLinkToClicked(extServiceDetail.getBookingUrl(), btBooking2.getText().toString());
						}
					}
				});
        	}
		}
        
        // Section 3 is shown only when title3 has a heading for this type and at least one
        // component of the group remains after loadComponentList filters empty ones.
        if (!title3[serviceType-1].isEmpty()) {
        	int groupId3 = 3;
            if (serviceType == Constant.SERVICE_HOUSE) {
            	groupId3 = 4;
            }
            final List<ExtServiceDetailComponent> components3 = loadComponentList(groupId3);
            if (!components3.isEmpty()) {
            	lnGroup3.setVisibility(View.VISIBLE);
            	
            	tvTitle3.setText(title3[serviceType - 1]);
            	tvTitle3.setTextColor(colorTone);
            	rootView.findViewById(R.id.v_title3).setBackgroundColor(colorTone);
            	String title3Nav = tvTitle3.getText().toString();
            	if (serviceType == Constant.SERVICE_LOUNGE) {
                	// The lounge navigation cell keeps the first three characters of the heading;
                	// a heading shorter than three characters would throw
                	// StringIndexOutOfBoundsException.
                	title3Nav = title3Nav.substring(0, 3);
            	}
            	titleNavs.add(new TitleNav(title3Nav, lnGroup3));
            	
            	ExtServiceComponentAdapter componentAdapter = new ExtServiceComponentAdapter(
                		getActivity(), R.layout.item_extservice_component, R.id.tv_title, components3, 
                		serviceType, colorTone, btToneResId, contentWidth, groupId3);
                componentAdapter.setOnLinkToClickedListener(onLinkToClickedListener);
                lvGroup3.setAdapter(componentAdapter);
                lvGroup3.render();
    		}
        }
        
        // Section 4 appears for every service type whenever this detail has any floor-map rows.
        List<ExtServiceDetailFloorMap> floorMaps = loadFloorMapList();
        if (!floorMaps.isEmpty()) {
        	lnGroup4.setVisibility(View.VISIBLE);
        	tvTitle4.setTextColor(colorTone);
        	rootView.findViewById(R.id.v_title4).setBackgroundColor(colorTone);
        	titleNavs.add(new TitleNav(tvTitle4.getText().toString(), lnGroup4));
        	ExtServiceFloorMapAdapter extServiceFloorMapAdapter = new ExtServiceFloorMapAdapter(
            		getActivity(), R.layout.item_extservice_component, R.id.tv_title, floorMaps, colorTone, contentWidth);
            lvGroup4.setAdapter(extServiceFloorMapAdapter);
            lvGroup4.render();
        }
		
        // Gallery rows of type 1 belong to the detail itself, while type 2 rows belong to single
        // components and are loaded in loadComponentList.
        final List<ExtServiceGalleryImage> galleryImages = new Select()
        			.from(ExtServiceGalleryImage.class)
        			.where("detailId = ?", extServiceDetail.getDbId())
        			.and("type = 1")
        			.orderBy("dbId asc")
        			.execute();
        // Rent never gets the gallery section, whatever images exist.
        if (serviceType != Constant.SERVICE_RENT && !galleryImages.isEmpty()) {
        	lnGroup5.setVisibility(View.VISIBLE);
        	tvTitle5.setTextColor(colorTone);
        	rootView.findViewById(R.id.v_title5).setBackgroundColor(colorTone);
        	titleNavs.add(new TitleNav(tvTitle5.getText().toString(), lnGroup5));
        	
        	if (!galleryImages.isEmpty()) {
        		// Three cells per row share the content width, e.g. 1032 px gives 344 px per
        		// image.
        		int imageSize = contentWidth / 3;
            	ExtServiceImageGridAdapter componentImageGridAdapter = new ExtServiceImageGridAdapter(getActivity(), galleryImages, imageSize);
                gvGroup5.setAdapter(componentImageGridAdapter);
                gvGroup5.setVisibility(View.VISIBLE);
                gvGroup5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// open the tapped image in the gallery viewer
						String[] imgs = new String[galleryImages.size()];
						// Every gallery image is passed, not only the tapped one, together with
						// the tapped position, so the viewer can page through the whole set.
						for (int i = 0; i < galleryImages.size(); i++) {
							ExtServiceGalleryImage galleryImage = galleryImages.get(i);
							imgs[i] = galleryImage.getImage();
						}
						Intent intent = new Intent(getActivity(), GalleryViewActivity.class);
						intent.putExtra("images", imgs);
						intent.putExtra("selectedIndex", position);
						startActivity(intent);
					}
				});
                
                final int columns = 3;
                int maxRows = 2;
				// Rows visible while collapsed, at most two rows of three: 4 images give ceil(4 /
				// 3) = 2 rows, 2 images give 1 row, and 10 images are capped at 6, giving 2 rows.
				int rowShow = (int) Math.ceil(Math.min(maxRows * columns, componentImageGridAdapter.getCount()) * 1.0 / columns);
				epGallery.setCollapsedHeight(Utils.getGridViewHeightBasedOnChildren(gvGroup5, columns, rowShow));
                // The panel starts collapsed; its listener only swaps the button text and arrow
                // icon when it opens or closes.
                epGallery.collapse();
                epGallery.setOnExpandListener(new ExpandablePanel.OnExpandListener() {
					@Override
					public void onExpand(View handle, View content) {
						btExpand.setText(getResources().getString(R.string.bt_collapse));
						btExpand.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_up), null);
					}
					
					@Override
					public void onCollapse(View handle, View content) {
						btExpand.setText(getResources().getString(R.string.bt_expand));
						btExpand.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_down), null);
					}
				});
                btExpand.setBackgroundResource(btToneResId);
        	}
        }
        
        // Section 6, with work time, address, phone and map, is always shown and always takes the
        // last filled navigation cell.
        tvTitle6.setTextColor(colorTone);
    	rootView.findViewById(R.id.v_title6).setBackgroundColor(colorTone);
    	titleNavs.add(new TitleNav(tvTitle6.getText().toString(), lnGroup6));
        
        try {
        	// An initialization error is only logged, and the map setup below still runs.
        	MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
        	e.printStackTrace();
        }
	    mapView = (MapView) rootView.findViewById(R.id.map);
	    // Passing savedInstanceState lets the MapView restore what onSaveInstanceState stored for
	    // it.
	    mapView.onCreate(savedInstanceState);
	    try {
			// Any exception while preparing the map, including a null map, ends in a short toast
			// and leaves the map without marker or camera move. Otherwise gestures are off, zoom
			// buttons are on, and the camera centres on the detail's coordinates at zoom 14.
			GoogleMap map = mapView.getMap();
			map.getUiSettings().setAllGesturesEnabled(false);
			map.getUiSettings().setZoomControlsEnabled(true);
			map.getUiSettings().setScrollGesturesEnabled(false);
			setupMarker(map, extServiceDetail);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					extServiceDetail.getLat(), 
					extServiceDetail.getLng()), 14));
		} catch (Exception e) {
			Toast.makeText(getActivity(), getString(R.string.msg_googlemap_error), Toast.LENGTH_SHORT).show();
		}
	    btMap.setBackgroundResource(btToneResId);
        btRouter.setBackgroundResource(btToneResId);
        btMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds a maps query for the coordinates with the detail name in parentheses as
				// the place label, and lets the system choose an app for the view intent.
				String uri = "http://maps.google.com/maps?q=loc:" + extServiceDetail.getLat() + "," + extServiceDetail.getLng() + " (" + extServiceDetail.getName() + ")";
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(intent);
			}
		});
        btRouter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Route link with an empty start address and the detail's coordinates as
				// destination.
				String uri = "https://maps.google.com/maps?saddr=&daddr=" + extServiceDetail.getLat() + "," + extServiceDetail.getLng();
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				startActivity(intent);
			}
		});
        
        // Pads the navigation list with null cells to fill a grid of 4 or 8: 3 entries get 1 null
        // and 6 entries get 2; with more than 8 blankSize is negative and nothing is added.
        int titleNavSize = 8;
        if (titleNavs.size() <= 4) {
        	titleNavSize = 4;
        }
        int blankSize = titleNavSize - titleNavs.size();
        for (int i = 0; i < blankSize; i++) {
			titleNavs.add(null);
		}
        
        GridView gvTitleNav = (GridView) rootView.findViewById(R.id.gv_title_nav);
        gvTitleNav.setAdapter(new TitleNavGridAdapter(getActivity(), R.layout.item_extservice_title_nav, R.id.tv_title, titleNavs, colorTone));
        gvTitleNav.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final TitleNav titleNav = titleNavs.get(position);
			// Tapping a padding cell does nothing.
			if (titleNav == null) {
				return;
			}
			// The section's top offset in its parent is read at tap time, after layout, and used
			// as the scroll position; the scroll itself is posted to the ScrollView's queue.
			final int top = titleNav.getView().getTop();
			svContent.post(new Runnable() {
					@Override
					public void run() {
						svContent.scrollTo(0, top);
					}
				});
			}
		});
        
        // Each section's move-to-top row scrolls the page back to the start; its arrow icon is
        // tinted in the service colour.
        View.OnClickListener movetopListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				svContent.scrollTo(0, 0);
			}
		};
		rootView.findViewById(R.id.ln_movetop0).setOnClickListener(movetopListener);
		rootView.findViewById(R.id.ln_movetop1).setOnClickListener(movetopListener);
		rootView.findViewById(R.id.ln_movetop2).setOnClickListener(movetopListener);
		rootView.findViewById(R.id.ln_movetop3).setOnClickListener(movetopListener);
		rootView.findViewById(R.id.ln_movetop4).setOnClickListener(movetopListener);
		rootView.findViewById(R.id.ln_movetop5).setOnClickListener(movetopListener);
		rootView.findViewById(R.id.ln_movetop6).setOnClickListener(movetopListener);
		((ImageView) rootView.findViewById(R.id.ln_movetop0).findViewById(R.id.iv_arrow)).setColorFilter(colorTone);
		((ImageView) rootView.findViewById(R.id.ln_movetop1).findViewById(R.id.iv_arrow)).setColorFilter(colorTone);
		((ImageView) rootView.findViewById(R.id.ln_movetop2).findViewById(R.id.iv_arrow)).setColorFilter(colorTone);
		((ImageView) rootView.findViewById(R.id.ln_movetop3).findViewById(R.id.iv_arrow)).setColorFilter(colorTone);
		((ImageView) rootView.findViewById(R.id.ln_movetop4).findViewById(R.id.iv_arrow)).setColorFilter(colorTone);
		((ImageView) rootView.findViewById(R.id.ln_movetop5).findViewById(R.id.iv_arrow)).setColorFilter(colorTone);
		((ImageView) rootView.findViewById(R.id.ln_movetop6).findViewById(R.id.iv_arrow)).setColorFilter(colorTone);
		
		setTitleHeaderColor(colorTone);
		
		return rootView;
	}

	/**
	 * The host activity must implement both listener interfaces; a failed cast is rethrown as a
	 * ClassCastException whose message includes the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			onExtServiceCommonClickListener = (ExtServiceFragment.OnExtServiceCommonClickListener) activity;
			onLinkToClickedListener = (OnLinkToClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLinkToClickedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		onExtServiceCommonClickListener = null;
		onLinkToClickedListener = null;
	}
	
	/**
	 * Loads the campaigns for the current service type, so serviceType must be set first. The
	 * timer starts with zero delay, so its first tick runs at once and moves the pager from page 0
	 * to page 1 when there are at least two campaigns; later ticks follow every
	 * CHANGE_CAMPAIGN_PERIOD milliseconds until onDestroyView cancels the timer.
	 */
	private void initBaseCampaignSlide() {
        campaigns = BaseHomeFragment.getCampaignsFromDB(getActivity(), serviceType);
        adapterPager = new CampaignAdapter(getActivity(), campaigns);
        viewPager.setAdapter(adapterPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        pageIndicator.setViewPager(viewPager);
        campaignSize = campaigns.size();
        campaignIndex = 0;
        timer = new Timer();
        timerTick = new TickClass();
        timer.scheduleAtFixedRate(timerTick, 0, Constant.CHANGE_CAMPAIGN_PERIOD);
        
        adapterPager.setOnSlideItemClickListener(new CampaignAdapter.OnSlideItemClick() {
			@Override
			public void onSlideItemClick(int position) {
				// Banner taps are ignored while the fragment is detached and the listener is null.
				if (onLinkToClickedListener != null) {
			    	onLinkToClickedListener.onLinkToClicked(campaigns.get(position).getLinkTo(), 
			    			getString(R.string.title_home_campaign));
			    }
			}
		});
        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // Banner height scales with screen width as width × CAMPAIGN_BANNER_RATIO / 640, so a 1080
        // px wide screen gets 1080 × CAMPAIGN_BANNER_RATIO / 640 px.
        lp.height = (int) ((Scale.getDeviceScreenSize(getActivity()).widthPixels) * Constant.CAMPAIGN_BANNER_RATIO / 640.0);
        viewPager.setLayoutParams(lp);
        
        // The touch listener returns the detector's result, so the pager's own touch handling is
        // skipped for an event only when the detector reports it handled, as the wrap-around fling
        // does.
        final GestureDetector gestureDetector = new GestureDetector(new CampaignGestureDetector());
		viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v1, MotionEvent event) {
                 return gestureDetector.onTouchEvent(event);
             }
         });
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Keeps campaignIndex on the page the user swiped to, so the next timer tick continues from
	 * there.
	 */
	@Override
	public void onPageSelected(int position) {
		campaignIndex = position; // 记录当前选中的轮播页
	}

	/**
	 * Ticks run on the timer's background thread; a tick while the fragment has no activity does
	 * nothing.
	 */
	class TickClass extends TimerTask {
		@Override
		public void run() {
			if (ExtServiceTopFragment.this.getActivity() != null) // 当fragment产生并完全绑定到activity上（换句话说，可以调用该fragment的getActivity函数）时，一定要进行null的判断
				nextSlide();
		}
	}

	/**
	 * Wraps the index to 0 after the last banner, e.g. with 3 campaigns: 0, 1, 2, 0; with none the
	 * index stays 0. The page change itself must run on the UI thread, hence runOnUiThread.
	 */
	private void nextSlide() {
		campaignIndex++;
		if (campaignIndex >= campaignSize)
			campaignIndex = 0;

		getActivity().runOnUiThread(new Runnable() { // 在主（UI）线程中运行
			@Override
			public void run() {
				viewPager.setCurrentItem(campaignIndex);
			}
		});
	}
	
	/**
	 * Makes the carousel circular: a leftward fling on the last page jumps to the first, and a
	 * rightward fling on the first page jumps to the last. Other flings return false and are left
	 * to the pager.
	 */
	class CampaignGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Thresholds are set in dp and converted to pixels for this screen: 20 dp minimum
			// horizontal travel, 250 dp maximum vertical drift, and 50 for the horizontal
			// velocity.
			int SWIPE_MIN_DISTANCE = Scale.cvDPtoPX(getActivity(), 20);
	        int SWIPE_MAX_OFF_PATH = Scale.cvDPtoPX(getActivity(), 250);
	        int SWIPE_THRESHOLD_VELOCITY = Scale.cvDPtoPX(getActivity(), 50);
	        try {
	            // A fling that drifts too far vertically is not treated as a horizontal swipe.
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;
	            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && 
	                    campaignIndex == viewPager.getAdapter().getCount() - 1) {
	                // 往左边移动
	            	viewPager.setCurrentItem(0);
	                return true;
	            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && 
	            		campaignIndex == 0) {
	                // 往右边移动
	            	viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
	                return true;
	            }
	        } catch (Exception e) {
	            // Any exception is only logged, and the fling then counts as not handled.
	            e.printStackTrace();
	        }
	        return false;
		}
	}
	
	/**
	 * MapView needs its host to forward these lifecycle calls; resume, pause, destroy, low memory
	 * and state saving are all passed on below.
	 */
	@Override
	public void onResume() {
	  super.onResume();
	  mapView.onResume();
	}

	@Override
	public void onPause() {
	  // The map is paused before the fragment, and in onDestroy it is also torn down before super.
	  mapView.onPause();
	  super.onPause();
	}

	@Override
	public void onDestroyView() {
	  // The timer was started with this view in initBaseCampaignSlide and ends with it.
	  timer.cancel();
	  super.onDestroyView();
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
	  // Stores the map state in the same bundle that onCreateView later hands back to
	  // mapView.onCreate.
	  mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * Adds one marker titled with the detail name at its coordinates and opens its info window at
	 * once, so the name shows without a tap.
	 */
	private void setupMarker(GoogleMap map, ExtServiceDetail extServiceDetail) {
	    MarkerOptions markerOpt = new MarkerOptions();   // 建立地圖標記選項物件
        markerOpt.position(new LatLng(extServiceDetail.getLat(), 
        		extServiceDetail.getLng()));
        markerOpt.title(extServiceDetail.getName());
        Marker marker = map.addMarker(markerOpt);
        marker.showInfoWindow();
	}
	
	/**
	 * Loads the components of one type for this detail, ordered by orderIndex and then dbId, and
	 * prepares each for its adapter. getTitle, getDescription and getData must not return null.
	 */
	private List<ExtServiceDetailComponent> loadComponentList(int groupId) {
		List<ExtServiceDetailComponent> components = new Select()
				.from(ExtServiceDetailComponent.class)
				.where("extServiceDetailId = ?", extServiceDetail.getDbId())
				.and("type = ?", groupId)
				.orderBy("orderIndex asc, dbId asc")
				.execute();
		
		for (int k = 0; k < components.size(); k++) {
			ExtServiceDetailComponent component = components.get(k);
			// A component whose title and description are both empty is dropped, and k is stepped
			// back so the element that moved into its slot is still checked: with [empty, B], the
			// removal at 0 is followed by B at index 0.
			if (component.getTitle().isEmpty() && component.getDescription().isEmpty()) {
				components.remove(k);
				k--;
				continue;
			}
			// Type 2 images are keyed by the component's dbId; they are set on the component only
			// when at least one exists.
			List<ExtServiceGalleryImage> galleryImages = new Select()
					.from(ExtServiceGalleryImage.class)
					.where("type = 2")
					.and("detailId = ?", component.getDbId())
					.orderBy("dbId asc")
					.execute();
			if (!galleryImages.isEmpty()) {
				component.setImages(galleryImages);
			}
			if (!component.getData().isEmpty()) {
				// Cleared before parsing, so only entries from the current data string remain.
				component.getDatas().clear();
				try {
					// The data is a JSON array of objects with name and value; an entry with an
					// empty value is skipped, otherwise it also needs a type readable by getInt
					// and may carry url and note. Malformed JSON or a missing required key stops
					// parsing for this component but keeps the entries added so far.
					JSONArray jsonArray = new JSONArray(component.getData());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						ExtServiceComponentData data = new ExtServiceComponentData();
						data.setName(obj.getString("name"));
						data.setValue(obj.getString("value"));
						if (!data.getValue().isEmpty()) {
							data.setType(obj.getInt("type"));
							if(obj.has("url")) {
								data.setUrl(obj.getString("url"));
							}
							if(obj.has("note")) {
								data.setNote(obj.getString("note"));
							}
							component.getDatas().add(data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return components;
	}
	
	/**
	 * Floor maps for this detail in the same orderIndex-then-dbId order as components; an empty
	 * list keeps section 4 hidden.
	 */
	private List<ExtServiceDetailFloorMap> loadFloorMapList() {
		return new Select()
				.from(ExtServiceDetailFloorMap.class)
				.where("extServiceDetailId = ?", extServiceDetail.getDbId())
				.orderBy("orderIndex asc, dbId asc")
				.execute();
	}
}
