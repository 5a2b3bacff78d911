/*
 * Collects gender, area and birth year and month, sends them, then refreshes campaign, news and
 * (if coupons are set up) coupon data before closing. Submit checks that all four fields are
 * chosen, sends the update, saves the choices as spinner positions, clears first-run and marks the
 * coupon setting done. Skip runs the update without field values and marks it not done. It can
 * also just finish if the caller's extra says so. loadNotification queues the fetch tasks that the
 * base class chains and follows with downloads, and checkDownloadCompleted saves the sync times
 * and finishes.
 */
package biz.ralnorex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import biz.ralnorex.R;
import biz.ralnorex.model.Notification;
import biz.ralnorex.provider.task.GetCampaignAsyncTask;
import biz.ralnorex.provider.task.GetNotificationAsyncTask;
import biz.ralnorex.provider.task.UpdateUserInfoAsyncTask;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class FirstInfoActivity extends BaseLoadingActivity {
	public static final String FLAG_NEED_UPDATE_WHEN_SKIP = "updateWhenSkip";

	private Button btSubmit;
	private TextView tvSkip;

	/**
	 * Filled in by the fetch tasks and read in checkDownloadCompleted as the next sync times.
	 */
	private StringBuilder nextClientTimeCampaign = new StringBuilder();
	private StringBuilder nextClientTimeNews = new StringBuilder();
	private StringBuilder nextClientTimeCoupon = new StringBuilder();
	/**
	 * Stays true unless the caller passes false, in which case skip just closes this screen.
	 */
	private boolean needUpdateDataWhenSkip = true;
	/**
	 * Reread from the preferences in onCreate; decides the badge and recheck flags on the news and
	 * coupon tasks.
	 */
	private boolean isFirstRun = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_firstinfo);

		isFirstRun = prefs.getBoolean(Constant.PROPERTY_IS_FIRST_RUN, true);
		Intent intent = getIntent();
		if (intent != null) {
			needUpdateDataWhenSkip = intent.getBooleanExtra(
					FLAG_NEED_UPDATE_WHEN_SKIP, true);
		}
		TextView tvTitleBar = (TextView) findViewById(R.id.tv_titlebar);
		LinearLayout lnTitleBar = (LinearLayout) findViewById(R.id.ln_titlebar);
		ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
		btSubmit = (Button) findViewById(R.id.bt_submit);
		tvSkip = (TextView) findViewById(R.id.tv_skip);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		final Spinner spYear = (Spinner) findViewById(R.id.sp_year);
		final Spinner spMonth = (Spinner) findViewById(R.id.sp_month);
		final Spinner spArea = (Spinner) findViewById(R.id.sp_area);
		final RadioButton rbMale = (RadioButton) findViewById(R.id.rb_male);
		final RadioButton rbFemale = (RadioButton) findViewById(R.id.rb_female);

		tvTitleBar.setText(getString(R.string.title_first_info));
		lnTitleBar.setVisibility(View.VISIBLE);
		lnTitleBar.setBackgroundColor(getResources().getColor(
				R.color.title_first_info));
		ivClose.setVisibility(View.VISIBLE);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip();
			}
		});

		List<String> listYear = new ArrayList<String>();
		// Date.getYear counts from 1900, so the list runs from 1920 to the current year.
		for (int i = 1920; i <= new Date().getYear() + 1900; i++) {
			listYear.add(i + "");
		}
		// Inserts the blank entry at index 70, between "1989" (index 69) and "1990" (now 71). The
		// blank is preselected, and a saved year position of 71 means 1990.
		listYear.add(70, "");
		spYear.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, listYear));
		spYear.setSelection(70);

		List<String> listMonth = new ArrayList<String>();
		// Blank first, so each month's position equals its number.
		listMonth.add("");
		for (int i = 1; i <= 12; i++) {
			listMonth.add(i + "");
		}
		spMonth.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, listMonth));
		spMonth.setSelection(0);

		List<String> listArea = new ArrayList<String>(Arrays.asList(getResources()
				.getStringArray(R.array.areas)));
		spArea.setAdapter(new ArrayAdapter<String>(this,
				R.layout.simple_spinner_item, listArea));
		spArea.setSelection(0);

		btSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank year or blank month maps to 0, which the check below reports as missing.
				int year = spYear.getSelectedItem().toString().equals("") ? 0
						: Integer.parseInt(spYear.getSelectedItem().toString());
				int month = spMonth.getSelectedItemPosition() == 0 ? 0
						: Integer.parseInt(spMonth.getSelectedItem().toString());
				int gender = rbMale.isChecked() ? 1 :
						rbFemale.isChecked() ? 2 : 0;
				// Position 0 of the area list counts as not chosen; the value sent is position +
				// 1.
				int city = spArea.getSelectedItemPosition();
				boolean isNoError = true;
				// One line per missing field, trimmed at the end so the toast has no trailing
				// newline.
				StringBuilder sbError = new StringBuilder();

				if (gender == 0) {
					isNoError = false;
					sbError.append("性別が選択されていません" + "\n");
				}
				if (city == 0) {
					isNoError = false;
					sbError.append("居住エリアが選択されていません" + "\n");
				}
				if (year == 0 || month == 0) {
					isNoError = false;
					sbError.append("生年月が選択されていません" + "\n");
				}

				if (!isNoError) {
					Toast.makeText(FirstInfoActivity.this,
							sbError.toString().trim(), Toast.LENGTH_LONG)
							.show();
				} else {
					new UpdateUserInfoAsyncTask(FirstInfoActivity.this,
							rbMale.isChecked() ? 1 : 2,
							spArea.getSelectedItemPosition() + 1,
							Integer.parseInt(spYear.getSelectedItem().toString()),
							Integer.parseInt(spMonth.getSelectedItem().toString())) {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							progressBar.setVisibility(View.VISIBLE);
							// Hiding both actions keeps a second tap from starting another update
							// while this one runs.
							btSubmit.setVisibility(View.GONE);
							tvSkip.setVisibility(View.GONE);
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);

							SharedPreferences.Editor editor = prefs.edit();
							// Only the profile values depend on success; first-run and the coupon
							// flag are set, and the data reload runs, either way.
							if (result) {
								editor.putInt(Constant.PROPERTY_GENDER,
										rbMale.isChecked() ? 1 : rbFemale
												.isChecked() ? 2 : 0);
								editor.putInt(Constant.PROPERTY_AREA,
										spArea.getSelectedItemPosition());
								editor.putInt(Constant.PROPERTY_YEAR,
										spYear.getSelectedItemPosition());
								editor.putInt(Constant.PROPERTY_MONTH,
										spMonth.getSelectedItemPosition());
							}
							editor.putBoolean(Constant.PROPERTY_IS_FIRST_RUN, false);
							editor.commit();
							ApplicationState.setUserSettingCouponState(
									FirstInfoActivity.this, true);

							loadNotification();
						}
					}.execute();
				}
			}
		});

		tvSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skip();
			}
		});
	}

	private void skip() {
		if (needUpdateDataWhenSkip) {
			new UpdateUserInfoAsyncTask(this) {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressBar.setVisibility(View.VISIBLE);
					btSubmit.setVisibility(View.GONE);
					tvSkip.setVisibility(View.GONE);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(Constant.PROPERTY_IS_FIRST_RUN, false);
					editor.commit();
					ApplicationState.setUserSettingCouponState(
							FirstInfoActivity.this, false);

					loadNotification();
				}
			}.execute();
		} else {
			finish();
		}
	};

	private void loadNotification() {
		// A sync time that was never saved is sent as "0".
		asyncTasks.add(new GetCampaignAsyncTask(this, prefs.getString(
				Constant.PROPERTY_CLIENTTIMECAMPAIGN, "0"),
				nextClientTimeCampaign, downloadInfos, this));

		GetNotificationAsyncTask newsAsyncTask = new GetNotificationAsyncTask(
				this, prefs.getString(Constant.PROPERTY_CLIENTTIMENEWS,
						"0"), nextClientTimeNews,
				downloadInfos, this, Notification.NEWS, false);
		GetNotificationAsyncTask couponAsyncTask = new GetNotificationAsyncTask(
				this, prefs.getString(Constant.PROPERTY_CLIENTTIMECOUPON,
						"0"),
				nextClientTimeCoupon, downloadInfos, this,
				Notification.COUPON, false);

		// On first run neither task updates badge numbers; on later runs news gets the recheck
		// flag.
		if (!isFirstRun) {
			newsAsyncTask.setRecheckNewsNotification(true);
		} else {
			newsAsyncTask.setUpdateBadgeNumber(false);
			couponAsyncTask.setUpdateBadgeNumber(false);
		}

		asyncTasks.add(newsAsyncTask);
		// The coupon task is queued only when the coupon setting is done, which is also when
		// checkDownloadCompleted saves its time.
		if (ApplicationState.isUserSettingCouponYet(this)) {
			asyncTasks.add(couponAsyncTask);
		}

		// The campaign and news tasks are always queued, so the size is 2 or 3. That gives 100 per
		// task, or 66, leaving 2 of the 200 unfilled.
		this.unitWsProgress = MAX_WS_PROGRESS / asyncTasks.size();
		// Only the first task is started here; onCompleted chains the rest.
		asyncTasks.get(0).execute();
	}

	@Override
	public void checkDownloadCompleted() {
		// Sync times are saved only after every download finishes and none failed, so an
		// interrupted or failed run fetches the data again. The coupon time is saved only if the
		// coupon task ran.
		if (getRemainDownloadFileCount() == 0) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(Constant.PROPERTY_CLIENTTIMECAMPAIGN,
					nextClientTimeCampaign.toString());
			editor.putString(Constant.PROPERTY_CLIENTTIMENEWS,
					nextClientTimeNews.toString());
			if (ApplicationState.isUserSettingCouponYet(this)) {
				editor.putString(Constant.PROPERTY_CLIENTTIMECOUPON,
						nextClientTimeCoupon.toString());
			}
			if (!isDownloadFailed) {
				editor.commit();
			}

			// Finishes even after a failed download, and straight away when finishCallWs queued
			// nothing.
			finish();
		}
	}
}
