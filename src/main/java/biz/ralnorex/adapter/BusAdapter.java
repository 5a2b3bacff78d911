package biz.ralnorex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.model.Bus;
import biz.ralnorex.util.Constant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Bus list rows: the logo thumbnail, the name, the description and the top service icons.
 */
public class BusAdapter extends ArrayAdapter<Bus> {
	private Context context;
	// imageLoader option
	private DisplayImageOptions options;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param objects
	 */
	public BusAdapter(Context context, int resource, int textViewResourceId,
			List<Bus> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		// イメージロードをセット
		this.options = new DisplayImageOptions.Builder()
				// Uri empty and 404 imageのときは default bundle resourceを表示
				.showImageForEmptyUri(R.drawable.ic_item_noimage)
				.showImageOnFail(R.drawable.ic_item_noimage).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// --- アイテム初期化 ---
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_bus, null);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.lnService = (LinearLayout) convertView
					.findViewById(R.id.ln_service);
			convertView.setTag(holder);
		} else {
			// --- リスト更新時の呼び出し時はすでにViewHolderは初期化済 ---
			holder = (ViewHolder) convertView.getTag();
		}

		// 値の設定
		Bus bus = this.getItem(position);
		ImageLoader.getInstance().displayImage(
				Constant.getLocalFilePath(context, bus.getLogoThumb()),
				holder.ivPic, options);
		holder.tvTitle.setText(bus.getName());
		holder.tvDescription.setText(bus.getDescription());

		// The top service icons are rebuilt on every bind, since a recycled row holds the icons
		// of another bus.
		holder.lnService.removeAllViews();
		BusServiceIconAdapter iconAdapter = new BusServiceIconAdapter(context,
				bus.getBusServicePics(bus.getTopServices()), true);
		for (int i = 0; i < iconAdapter.getCount(); i++) {
			holder.lnService.addView(iconAdapter.getView(i, null,
					holder.lnService));
		}

		// 作成したViewを返す
		return convertView;
	}

	/**
	 * 各行のViewを保持するためのViewHolder
	 */
	public static class ViewHolder {
		public ImageView ivPic;
		public TextView tvTitle;
		public TextView tvDescription;
		public LinearLayout lnService;
	}
}
