package biz.ralnorex.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import biz.ralnorex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Bus places grouped by area: a section header row per area followed by the area's place rows.
 * Rows keep the order they were added in, so BusPlaceFragment can map a tapped position back to
 * a place by replaying the same additions.
 */
public class BusPlaceAdapter extends BaseAdapter {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	private Context context;
	private List<String> data = new ArrayList<String>();
	/** Positions in data that are section headers. */
	private TreeSet<Integer> sectionHeaders = new TreeSet<Integer>();

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public BusPlaceAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Adds a place row. The text is the place's HTML name.
	 */
	public void addItem(String item) {
		data.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Adds a section header row (the area name).
	 */
	public void addSectionHeaderItem(String item) {
		data.add(item);
		sectionHeaders.add(data.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeaders.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public String getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int rowType = getItemViewType(position);
		if (convertView == null) {
			// --- アイテム初期化 ---
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The list recycles views per view type, so a header view only ever comes back for a
			// header row.
			if (rowType == TYPE_SEPARATOR) {
				convertView = inflater.inflate(R.layout.item_bus_place_header,
						null);
			} else {
				convertView = inflater.inflate(R.layout.item_bus_place, null);
			}
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			// --- リスト更新時の呼び出し時はすでにViewHolderは初期化済 ---
			holder = (ViewHolder) convertView.getTag();
		}

		// 値の設定
		if (rowType == TYPE_SEPARATOR) {
			holder.tvTitle.setText(getItem(position));
		} else {
			holder.tvTitle.setText(Html.fromHtml(getItem(position)));
		}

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
