/*
 * Pull-to-refresh entry point: onRefresh starts the content download only when a connection
 * exists, otherwise shows a toast and stops the spinner; loadDataToUI stops it once the downloads
 * finish. swipeLayout must be set by the subclass.
 */
package biz.ralnorex.frag.base;

import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import biz.ralnorex.R;
import biz.ralnorex.util.Utils;

public abstract class BasePullRefreshFragment extends BaseDownloadManagementFragment implements SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = getClass().getSimpleName();

    protected SwipeRefreshLayout swipeLayout;

    @Override
    public void onRefresh() {
        if (!Utils.checkInternetConnection(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.msg_no_network), Toast.LENGTH_SHORT).show();

            swipeLayout.setRefreshing(false);
            return;
        }

        startDownloadContent();
    }

    @Override
    protected void loadDataToUI() {
        swipeLayout.setRefreshing(false);
    }
}
