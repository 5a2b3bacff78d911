/*
 * Binds TitleNav entries to grid cells inflated from item_extservice_title_nav. Each cell shows a
 * name, an optional icon and a top line in the colour given at construction. Null entries in the
 * list become invisible cells that still take up their grid slot. Child views are cached in a
 * ViewHolder stored as the view's tag across recycling.
 */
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
import biz.ralnorex.dto.TitleNav;
import biz.ralnorex.util.Constant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 外部サービスのタイトルナビ用のアダプター
 */
public class TitleNavGridAdapter extends ArrayAdapter<TitleNav> {

	private Context context;

	// imageLoader option
	private DisplayImageOptions options;
	/**
	 * Passed straight to setBackgroundColor, so it holds a colour value, not a resource id.
	 */
	int colorTone;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param objects
	 * @param colorTone
	 */
	public TitleNavGridAdapter(Context context, int resource,
			int textViewResourceId, List<TitleNav> objects, int colorTone) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.colorTone = colorTone;
		// イメージロードをセット
		this.options = new DisplayImageOptions.Builder()
				// Uri empty and 404 imageのときは default bundle resourceを表示
				.showImageForEmptyUri(R.drawable.ic_item_noimage)
				.showImageOnFail(R.drawable.ic_item_noimage).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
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
			convertView = inflater.inflate(
					R.layout.item_extservice_title_nav, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.lnItem = (LinearLayout) convertView
					.findViewById(R.id.ln_item);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);

			convertView.setTag(holder);
		} else {
			// --- リスト更新時の呼び出し時はすでにViewHolderは初期化済 ---
			holder = (ViewHolder) convertView.getTag();
		}

		// 値の設定
		TitleNav titlenav = this.getItem(position);
		// A null item hides lnItem with INVISIBLE rather than GONE, so the cell keeps its size and
		// its place in the grid. The other branch sets VISIBLE again, because a recycled cell may
		// have been hidden by an earlier bind.
		if (titlenav != null) {
			holder.tvName.setText(titlenav.getName());
			// The top line is not in the ViewHolder, so it is found with findViewById on every
			// bind.
			convertView.findViewById(R.id.v_topline).setBackgroundColor(colorTone);
			holder.lnItem.setVisibility(View.VISIBLE);
			// A null or empty icon name hides the icon view. Otherwise the name is resolved
			// through Constant.getLocalFilePath and loaded asynchronously with the shared options,
			// which show ic_item_noimage on an empty URI or failure.
			if (titlenav.getIcon() != null
					&& !titlenav.getIcon().equals("")) {
				ImageLoader.getInstance().displayImage(
						Constant.getLocalFilePath(context, titlenav.getIcon()),
						holder.ivIcon, options);
				holder.ivIcon.setVisibility(View.VISIBLE);
			} else {
				holder.ivIcon.setVisibility(View.GONE);
			}
		} else {
			// 空きセルは枠だけ残して非表示にする
			holder.lnItem.setVisibility(View.INVISIBLE);
		}
		// 作成したViewを返す
		return convertView;
	}

	/**
	 * 各行のViewを保持するためのViewHolder
	 */
	public static class ViewHolder {
		public TextView tvName;
		public LinearLayout lnItem;
		public ImageView ivIcon;
	}
}
