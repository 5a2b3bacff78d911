/*
 * Shows the external services of one service type in two views fed from the local database and
 * tinted with a colour chosen by the type. A header grid of titles jumps to each service's row,
 * and the list below holds the services themselves. newInstance stores the type in the arguments
 * and onCreate restores it, so the query and the colour survive recreation. loadDataToUI refills
 * the shared lists in place, notifies both adapters and saves the client time the download task
 * leaves in its builder. A tap on the list adapter's top comes back through onTopClicked and
 * scrolls to the header.
 */
package biz.ralnorex.frag;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import biz.ralnorex.R;
import biz.ralnorex.adapter.ExtServiceCommonAdapter;
import biz.ralnorex.adapter.TitleNavGridAdapter;
import biz.ralnorex.dto.TitleNav;
import biz.ralnorex.frag.base.BasePullRefreshFragment;
import biz.ralnorex.model.ExtServiceCommon;
import biz.ralnorex.provider.task.GetExtServiceCommonAsyncTask;
import biz.ralnorex.util.Constant;
import biz.ralnorex.util.Scale;
import biz.ralnorex.view.ViewUtil;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class ExtServiceCommonFragment extends BasePullRefreshFragment implements ExtServiceCommonAdapter.OnTopClickedListener {

    private ListView lvService;
    private int serviceType;


    public static ExtServiceCommonFragment newInstance(int serviceType) {
        ExtServiceCommonFragment fragment = new ExtServiceCommonFragment();
        // serviceType is set here and kept in the arguments for onCreate. It picks the colour and
        // filters the database query.
        fragment.serviceType = serviceType;
        Bundle args = new Bundle();
        args.putInt("serviceType", serviceType);
        fragment.setArguments(args);
        return fragment;
    }

    public ExtServiceCommonFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceType = getArguments().getInt("serviceType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_extservice_common, container, false);

        initTitleBar(view);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        //NOTE: service typeから色取得
        int colorRes = serviceType == Constant.SERVICE_RENT ? R.color.menu_rent : R.color.menu_lounge;
        colorRes = serviceType == Constant.SERVICE_HOUSE ? R.color.menu_house : colorRes;
        colorRes = getResources().getColor(colorRes);
        lvService = (ListView) view.findViewById(R.id.lv_extservice_common);
        View headerView = inflater.inflate(R.layout.common_service_list_header, null, false);
        // Added before setAdapter, which older ListView versions require; it moves every service
        // row down by one position.
        lvService.addHeaderView(headerView);

        //NOTE: タイトルナビGrid Adapter設定
        GridView gvTitle = (GridView) headerView.findViewById(R.id.gv_title_nav);

        titleNavGridAdapter = new TitleNavGridAdapter(
                getActivity(),
                R.layout.item_extservice_title_nav,
                R.id.tv_title,
                titleNavs,
                colorRes);

        gvTitle.setAdapter(titleNavGridAdapter);
        gvTitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TitleNav titleNav = titleNavs.get(position);
                // The padding entry that loadDataToUI adds is null and is ignored here.
                if (titleNav != null) {
                    // +1 skips the list header view
                    ViewUtil.scrollToPositionFromTop(lvService, titleNav.getListPosition() + 1);
                }
            }
        });

        //NOTE: サービス一覧ListView設定
        int imgWidth = Scale.getDeviceScreenSize(context).widthPixels;
        imgWidth -= Scale.cvDPtoPX(context, 30);
        extServiceCommonAdapter = new ExtServiceCommonAdapter(context, R.layout.item_extservice_common, R.id.tv_title, extServiceCommons, colorRes , imgWidth);
        extServiceCommonAdapter.setOnTopClickedListener(this);
        lvService.setAdapter(extServiceCommonAdapter);

        loadDataToUI();

        return  view;
    }

    /**
     * Not reset before each call; loadDataToUI replaces it after saving a non-empty value.
     */
    private StringBuilder nextClientTimeExtCommon = new StringBuilder();
    @Override
    public void startCallWs() {
        asyncTasks.add(new GetExtServiceCommonAsyncTask(
                context,
                prefs.getString(Constant.PROPERTY_CLIENTTIMEEXTCOMMON, "0"),
                nextClientTimeExtCommon,
                downloadInfos,
                this
        ));

        // Starts the first queued task, which is the one just added only when the list was empty.
        asyncTasks.get(0).execute();
    }

    private List<ExtServiceCommon> extServiceCommons = new ArrayList<>();
    private ExtServiceCommonAdapter extServiceCommonAdapter;

    @Override
    protected void loadDataToUI() {
        super.loadDataToUI();


        // Only services of this fragment's type, ordered by orderIndex and then dbId.
        List<ExtServiceCommon> lstTmp = new Select().from(ExtServiceCommon.class).where("serviceType = ?", serviceType).orderBy("orderIndex asc, dbId asc").execute();
        extServiceCommons.clear();
        extServiceCommons.addAll(lstTmp);

        // Each nav records its index, which matches the service's position in extServiceCommons
        // because both come from lstTmp; the grid's click handler adds one for the header.
        int loopPos = 0;
        titleNavs.clear();
        for (ExtServiceCommon data : lstTmp) {
            TitleNav nav = new TitleNav(data.getName(), data.getIcon(), loopPos);
            titleNavs.add(nav);
            loopPos++;
        }

        //MEMO: ダミーデータを挿入
        if((titleNavs.size() % 2) == 1) {

            titleNavs.add(null);
        }

        titleNavGridAdapter.notifyDataSetChanged();

        extServiceCommonAdapter.notifyDataSetChanged();

        // Only a non-empty value is written, and the builder is then replaced so it is not written
        // again.
        if (!nextClientTimeExtCommon.toString().isEmpty()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Constant.PROPERTY_CLIENTTIMEEXTCOMMON, nextClientTimeExtCommon.toString());
            editor.commit();
            nextClientTimeExtCommon = new StringBuilder();
        }
    }

    private List<TitleNav> titleNavs = new ArrayList<>();
    private TitleNavGridAdapter titleNavGridAdapter;
    @Override
    public void onTopClicked() {
        // Position 0 is the header view that holds the title grid.
        ViewUtil.scrollToPositionFromTop(lvService, 0);
    }
}
