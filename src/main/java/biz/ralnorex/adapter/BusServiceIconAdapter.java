package biz.ralnorex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import biz.ralnorex.R;
import biz.ralnorex.util.Constant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Bus service icons loaded from local files, one cell per entry. An entry of "" (a service id
 * with no BusService row) keeps its cell and shows ic_item_noimage, so positions match the ids.
 * Small cells (half of grid_bus_service_item_width) are the top services of a bus list row; the
 * full size is the service grid of the bus detail.
 */
public class BusServiceIconAdapter extends BaseAdapter {
	private Context context;
	private List<String> iconPaths;
	private boolean isSmall;
	private DisplayImageOptions options;

	public BusServiceIconAdapter(Context context, List<String> iconPaths,
			boolean isSmall) {
		this.context = context;
		this.iconPaths = iconPaths;
		this.isSmall = isSmall;
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_item_noimage)
				.showImageOnFail(R.drawable.ic_item_noimage).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return iconPaths.size();
	}

	@Override
	public String getItem(int position) {
		return iconPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with the parent so the cell keeps the size given in its layout.
			convertView = li.inflate(R.layout.item_bus_service_icon, parent,
					false);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
			if (isSmall) {
				ViewGroup.LayoutParams lp = convertView.getLayoutParams();
				lp.width = lp.width / 2;
				lp.height = lp.height / 2;
				convertView.setLayoutParams(lp);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(
				Constant.getLocalFilePath(context, getItem(position)),
				holder.ivPic, options);

		return convertView;
	}

	public static class ViewHolder {
		public ImageView ivPic;
	}
}
