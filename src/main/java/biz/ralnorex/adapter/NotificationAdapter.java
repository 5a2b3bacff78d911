/*
 * Binds Notification entries to list rows inflated from item_notification. Each row has a date
 * line, a title whose size and weight follow the read state, a thumbnail loaded through Universal
 * Image Loader, and up to four category labels plus a marker for ones that do not fit. The
 * constructor fixes the image options and the width available for categories, and getView uses
 * both on every row. Child views are cached in a ViewHolder stored as the view's tag. Because rows
 * are recycled, category labels and title style are rewritten on every call.
 */
package biz.ralnorex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.ralnorex.R;
import biz.ralnorex.model.Notification;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.DateTimeHelper;
import biz.ralnorex.util.Scale;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * NotificationAdapter
 */
public class NotificationAdapter extends ArrayAdapter<Notification> {
	private Context context;
	// imageLoader option
	private DisplayImageOptions options;
	/**
	 * Pixels left for the category labels. It is the screen width minus what Scale.cvDPtoPX gives
	 * for 100, minus border_margin_smaller. For example, 1080 - 300 - 24 = 756 on a screen where
	 * 100 converts to 300.
	 */
	private int categoryParentWidth;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param resource
	 * @param textViewResourceId
	 * @param objects
	 */
	public NotificationAdapter(Context context, int resource,
			int textViewResourceId, List<Notification> objects) {
		super(context, resource, textViewResourceId, objects);
		// Shared load options: ic_item_noimage stands in for an empty URI or a failed load. Images
		// are cached in memory and on disk, and bitmaps are decoded as RGB_565.
		this.context = context;
		// イメージロードをセット
		this.options = new DisplayImageOptions.Builder()
				// Uri empty and 404 imageのときは default bundle resourceを表示
				.showImageForEmptyUri(R.drawable.ic_item_noimage)
				.showImageOnFail(R.drawable.ic_item_noimage).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// カテゴリ表示部分の幅を取得
		categoryParentWidth = (int) (Scale.getDeviceScreenSize(context).widthPixels
				- Scale.cvDPtoPX(context, 100) - context.getResources()
				.getDimension(R.dimen.border_margin_smaller));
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
					.inflate(R.layout.item_notification, null);
			holder.tvDateBottom = (TextView) convertView
					.findViewById(R.id.tv_date_bottom);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDateTop = (TextView) convertView
					.findViewById(R.id.tv_date_top);
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);

			holder.tvCategory1 = (TextView) convertView
					.findViewById(R.id.tv_category1);
			holder.tvCategory2 = (TextView) convertView
					.findViewById(R.id.tv_category2);
			holder.tvCategory4 = (TextView) convertView
					.findViewById(R.id.tv_category4);
			holder.tvCategory5 = (TextView) convertView
					.findViewById(R.id.tv_category5);
			holder.tvCategoryMore = (TextView) convertView
					.findViewById(R.id.tv_category_more);

