/*
 * Edits the user's profile (gender, birth year and month, home area, areas and services of
 * interest, services already used), sends it to a server, and then fetches fresh content.
 * onCreateView fills the form from the default SharedPreferences. The submit handler validates the
 * form, gathers the checkbox choices into three lists and calls the base class's
 * startDownloadContent. startCallWs sends the form and the lists through UpdateUserInfoAsyncTask
 * and, only on success, writes them back to preferences and queues the campaign, news and coupon
 * downloads. loadDataToUI then stores the client times held by those tasks' builders, dismisses
 * the progress dialog and closes the screen.
 */
package biz.ralnorex.frag;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import biz.ralnorex.R;
import biz.ralnorex.activity.BaseFragmentActivity;
import biz.ralnorex.frag.base.BaseDownloadManagementFragment;
import biz.ralnorex.model.Notification;
import biz.ralnorex.provider.task.GetCampaignAsyncTask;
import biz.ralnorex.provider.task.GetNotificationAsyncTask;
import biz.ralnorex.provider.task.UpdateUserInfoAsyncTask;
import biz.ralnorex.util.ApplicationState;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class UpdateUserInfoFragment extends BaseDownloadManagementFragment {

    private Button btSubmit;
    private RadioButton rbMale;
    private RadioButton rbFemale;
    private Spinner spYear;
    private Spinner spMonth;
    private Spinner spArea;
    private CheckBox cbInterestArea1;
    private CheckBox cbInterestArea2;
    private CheckBox cbInterestArea3;
    private CheckBox cbInterestArea4;
    private CheckBox cbInterestArea5;
    private CheckBox cbInterestArea6;
    private CheckBox cbInterestArea7;
    private CheckBox cbInterestArea8;
    private CheckBox cbInterestService1;
    private CheckBox cbInterestService2;
    private CheckBox cbInterestService3;
    private CheckBox cbInterestService5;
    private CheckBox cbUsingService1;
    private CheckBox cbUsingService2;
    private CheckBox cbUsingService3;
    private CheckBox cbUsingService5;
    /**
     * Default preferences, read in onCreateView and written in startCallWs and loadDataToUI;
     * spinner choices are stored as positions, not as the numbers shown.
     */
    private SharedPreferences prefs;

    public static UpdateUserInfoFragment newInstance() {
        return new UpdateUserInfoFragment();
    }

    public UpdateUserInfoFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_update_userinfo,
                container, false);
        initTitleBar(rootView);

        btSubmit = (Button) rootView.findViewById(R.id.bt_submit);
        rbMale = (RadioButton) rootView.findViewById(R.id.rb_male);
        rbFemale = (RadioButton) rootView.findViewById(R.id.rb_female);
        spYear = (Spinner) rootView.findViewById(R.id.sp_year);
        spMonth = (Spinner) rootView.findViewById(R.id.sp_month);
        spArea = (Spinner) rootView.findViewById(R.id.sp_area);
        cbInterestArea1 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_area1);
        cbInterestArea2 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_area2);
        cbInterestArea3 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_area3);
        cbInterestArea4 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_area4);
        cbInterestArea5 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_area5);
        cbInterestArea6 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_area6);
        cbInterestArea7 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_area7);
        cbInterestArea8 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_area8);
        cbInterestService1 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_service1);
        cbInterestService2 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_service2);
        cbInterestService3 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_service3);
        cbInterestService5 = (CheckBox) rootView
                .findViewById(R.id.cb_interested_service5);
        cbUsingService1 = (CheckBox) rootView
                .findViewById(R.id.cb_already_service1);
        cbUsingService2 = (CheckBox) rootView
                .findViewById(R.id.cb_already_service2);
        cbUsingService3 = (CheckBox) rootView
                .findViewById(R.id.cb_already_service3);
        cbUsingService5 = (CheckBox) rootView
                .findViewById(R.id.cb_already_service5);

        // Gender is coded 0 for unset, 1 for male and 2 for female; with 0, neither radio button
        // is checked.
        int gender = prefs.getInt(Constant.PROPERTY_GENDER, 0);
        if (gender == 1) {
            rbMale.setChecked(true);
        } else if (gender == 2) {
            rbFemale.setChecked(true);
        }
        List<String> listYear = new ArrayList<String>();
        // Date.getYear counts from 1900, so adding 1900 gives the calendar year; the list runs
        // from 1920 through the current year inclusive.
        for (int i = 1920; i <= new Date().getYear() + 1900; i++) {
            listYear.add("" + i);
        }
        // A blank entry is inserted at position 70, between 1989 and 1990, and is the default
        // selection below, so the picker opens near that range with nothing chosen. Every position
        // after it shifts by one: 1985 sits at 65, but 1995 sits at 76 (75 plus the blank).
        listYear.add(70, "");

        spYear.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item, listYear));
        // The saved value is a position, not a year; it stays valid in later years because new
        // years are only appended at the end of the list.
        spYear.setSelection(prefs.getInt(Constant.PROPERTY_YEAR, 70));

        List<String> listMonth = new ArrayList<String>();
        // Position 0 is blank, so positions 1 to 12 equal the month numbers.
        listMonth.add("");
        for (int i = 1; i <= 12; i++) {
            listMonth.add("" + i);
        }
        spMonth.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item, listMonth));
        spMonth.setSelection(prefs.getInt(Constant.PROPERTY_MONTH, 0));

        List<String> listArea = Arrays.asList(getResources().getStringArray(
                R.array.areas));
        spArea.setAdapter(new ArrayAdapter<String>(getActivity(),
                R.layout.simple_spinner_item, listArea));
        // Area is stored and sent as its position in R.array.areas; position 0 counts as no area
        // chosen in the submit check.
        spArea.setSelection(prefs.getInt(Constant.PROPERTY_AREA, 0));

        // Boxes are only ever checked here; those whose flag is false keep the state the layout
        // gives them.
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTAREA1, false)) {
            cbInterestArea1.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTAREA2, false)) {
            cbInterestArea2.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTAREA3, false)) {
            cbInterestArea3.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTAREA4, false)) {
            cbInterestArea4.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTAREA5, false)) {
            cbInterestArea5.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTAREA6, false)) {
            cbInterestArea6.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTAREA7, false)) {
            cbInterestArea7.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTAREA8, false)) {
            cbInterestArea8.setChecked(true);
        }
        // Only service checkboxes 1, 2, 3 and 5 exist on this form, both for interest and for
        // current use.
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTSERVICE1, false)) {
            cbInterestService1.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTSERVICE2, false)) {
            cbInterestService2.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTSERVICE3, false)) {
            cbInterestService3.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_INTERESTSERVICE5, false)) {
            cbInterestService5.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_USINGSERVICE1, false)) {
            cbUsingService1.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_USINGSERVICE2, false)) {
            cbUsingService2.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_USINGSERVICE3, false)) {
            cbUsingService3.setChecked(true);
        }
        if (prefs.getBoolean(Constant.PROPERTY_USINGSERVICE5, false)) {
            cbUsingService5.setChecked(true);
        }

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before validation, so without a connection nothing is
                // validated or gathered.
                if (!Utils.checkInternetConnection(getActivity())) {
                    Toast.makeText(getActivity(),
                            getString(R.string.msg_no_network),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // A blank year reads as 0; month uses position 0 for the same purpose, which
                // agrees because position 0 is the only blank month.
                int year = spYear.getSelectedItem().toString().equals("") ? 0
                        : Integer.parseInt(spYear.getSelectedItem().toString());
                int month = spMonth.getSelectedItemPosition() == 0 ? 0
                        : Integer.parseInt(spMonth.getSelectedItem().toString());
                int gender = rbMale.isChecked() ? 1 : (rbFemale.isChecked() ? 2
                        : 0);
                int area = spArea.getSelectedItemPosition();

                // All missing fields are reported together, one line each; for example, a missing
                // gender and area give two lines, and trim() drops the last trailing newline.
                boolean error = false;
                StringBuilder errorMsg = new StringBuilder();
                if (gender == 0) {
                    errorMsg.append("性別が選択されていません\n");
                    error = true;
                }
                if (area == 0) {
                    errorMsg.append("居住エリアが選択されていません\n");
                    error = true;
                }
                if (year == 0 || month == 0) {
                    errorMsg.append("生年月が選択されていません\n");
                    error = true;
                }
                if (error) {
                    Toast.makeText(getActivity(),
                            errorMsg.toString().trim(), Toast.LENGTH_LONG)
                            .show();
                    return;
                }

                // The lists are fields read later by startCallWs and onPostExecute, so they are
                // emptied on each submit to keep choices from an earlier submit out.
                interestArea.clear();
                interestService.clear();
                usingService.clear();

                // Interest areas are recorded as the numbers 1 to 8 by checkbox, while services
                // below are recorded as the Constant.SERVICE_* codes, which also become preference
                // key suffixes on save.
                if (cbInterestArea1.isChecked()) {
                    interestArea.add(1);
                }
                if (cbInterestArea2.isChecked()) {
                    interestArea.add(2);
                }
                if (cbInterestArea3.isChecked()) {
                    interestArea.add(3);
                }
                if (cbInterestArea4.isChecked()) {
                    interestArea.add(4);
                }
                if (cbInterestArea5.isChecked()) {
                    interestArea.add(5);
                }
                if (cbInterestArea6.isChecked()) {
                    interestArea.add(6);
                }
                if (cbInterestArea7.isChecked()) {
                    interestArea.add(7);
                }
                if (cbInterestArea8.isChecked()) {
                    interestArea.add(8);
                }

                if (cbInterestService1.isChecked()) {
                    interestService.add(Constant.SERVICE_LOUNGE);
                }
                if (cbInterestService2.isChecked()) {
                    interestService.add(Constant.SERVICE_RENT);
                }
                if (cbInterestService3.isChecked()) {
                    interestService.add(Constant.SERVICE_HOUSE);
                }
                if (cbInterestService5.isChecked()) {
                    interestService.add(Constant.SERVICE_BUS);
                }

                if (cbUsingService1.isChecked()) {
                    usingService.add(Constant.SERVICE_LOUNGE);
                }
                if (cbUsingService2.isChecked()) {
                    usingService.add(Constant.SERVICE_RENT);
                }
                if (cbUsingService3.isChecked()) {
                    usingService.add(Constant.SERVICE_HOUSE);
                }
                if (cbUsingService5.isChecked()) {
                    usingService.add(Constant.SERVICE_BUS);
                }
                // The gathered lists and the current widget values are what startCallWs later
                // sends.
                startDownloadContent();
            }
        });

        return rootView;
    }

    /**
     * Created in onPreExecute and dismissed either in the failure branch of onPostExecute or in
     * loadDataToUI.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled by the submit handler, sent by startCallWs and saved to preferences after a
     * successful update.
     */
    private List<Integer> usingService = new ArrayList<Integer>();
    private List<Integer> interestService = new ArrayList<Integer>();
    private List<Integer> interestArea = new ArrayList<Integer>();


    /**
     * Override methods
     */

    @Override
    public void startCallWs() {
        // Values are read again from the widgets rather than passed from the click handler; the
        // blank-string month test here matches the position-0 test used there.
        int year = spYear.getSelectedItem().toString().equals("") ? 0
                : Integer.parseInt(spYear.getSelectedItem().toString());
        int month = spMonth.getSelectedItem().toString().equals("") ? 0
                : Integer.parseInt(spMonth.getSelectedItem().toString());
        int gender = rbMale.isChecked() ? 1 : (rbFemale.isChecked() ? 2
                : 0);

        // Area goes out as its spinner position, and the lists go out as the last submit filled
        // them.
        new UpdateUserInfoAsyncTask(getActivity(), year, month,
                gender, spArea.getSelectedItemPosition(),
                usingService, interestService, interestArea) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(UpdateUserInfoFragment.this.getActivity());
                progressDialog.setMessage("登録情報を更新します...");
                progressDialog.show();
            }

            @Override
            protected void onPostExecute(Boolean isPositive) {
                super.onPostExecute(isPositive);
                SharedPreferences.Editor editor = UpdateUserInfoFragment.this.prefs.edit();
                // On failure nothing is saved and the form stays open with the user's entries.
                if (isPositive) {
                    Log.i("UpdateUserInfoFragment",
                            "Save info success");
                    // Positions are saved so that onCreateView can restore each spinner with
                    // setSelection directly.
                    editor.putInt(Constant.PROPERTY_GENDER,
                            rbMale.isChecked() ? 1 : (rbFemale.isChecked() ? 2 : 0));
                    editor.putInt(Constant.PROPERTY_AREA, spArea.getSelectedItemPosition());
                    editor.putInt(Constant.PROPERTY_YEAR, spYear.getSelectedItemPosition());
                    editor.putInt(Constant.PROPERTY_MONTH, spMonth.getSelectedItemPosition());

                    // Flags 1 to 8 are all cleared first so that boxes left unchecked this time
                    // are saved as false, then each chosen area is set true; area 3, for example,
                    // writes key PROPERTY_INTERESTAREA + 3.
                    for (int i = 1; i <= 8; i++) {
                        editor.putBoolean(Constant.PROPERTY_INTERESTAREA + i, false);
                    }
                    for (int i : interestArea) {
                        editor.putBoolean(Constant.PROPERTY_INTERESTAREA + i, true);
                    }

                    // The same clear-then-set pattern applies, keyed by the service code values,
                    // with suffixes 1 to 5 cleared first.
                    for (int i = 1; i <= 5; i++) {
                        editor.putBoolean(Constant.PROPERTY_INTERESTSERVICE + i, false);
                    }
                    for (int i : interestService) {
                        editor.putBoolean(Constant.PROPERTY_INTERESTSERVICE + i, true);
                    }

                    for (int i = 1; i <= 5; i++) {
                        editor.putBoolean(Constant.PROPERTY_USINGSERVICE + i, false);
                    }
                    for (int i : usingService) {
                        editor.putBoolean(Constant.PROPERTY_USINGSERVICE + i, true);
                    }
                } else {
                    // On this path the download tasks are not queued, so the dialog is closed
                    // here.
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "登録情報を更新できませんでした。",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Preferences are committed before the content tasks are queued, so the new
                // profile is stored whatever the downloads do.
                editor.commit();
                runGetContentTasks();
            }
        }.execute();
    }


    private void runGetContentTasks() {
        // Sends GetNotificationAsyncTask.BROADCAST_ACTION once for news and once for coupons, each
        // with count -1, to whatever receivers are registered for that action.
        Intent newsIntent = new Intent(
                GetNotificationAsyncTask.BROADCAST_ACTION);
        newsIntent.putExtra("type", Notification.NEWS);
        newsIntent.putExtra("count", -1);
        getActivity().sendBroadcast(newsIntent);


        Intent couponIntent = new Intent(
                GetNotificationAsyncTask.BROADCAST_ACTION);
        couponIntent.putExtra("type", Notification.COUPON);
        couponIntent.putExtra("count", -1);
        getActivity().sendBroadcast(couponIntent);

        // Add new task data
        addTask(new GetCampaignAsyncTask(getActivity(), "0", nextClientTimeCampaign, downloadInfos, this, true));
        // Each task gets "0", the shared downloadInfos, this fragment and its own StringBuilder;
        // startRunTask then runs the queue held by the base class.
        addTask(new GetNotificationAsyncTask(getActivity(), "0", nextClientTimeNews, downloadInfos, this, Notification.NEWS, false, true));
        addTask(new GetNotificationAsyncTask(getActivity(), "0", nextClientTimeCoupon, downloadInfos, this, Notification.COUPON, false, true));
        startRunTask();
    }

    /**
     * Shared by reference with the queued tasks and read back in loadDataToUI as the next client
     * times.
     */
    private StringBuilder nextClientTimeCampaign = new StringBuilder();
    private StringBuilder nextClientTimeNews = new StringBuilder();
    private StringBuilder nextClientTimeCoupon = new StringBuilder();


    @Override
    protected void loadDataToUI() {
        // This relies on progressDialog having been created in onPreExecute, so it may only run
        // after startCallWs, once the server has accepted the update.
        SharedPreferences.Editor editor = prefs.edit();
        // The three builders' contents are saved under separate campaign, news and coupon keys.
        editor.putString(Constant.PROPERTY_CLIENTTIMECAMPAIGN, nextClientTimeCampaign.toString());
        editor.putString(Constant.PROPERTY_CLIENTTIMENEWS, nextClientTimeNews.toString());
        editor.putString(Constant.PROPERTY_CLIENTTIMECOUPON, nextClientTimeCoupon.toString());
        editor.commit();
        progressDialog.dismiss();
        // Marks the coupon setting as done in application state; the toast then confirms the
        // update, and the hosting BaseFragmentActivity closes this screen.
        ApplicationState.setUserSettingCouponState(getActivity(), true);
        Toast.makeText(getActivity(), "クーポン受信設定を更新しました。",
                Toast.LENGTH_SHORT).show();
        ((BaseFragmentActivity) getActivity()).closeThisView();
    }
}
