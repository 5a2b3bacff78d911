/*
 * Binds RssItem entries to list rows inflated from item_vipcolumn. Each row shows a publication
 * date, a title and a thumbnail, with an arrow tinted menu_vipcolumn. The constructor builds
 * Universal Image Loader options once, and getView passes them to every load. Looked-up child
 * views ride on the row as a ViewHolder tag, so recycled rows skip those lookups.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.rss.RssItem;
import biz.ralnorex.util.DateTimeHelper;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * VipcolumnAdapter
 */
public class VipcolumnAdapter extends ArrayAdapter<RssItem> {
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
	public VipcolumnAdapter(Context context, int resource,
			int textViewResourceId, List<RssItem> objects) {
		super(context, resource, textViewResourceId, objects);
		// Shared load options: ic_item_noimage for an empty URI or a failed load, memory and disk
		// caching, and RGB_565 bitmaps.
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
			// ViewHolderの初期化
			// 効率化のために予め各ラベルのリソースを取得しておく
			// レイアウトファイルの読み込み
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(R.layout.item_vipcolumn, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tv_date_bottom);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			// --- リスト更新時の呼び出し時はすでにViewHolderは初期化済 ---
			holder = (ViewHolder) convertView.getTag();
		}

		// 値の設定
		RssItem rssItem = this.getItem(position);
		holder.tvDate.setText(DateTimeHelper.dateTimeToDateStringYYYYMMDD(rssItem
				.getPubDate()));
		holder.tvTitle.setText(rssItem.getTitle());
		// The logo string goes to the loader as it is, with no conversion through a local file
		// path, so it must already be a URI the loader accepts. A null or empty logo shows the
		// placeholder.
		ImageLoader.getInstance().displayImage(rssItem.getLogo(), holder.ivPic,
				options);
		// 矢印画像の色を変更
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_arrow);
		// The arrow is not cached in the ViewHolder, so it is looked up on each call, and its tint
		// is the same for every row.
		iv.setColorFilter(context.getResources().getColor(
				R.color.menu_vipcolumn));

		// 作成したViewを返す
		return convertView;
	}

	/**
	 * 各行のViewを保持するためのViewHolder
	 */
	public static class ViewHolder {
		public TextView tvTitle;
		public TextView tvDate;
		public ImageView ivPic;
	}
}
