/*
 * Shows a full-screen pager of images whose names come in the "images" extra, starting at
 * "selectedIndex". An "n/total" label follows page changes, and the close button finishes the
 * screen. Each page inflates item_gallery and loads the local file for its name into a zoomable
 * view through ImageLoader, cached in memory and on disk. The page is removed from the container
 * when the pager destroys it.
 */
package biz.ralnorex.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import biz.ralnorex.R;
import biz.ralnorex.util.Constant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class GalleryViewActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private String[] images;
	private ViewPager pager;
	private TextView tvPage;
	private View btClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallery_image_full);

		int index = 0;
		// If reading the extras throws, the pager gets an empty array and index 0.
		try{
			 images = getIntent().getStringArrayExtra("images");
			 index = getIntent().getIntExtra("selectedIndex", 0);
		}catch(Exception ex){
			images = new String[0];
		}
		pager = (ViewPager) findViewById(R.id.child_pager);
		tvPage = (TextView)findViewById(R.id.tv_page);
		btClose = findViewById(R.id.bt_close);
		btClose.setOnClickListener(this);

		pager.setAdapter(new CustomPagerAdapter(this));
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(index);
		
		// The label is set here for the start page and is 1-based; e.g. index 2 of 5 images shows
		// "3/5".
		tvPage.setText((index + 1) + "/" + pager.getAdapter().getCount());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int page) {
		// Keeps the label in step with swipes, using the same 1-based form.
		tvPage.setText((page + 1) + "/" + pager.getAdapter().getCount());
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	class CustomPagerAdapter extends PagerAdapter {
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private DisplayImageOptions options;

		public CustomPagerAdapter(Context context) {
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// considerExifParams applies the file's EXIF orientation; RGB_565 drops alpha and uses
			// half the memory of ARGB_8888.
			options = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object is the root view returned by instantiateItem. It is cast to LinearLayout
			// here and in destroyItem, so item_gallery's root must be one.
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = mLayoutInflater.inflate(R.layout.item_gallery,
					container, false);

			ImageViewTouch imageView = (ImageViewTouch) itemView
					.findViewById(R.id.iv_full);
			imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			// Names are turned into local file paths, so images are shown only from files already
			// on disk.
			String imgPath = Constant.getLocalFilePath(mContext, images[position]);

			ImageLoader.getInstance().displayImage(imgPath, imageView, options);

			// The pager expects the adapter to attach the page itself before returning it.
			container.addView(itemView);

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((LinearLayout) object);
		}

	}
}
