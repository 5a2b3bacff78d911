/*
 * Builds a timetable row for each schedule, reusing recycled rows through a ViewHolder kept in the
 * view's tag. The title joins the from and to locations with an arrow: direction type 1 gives a
 * one-way arrow, so a line from A to B reads "A⇒B", and any other value gives "A⇔B". The time is
 * shown as the schedule holds it.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.model.BusSchedule;

import java.util.List;

/**
 * Timetable rows: the line from one location to the other, and its schedule time.
 */
public class BusScheduleAdapter extends ArrayAdapter<BusSchedule> {
	private Context context;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param objects
	 */
	public BusScheduleAdapter(Context context, int resource,
			int textViewResourceId, List<BusSchedule> objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// --- アイテム初期化 ---
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null parent, the layout parameters of the row's root are not applied.
			convertView = inflater.inflate(R.layout.item_bus_schedule, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			// --- リスト更新時の呼び出し時はすでにViewHolderは初期化済 ---
			holder = (ViewHolder) convertView.getTag();
		}

		// 値の設定
		BusSchedule busSchedule = this.getItem(position);
		// 方向種別によって矢印を変更する (the same line name as HomeActivity.onBusScheduleSelected)
		holder.tvTitle.setText(busSchedule.getFromLocation()
				+ (busSchedule.getDirectionType() == 1 ? "⇒" : "⇔")
				+ busSchedule.getToLocation());
		// The schedule time is shown as stored, without formatting.
		holder.tvTime.setText(busSchedule.getScheduleTime());

		// 作成したViewを返す
		return convertView;
	}

	/**
	 * 各行のViewを保持するためのViewHolder
	 */
	public static class ViewHolder {
		public TextView tvTitle;
		public TextView tvTime;
	}
}
