/*
 * Binds HomeItem entries to grid cells inflated from item_home. Each cell shows a name, a tinted
 * icon and an unread-count badge. The constructor works out one badge margin from the given
 * radius, and getView reuses that margin for every cell. A ViewHolder stored as the view's tag
 * carries the looked-up child views across recycling, so findViewById runs only once per inflated
 * cell.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.dto.HomeItem;
import biz.ralnorex.util.Scale;

import java.util.List;

/**
 * HomeAdapter
 */
public class HomeGridAdapter extends ArrayAdapter<HomeItem> {
	private Context context;
	/**
	 * Top and right margin in pixels for the badge, fixed at construction. The term r - r/sqrt(2)
	 * is how far the 45-degree point of a circle of radius r lies inside the top and right edges
	 * of its bounding square. Half the notification_circle dimension is then taken off and the
	 * pixel amount Scale.cvDPtoPX gives for 2 is added. For example, radius 100, circle 20 and 2
	 * worth 4 px give 100 - 70.71 - 10 + 4 = 23.29, which the int cast truncates to 23.
	 */
	private int marginNotification;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param objects
	 * @param radius
	 */
	public HomeGridAdapter(Context context, int resource,
			int textViewResourceId, List<HomeItem> objects, double radius) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		// 半径 - 半径/sqrt(2) - (未読数の円の直径/2) + 2dp(余白)
		this.marginNotification = (int) (radius
				- radius
				/ Math.sqrt(2.0)
				- context.getResources().getDimension(
						R.dimen.notification_circle) / 2 + Scale.cvDPtoPX(
						context, 2));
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
					.inflate(R.layout.item_home, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvNotification = (TextView) convertView
					.findViewById(R.id.tv_notification);

			convertView.setTag(holder);
		} else {
			// --- リスト更新時の呼び出し時はすでにViewHolderは初期化済 ---
			holder = (ViewHolder) convertView.getTag();
		}

		// 値の設定
		HomeItem homeItem = this.getItem(position);
		holder.tvName.setText(homeItem.getName());
		holder.ivPic.setImageResource(homeItem.getIconId());
		holder.ivPic
				.setColorFilter(context.getResources().getColor(
						homeItem.getColorId()));
		// A count of zero or less hides the badge. Both branches set visibility, so a recycled
		// cell never keeps a previous item's badge. The margins are reapplied on each bind.
		if (homeItem.getUnread() > 0) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.tvNotification
					.getLayoutParams();
			lp.setMargins(0, marginNotification, marginNotification, 0);
			holder.tvNotification.setLayoutParams(lp);

			holder.tvNotification.setText("" + homeItem.getUnread());
			holder.tvNotification.setVisibility(View.VISIBLE);
		} else {
			holder.tvNotification.setVisibility(View.GONE);
		}

		// 作成したViewを返す
		return convertView;
	}

	/**
	 * 各行のViewを保持するためのViewHolder
	 */
	public static class ViewHolder {
		public TextView tvName;
		public ImageView ivPic;
		public TextView tvNotification;
	}
}
