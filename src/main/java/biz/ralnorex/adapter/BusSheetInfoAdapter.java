package biz.ralnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.model.BusSeatingDesc;

import java.util.List;

/**
 * Seating description rows of a bus: a title and its description. While the seating map is shown
 * above the list, each title sits over its description, as a key to the map; without the map,
 * title and description share one line.
 */
public class BusSheetInfoAdapter extends ArrayAdapter<BusSeatingDesc> {
	private Context context;
	private boolean seatingMapExists;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param objects
	 * @param seatingMapExists
	 */
	public BusSheetInfoAdapter(Context context, int resource,
			int textViewResourceId, List<BusSeatingDesc> objects,
			boolean seatingMapExists) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		this.seatingMapExists = seatingMapExists;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// --- アイテム初期化 ---
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_bus_sheet_info, null);
			holder.lnItem = (LinearLayout) convertView
					.findViewById(R.id.ln_item);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDescription = (TextView) convertView
					.findViewById(R.id.tv_description);
			holder.lnItem.setOrientation(seatingMapExists ? LinearLayout.VERTICAL
					: LinearLayout.HORIZONTAL);
			convertView.setTag(holder);
		} else {
			// --- リスト更新時の呼び出し時はすでにViewHolderは初期化済 ---
			holder = (ViewHolder) convertView.getTag();
		}

		// 値の設定
		BusSeatingDesc seatingDesc = this.getItem(position);
		holder.tvTitle.setText(seatingDesc.getTitle());
		holder.tvDescription.setText(seatingDesc.getDesc());

		// 作成したViewを返す
		return convertView;
	}

	/**
	 * 各行のViewを保持するためのViewHolder
	 */
	public static class ViewHolder {
		public LinearLayout lnItem;
		public TextView tvTitle;
		public TextView tvDescription;
	}
}
