/*
 * Binds Manga entries to list rows inflated from item_manga, and the title is the only value that
 * changes per item. getView recycles rows through a ViewHolder kept as the view's tag. It applies
 * the same background and menu_manga colouring to every row whatever its position.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.model.Manga;

import java.util.List;

/**
 * MangaAdapter
 */
public class MangaAdapter extends ArrayAdapter<Manga> {
	/**
	 * Kept to reach the inflater service and colour resources inside getView.
	 */
	private Context context;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param objects
	 */
	public MangaAdapter(Context context, int resource, int textViewResourceId,
			List<Manga> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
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
					.inflate(R.layout.item_manga, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.lnItem = (LinearLayout) convertView
					.findViewById(R.id.ln_item);
			// The holder travels with the view as its tag, so the else branch can rely on getTag()
			// for any view this adapter inflated.
			convertView.setTag(holder);
		} else {
			// --- リスト更新時の呼び出し時はすでにViewHolderは初期化済 ---
			holder = (ViewHolder) convertView.getTag();
		}
		// 行の背景を設定
		holder.lnItem.setBackgroundResource(R.drawable.list_item_rectangle_manga);

		// 値の設定
		Manga manga = this.getItem(position);
		// The divider v_line and the arrow iv_arrow are not cached in the ViewHolder. They are
		// therefore looked up with findViewById on every call and tinted with menu_manga each
		// time.
		holder.tvTitle.setText(manga.getName());
		// 区切り線と矢印の色を設定
		convertView.findViewById(R.id.v_line).setBackgroundColor(
				context.getResources().getColor(R.color.menu_manga));
		((ImageView) convertView.findViewById(R.id.iv_arrow))
				.setColorFilter(context.getResources().getColor(
						R.color.menu_manga));

		// 作成したViewを返す
		return convertView;
	}

	/**
	 * 各行のViewを保持するためのViewHolder
	 */
	public static class ViewHolder {
		public TextView tvTitle;
		public LinearLayout lnItem;
	}
}
