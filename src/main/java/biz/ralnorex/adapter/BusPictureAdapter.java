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

import biz.ralnorex.R;
import biz.ralnorex.model.BusImage;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Pictures of a bus from local files, each scaled to contentWidth with its aspect ratio. A
 * picture whose file is missing is hidden.
 */
public class BusPictureAdapter extends ArrayAdapter<BusImage> {
	private Context context;
	private int contentWidth;
	// imageLoader option
	private DisplayImageOptions options;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param objects
	 * @param contentWidth
	 */
	public BusPictureAdapter(Context context, int resource,
			int textViewResourceId, List<BusImage> objects, int contentWidth) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.contentWidth = contentWidth;
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_item_noimage)
				.showImageOnFail(R.drawable.ic_item_noimage).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// --- アイテム初期化 ---
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_bus_picture, null);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			// --- リスト更新時の呼び出し時はすでにViewHolderは初期化済 ---
			holder = (ViewHolder) convertView.getTag();
		}

		// 値の設定
		BusImage busImage = this.getItem(position);
		String path = Constant.getLocalDir(context) + "/" + busImage.getPic();
		if (!TextUtils.isEmpty(busImage.getPic()) && new File(path).exists()) {
			// Only the image bounds are read here, to size the view before the loader draws.
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);

			Utils.refreshAspectRatioHorizontalImageViewSize(holder.ivPic,
					contentWidth, bounds);
			holder.ivPic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					Constant.getLocalFilePath(context, busImage.getPic()),
					holder.ivPic, options);
		} else {
			holder.ivPic.setVisibility(View.GONE);
		}

		// 作成したViewを返す
		return convertView;
	}

	/**
	 * 各行のViewを保持するためのViewHolder
	 */
	public static class ViewHolder {
		public ImageView ivPic;
	}
}
