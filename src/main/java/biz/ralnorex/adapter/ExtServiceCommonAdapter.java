/*
 * Binds ExtServiceCommon rows to recycled list rows, finding each row's child views once and
 * keeping them in a ViewHolder stored as the row's tag. The constructor fixes the colour, the
 * image width and one set of image loader options, all shared by every row. The move-to-top click
 * reads the listener field at click time, so setOnTopClickedListener works whether it is called
 * before or after rows exist. For each logo, getView reads the pixel size from the local file and
 * sizes the ImageView before the image loader fills it.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.model.ExtServiceCommon;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Renders each common service as one block: its name and line in colorTone, its image scaled to
 * imgWidth, its description, and a control that goes back to the top of the list.
 */
public class ExtServiceCommonAdapter extends ArrayAdapter<ExtServiceCommon> {

	/**
	 * The adapter does no scrolling itself; it only reports the tap to this callback.
	 */
	public interface OnTopClickedListener {
		public void onTopClicked();
	}

	/**
	 * Filled once when a row is inflated and reused on every later bind of that row.
	 */
	public static class ViewHolder {
		public View lineItem;
		public TextView tvTitle;
		public ImageView ivPic;
		public TextView tvDescription;
		public TextView tvMoveTop;
	}

	private Context context;
	private OnTopClickedListener onTopClickedListener;
	/**
	 * A colour value, not a resource id.
	 */
	private int colorTone;
	private int imgWidth;
	/**
	 * Built once in the constructor and passed to every displayImage call.
	 */
	private DisplayImageOptions options;

	public ExtServiceCommonAdapter(Context context, int resource,
			int textViewResourceId, List<ExtServiceCommon> objects,
			int colorTone, int imgWidth) {
		super(context, resource, textViewResourceId, objects);

		this.context = context;
		this.colorTone = colorTone;
		this.imgWidth = imgWidth;
		// An empty URI or a failed load shows ic_item_noimage. RGB_565 stores two bytes per pixel
		// instead of four and has no alpha channel.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_item_noimage)
				.showImageOnFail(R.drawable.ic_item_noimage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public void setOnTopClickedListener(
			OnTopClickedListener onTopClickedListener) {
		this.onTopClickedListener = onTopClickedListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row. Otherwise the recycled row's tag already holds its
		// holder, so every row inflated here must set its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout_ attributes on the layout's root have no
			// parent layout to apply to.
			convertView = li.inflate(R.layout.item_extservice_common, null);
			holder.lineItem = convertView.findViewById(R.id.line_item);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.tvMoveTop = (TextView) convertView
					.findViewById(R.id.tv_movetop);
			// Attached once per inflated row. A tap does nothing while no listener is set.
			holder.tvMoveTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onTopClickedListener != null) {
						onTopClickedListener.onTopClicked();
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExtServiceCommon extServiceCommon = getItem(position);

		holder.tvTitle.setText(extServiceCommon.getName());
		holder.tvTitle.setTextColor(colorTone);
		holder.lineItem.setBackgroundColor(colorTone);
		holder.tvMoveTop.setTextColor(colorTone);

		// The image is shown, sized to imgWidth, only when its local file exists.
		String path = Constant.getLocalDir(context) + "/"
				+ extServiceCommon.getLogo();
		// TextUtils.isEmpty also covers a null logo. The path is built before this check, but it
		// is only used after the check passes.
		if (!TextUtils.isEmpty(extServiceCommon.getLogo())
				&& new File(path).exists()) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// With inJustDecodeBounds, decodeFile allocates no pixels and only fills outWidth and
			// outHeight. For a 1200×800 file these are 1200 and 800, and the sizing helper
			// receives them with imgWidth.
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);

			Utils.refreshAspectRatioHorizontalImageViewSize(holder.ivPic,
					imgWidth, bounds);
			// Needed because a recycled row may still be GONE from an item that had no logo.
			holder.ivPic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					Constant.getLocalFilePath(context,
							extServiceCommon.getLogo()), holder.ivPic,
					options);
		} else {
			// Hides a picture the recycled row may still show from an earlier item.
			holder.ivPic.setVisibility(View.GONE);
		}

		holder.tvDescription.setText(extServiceCommon.getDescription());
		// An empty description hides the view so that it takes no space in the row.
		holder.tvDescription.setVisibility(extServiceCommon.getDescription()
				.isEmpty() ? View.GONE : View.VISIBLE);

		return convertView;
	}
}