			convertView.setTag(holder);
		} else {
			// --- リスト更新時の呼び出し時はすでにViewHolderは初期化済 ---
			holder = (ViewHolder) convertView.getTag();
		}

		// 値の設定
		Notification notification = this.getItem(position);
		// 通知の種類で日付の表示位置を変える
		TextView tvDate ;
		if (notification.getType() == Notification.COUPON) {
			tvDate = holder.tvDateBottom;
		} else {
			tvDate = holder.tvDateTop;
		}

		// 時間のパラメータを合わせて文字列を作成
		String dateString = null;

		// NEWS shows its start time; other types show an expiry. A deliveryTimeTo of 0 or less is
		// treated as no expiry. Both times are passed to new Date as milliseconds since the epoch.
		if (notification.getType() == Notification.NEWS) {
			dateString = DateTimeHelper
					.dateTimeToDateStringYYYYMMDD(new Date(notification
							.getDeliveryTimeFrom()));
		} else if (notification.getDeliveryTimeTo() > 0) {
			// This empty string is never shown, because install-app coupons have their date view
			// hidden just below.
			if (notification.getCouponType() == Notification.INSTALL_APP_COUPON) {
				dateString = "";
			} else {
				dateString = "有効期限 : "
						+ DateTimeHelper
								.dateTimeToDateStringYYYYMMDDHHMM(new Date(
										notification.getDeliveryTimeTo()))
						+ "まで";
			}
		} else {
			dateString = "有効期限 : 無期限";
		}

		// This check is separate from the type branches above. An install-app coupon therefore
		// hides the date even when its text would be the open-ended expiry.
		if (notification.getCouponType() == Notification.INSTALL_APP_COUPON) {
			tvDate.setVisibility(View.GONE);
		} else {
			// 日時をセットして表示
			tvDate.setText(dateString);
			tvDate.setVisibility(View.VISIBLE);
		}

		holder.tvTitle.setText(notification.getTitle());
		/* 未読既読状態による文字サイズと太さの設定 */
		holder.updateReadState(notification.isViewed());

		ImageLoader.getInstance().displayImage(
				Constant.getLocalFilePath(context, notification.getLogoThumb()),
				holder.ivPic, options);

		// カテゴリの先頭から対象のカテゴリを表示する
		String categories = notification.getCategories();

		// All four and the more marker are reset first, since a recycled row may hold another
		// notification's categories.
		holder.tvCategoryMore.setVisibility(View.GONE);
		holder.tvCategory1.setVisibility(View.GONE);
		holder.tvCategory2.setVisibility(View.GONE);
		holder.tvCategory4.setVisibility(View.GONE);
		holder.tvCategory5.setVisibility(View.GONE);

		if (categories != null) {
			int displayedCategories = 0;
			int allCategories = 0;
			// categoryLimit is how many labels fit on one line. It is categoryParentWidth divided,
			// in integer division, by tvCategory1's layout width plus the gap Scale.cvDPtoPX gives
			// for 2. With 756 px and 240 + 6 px per label, the limit is 3.
			ViewGroup.LayoutParams lp = holder.tvCategory1
					.getLayoutParams();
			// 1行に表示できるカテゴリの数
			int categoryLimit = categoryParentWidth
					/ (lp.width + Scale.cvDPtoPX(context, 2));
			// "0" selects all four categories; otherwise each test is a substring match of the
			// constant's decimal text. allCategories counts every match, and a label is shown only
			// while that count is below categoryLimit. Labels therefore fill in the order
			// SERVICE_BUS, SERVICE_LOUNGE, SERVICE_RENT, SERVICE_HOUSE.
			if (categories.equals("0")
					|| categories.contains(String.valueOf(Constant.SERVICE_BUS))) {
				if (categoryLimit > 0) {
					holder.tvCategory1.setVisibility(View.VISIBLE);
					displayedCategories++;
				}
				allCategories++;
			}
			if (categories.equals("0")
					|| categories.contains(String.valueOf(Constant.SERVICE_LOUNGE))) {
				if (allCategories < categoryLimit) {
					holder.tvCategory2.setVisibility(View.VISIBLE);
					displayedCategories++;
				}
				allCategories++;
			}
			if (categories.equals("0")
					|| categories.contains(String.valueOf(Constant.SERVICE_RENT))) {
				if (allCategories < categoryLimit) {
					holder.tvCategory4.setVisibility(View.VISIBLE);
					displayedCategories++;
				}
				allCategories++;
			}
			if (categories.equals("0")
					|| categories.contains(String.valueOf(Constant.SERVICE_HOUSE))) {
				if (allCategories < categoryLimit) {
					holder.tvCategory5.setVisibility(View.VISIBLE);
					displayedCategories++;
				}
				allCategories++;
			}
			// Trace with "0" and a limit of 3: three labels are shown and the fourth is skipped.
			// That leaves displayed 3 < all 4, so the more marker appears.
			if (displayedCategories < allCategories) {
				holder.tvCategoryMore.setVisibility(View.VISIBLE);
			} else {
				holder.tvCategoryMore.setVisibility(View.GONE);
			}
		}

		// 作成したViewを返す
		return convertView;
	}

	/**
	 * 各行のViewを保持するためのViewHolder
	 */
	public static class ViewHolder {
		public TextView tvDateBottom;
		public TextView tvTitle;
		public TextView tvDateTop;
		public ImageView ivPic;
		public TextView tvCategory1;
		public TextView tvCategory2;
		public TextView tvCategory4;
		public TextView tvCategory5;
		public TextView tvCategoryMore;

		/**
		 * Both branches set size and typeface, so a recycled row never keeps another item's style.
		 */
		public void updateReadState(boolean isViewed) {
			// 未読なら大きく太字、既読なら通常の文字で表示する
			if (!isViewed) {
				this.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				this.tvTitle.setTypeface(null, Typeface.BOLD);
			} else {
				this.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				this.tvTitle.setTypeface(null, Typeface.NORMAL);
			}
		}
	}
}
