package biz.ralnorex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import biz.ralnorex.R;
import biz.ralnorex.model.Campaign;
import biz.ralnorex.util.Constant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Campaign banner pages, one per campaign, each showing the campaign image from its local file.
 * A tap on a page reports the page's position to the OnSlideItemClick listener.
 */
public class CampaignAdapter extends PagerAdapter {

	public interface OnSlideItemClick {
		public void onSlideItemClick(int index);
	}

	private Context context;
	/**
	 * The caller's list itself: the fragments refill it in place and then call
	 * notifyDataSetChanged.
	 */
	private List<Campaign> campaigns;
	private OnSlideItemClick onSlideItemClickListener;
	// imageLoader option
	private DisplayImageOptions options;

	public CampaignAdapter(Context context, List<Campaign> campaigns) {
		this.context = context;
		this.campaigns = campaigns;
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_item_noimage)
				.showImageOnFail(R.drawable.ic_item_noimage).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public void setOnSlideItemClickListener(
			OnSlideItemClick onSlideItemClickListener) {
		this.onSlideItemClickListener = onSlideItemClickListener;
	}

	@Override
	public int getCount() {
		return campaigns.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Every page is rebuilt after notifyDataSetChanged, since the refilled list may hold other
	 * campaigns at the same positions.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.item_campaign, container,
				false);
		ImageView ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
		ImageLoader.getInstance().displayImage(
				Constant.getLocalFilePath(context, campaigns.get(position)
						.getLogo()), ivPic, options);
		// The page handles its own tap; the pager keeps handling the swipes.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSlideItemClickListener != null) {
					onSlideItemClickListener.onSlideItemClick(position);
				}
			}
		});

		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
