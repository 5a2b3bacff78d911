/*
 * Builds a list row for each feature, holding only the feature's name, and reuses recycled rows
 * through a ViewHolder kept in the view's tag.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.model.BusFeature;

import java.util.List;

/**
 * One row per feature of a bus, showing its name.
 */
public class BusFeatureAdapter extends ArrayAdapter<BusFeature> {
	/**
	 * Kept only to get the layout inflater in getView.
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
	public BusFeatureAdapter(Context context, int resource,
			int textViewResourceId, List<BusFeature> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already holds its ViewHolder, so only the text changes below.
		if (convertView == null) {
			// --- アイテム初期化 ---
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent, the layout parameters of the row's root are not applied.
			convertView = inflater.inflate(R.layout.item_bus_feature, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			// --- リスト更新時の呼び出し時はすでにViewHolderは初期化済 ---
			holder = (ViewHolder) convertView.getTag();
		}

		// 値の設定
		holder.tvTitle.setText(this.getItem(position).getName());

		// 作成したViewを返す
		return convertView;
	}

	/**
	 * 各行のViewを保持するためのViewHolder
	 */
	public static class ViewHolder {
		public TextView tvTitle;
	}
}
