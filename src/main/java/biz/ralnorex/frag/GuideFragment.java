/*
 * Runs a three-page guide in a ViewPager with a page indicator, plus next, previous, close and
 * skip controls. currentPage is shared state: the indicator's page-change callback and the arrow
 * buttons both update it, and changeBtnNextText relabels the main button from it. Any close
 * control, or the main button on the last page, goes through closeView, which flags the close,
 * re-shows the tab bar when hosted under MainTabActivity and closes the view; only the last-page
 * path may then open the home link.
 */
package biz.ralnorex.frag;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import biz.ralnorex.R;
import biz.ralnorex.activity.ActivityHelper;
import biz.ralnorex.activity.BaseFragmentActivity;
import biz.ralnorex.activity.MainTabActivity;
import biz.ralnorex.adapter.GuidePagerAdapter;
import biz.ralnorex.frag.base.BaseFragment;
import biz.ralnorex.util.ApplicationState;

import com.viewpagerindicator.PageIndicator;

public class GuideFragment extends BaseFragment implements View.OnClickListener {

	private ViewPager viewPager;
	private PageIndicator pageIndicator;
	private Button btnNext;

	private int currentPage = 0;
	/**
	 * Bounds the arrow buttons and picks the last-page label; the main button's check against 2
	 * equals NUMPAGE - 1.
	 */
	private static final int NUMPAGE = 3;

	public static GuideFragment newInstance() {
		GuideFragment fragment = new GuideFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_guide, container, false);

		initTitleBar(v);

		// close button
		ImageView ivClose = (ImageView) v.findViewById(R.id.iv_close);
		ivClose.setOnClickListener(this);

		// link close button
		TextView linkClose = (TextView) v.findViewById(R.id.link_close);
		linkClose.setText(Html.fromHtml("<u>スキップする</u>"));
		linkClose.setClickable(true);
		linkClose.setOnClickListener(this);

		// next button
		btnNext = (Button) v.findViewById(R.id.bt_next);
		btnNext.setText(getString(R.string.bt_next));
		btnNext.setOnClickListener(this);

		ImageButton btnPre = (ImageButton) v.findViewById(R.id.btn_pre_guide);
		btnPre.setColorFilter(getResources()
				.getColor(R.color.guide_header_text));
		btnPre.setOnClickListener(this);

		ImageButton btnNextGuide = (ImageButton) v
				.findViewById(R.id.btn_next_guide);
		btnNextGuide.setColorFilter(getResources()
				.getColor(R.color.guide_header_text));
		btnNextGuide.setOnClickListener(this);

		// init viewpager
		viewPager = (ViewPager) v.findViewById(R.id.vp_guide);
		pageIndicator = (PageIndicator) v.findViewById(R.id.pi_guide);

		GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(
				getChildFragmentManager());

		viewPager.setAdapter(guidePagerAdapter);

		// Page changes are observed through the indicator, which has the pager attached, so swipes
		// keep currentPage in step with button presses.
		pageIndicator.setViewPager(viewPager);

		pageIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						GuideFragment.this.currentPage = position;
						changeBtnNextText();
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

		return v;
	}
    
	/**
	 * isLastStep is true only from the main button on the last page; home is opened after closing
	 * only then, and only when ApplicationState does not report a first run.
	 */
	private void closeView(boolean isLastStep){
    		ActivityHelper
    			.setIsCloseClick(true);
    	BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)getActivity();
    	// The tab bar is shown again only when the hosting activity sits inside a MainTabActivity
    	// parent.
    	if (baseFragmentActivity .getParent()!=null && baseFragmentActivity
				.getParent() instanceof MainTabActivity) {
			MainTabActivity mainTabActivity = ActivityHelper
					.getMainTabActivity(baseFragmentActivity);
			mainTabActivity.setTabVisible(true);
		}		

    	baseFragmentActivity.closeThisView();
    	
    	if(isLastStep && !ApplicationState.isFirstRun(getActivity())){
    		((BaseFragmentActivity)getActivity()).openLinkTo("app:home", "");
    	}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			closeView(false);
			break;
			
		case R.id.link_close:
			closeView(false);
			break;
				
		case R.id.bt_next:
			// On index 2, the last page, this button finishes the guide; on earlier pages it
			// advances.
			if (currentPage == 2) {
				closeView(true);
			} else {
				goNextPage();
			}
			break;
		case R.id.btn_next_guide:
			goNextPage();
			break;
		case R.id.btn_pre_guide:
			goPrePage();
			break;
		default:
			break;
		}
	}

	private void goNextPage() {
		// Kept within 0 to NUMPAGE - 1, so next on the last page or previous on the first does
		// nothing.
		if (currentPage < NUMPAGE - 1) {
			currentPage++;
			viewPager.setCurrentItem(currentPage, true);
			changeBtnNextText();
		}
	}

	private void goPrePage() {
		if (currentPage > 0) {
			currentPage--;
			viewPager.setCurrentItem(currentPage, true);
			changeBtnNextText();
		}
	}

	/**
	 * Index 2 gets the last-page label and indexes 0 and 1 get the plain next label.
	 */
	private void changeBtnNextText() {
		if (currentPage == NUMPAGE - 1) {
			btnNext.setText(getString(R.string.bt_guide_next_p3));
		} else {
			btnNext.setText(getString(R.string.bt_next));

		}
	}
}
