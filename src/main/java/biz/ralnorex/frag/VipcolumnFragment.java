/*
 * Loads one feed in the background and shows its items in a list, ten at a time, adding the next
 * ten whenever the list is scrolled to its end. A load sorts the items newest first, keeps at most
 * thirty, and takes each item's first image source from its content as the item's logo. The result
 * replaces rsses, the full list, and displayRsses, the prefix of it that is shown. hasMore records
 * whether items remain past that prefix. A swipe down from the top starts a new load, and tapping
 * a row passes its item to the host activity.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import biz.ralnorex.R;
import biz.ralnorex.adapter.VipcolumnAdapter;
import biz.ralnorex.frag.base.BaseFragment;
import biz.ralnorex.rss.RssItem;
import biz.ralnorex.rss.RssReader;
import biz.ralnorex.util.Utils;

import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXException;

public class VipcolumnFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The adapter is given displayRsses itself, so that list must be changed in place and followed
     * by notifyDataSetChanged.
     */
    private VipcolumnAdapter rssAdapter;
    private List<RssItem> rsses = new ArrayList<>();
    private List<RssItem> displayRsses = new ArrayList<>();

    private ListView lvRSS;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeLayout;

    private OnRSSSelectedListener mListener;
    private static final int ITEM_PER_PAGE = 10;
    /**
     * True while rsses still holds items beyond displayRsses; each finished load sets it again.
     */
    private boolean hasMore = true;

    DateFormat pubDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");

    public static VipcolumnFragment newInstance() {
        VipcolumnFragment fragment = new VipcolumnFragment();
        return fragment;
    }

    public VipcolumnFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vipcolumn, container, false);

        initTitleBar(rootView);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        progressBar =  rootView.findViewById(R.id.progressBar);

        // The adapter is given displayRsses itself, not a copy, which is why the scroll listener
        // and onPostExecute only clear, add to and refresh it.
        rssAdapter = new VipcolumnAdapter(getActivity(),
                R.layout.item_notification,R.id.tv_title, displayRsses);

        lvRSS = rootView.findViewById(R.id.lv_rss);
        setupListViewLoadMore();
        lvRSS.setAdapter(rssAdapter);

        lvRSS.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row positions index displayRsses because the adapter draws from it.
                RssItem rssItem = displayRsses.get(position);
                if (mListener != null) {
                    mListener.onRSSSelected(rssItem);
                }
            }});
        // The progress bar covers the first load; onRefresh or onPostExecute hides it again.
        progressBar.setVisibility(View.VISIBLE);
        onRefresh();
        return rootView;
    }

    private  void setupListViewLoadMore() {
        lvRSS.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // pull-to-refresh only when the list is scrolled to the very top
                int topRowVerticalPosition =
                        (lvRSS == null || lvRSS.getChildCount() == 0) ?
                                0 : lvRSS.getChildAt(0).getTop();
                swipeLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);


                int lastItem = firstVisibleItem + visibleItemCount;
                Log.i("VipcolumnFragment", "Scroll: " + firstVisibleItem + " " + visibleItemCount + " " + lastItem + " " + totalItemCount
                        + " " + hasMore);
                // For example, first 3, visible 7 and total 10 give lastItem 10, which is not
                // below 10, so the end was reached and a page is added.
                if(lastItem < totalItemCount) {
                    return;
                }

                // reached the bottom: show the next page
                if (hasMore) {
                    int currentSize = displayRsses.size();
                    int nbItemAfter = ITEM_PER_PAGE;
                    // With 25 items: at 10 shown, 10 + 10 = 20 fits, so ten are added and hasMore
                    // stays true. At 20 shown, 30 > 25, so hasMore turns false and only the last 5
                    // are added. With exactly 20 items, the second end-of-list gives 30 > 20, a
                    // count of 0, and nothing is added.
                    if (currentSize + nbItemAfter > rsses.size()) {
                        hasMore = false;
                        nbItemAfter = rsses.size() - currentSize;
                    } else {
                        hasMore = true;
                    }

                    // The adapter is refreshed only when items were actually added.
                    if (nbItemAfter > 0) {
                        displayRsses.addAll(rsses.subList(currentSize, currentSize + nbItemAfter));
                        rssAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnRSSSelectedListener; otherwise attaching fails
            // with a message naming the activity.
            mListener = (OnRSSSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRSSSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps after detaching reach no activity.
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // When offline, both indicators stop and the lists keep what they last held.
        if (!Utils.checkInternetConnection(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.msg_no_network),
                    Toast.LENGTH_SHORT).show();
            swipeLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            return;
        }
        getRSSDataFrom3Sites();
    }

    private void getRSSDataFrom3Sites() {
        // doInBackground runs off the main thread. onPostExecute runs on the main thread, where it
        // can touch the views and the shared lists.
        new AsyncTask<Void, Void, List<RssItem>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<RssItem> doInBackground(Void... params) {
                List<RssItem> rssItems = new ArrayList<>();
                try {
                    // A read or parse failure is only printed, so the result is an empty list and
                    // the screen shows no items.
                    rssItems.addAll(RssReader.read(new URL("https://news.example/column/feed/atom.xml")).getRssItems());
                } catch (SAXException | IOException e) {
                    e.printStackTrace();
                }

                //sort by pubdate, newest first
                for (int i = 0; i < rssItems.size() - 1; i++) {
                    for (int j = i+1; j < rssItems.size(); j++) {
                        if (rssItems.get(i).getPubDate().compareTo(rssItems.get(j).getPubDate()) < 0) {
                            RssItem tmp = rssItems.get(i);
                            rssItems.set(i, rssItems.get(j));
                            rssItems.set(j, tmp);
                        }
                    }
                }

                // A view of the first min(30, size) items of the sorted list.
                List<RssItem> ret = rssItems.subList(0, Math.min(30, rssItems.size()));
                // use the first image in the content as the item's logo
                Pattern imgLinkPattern = Pattern.compile(".*?src=\"(.*?)\".*");
                for(RssItem rssItem : ret) {
                    Matcher matcher = imgLinkPattern.matcher(rssItem.getContent());
                    if (matcher.find()) {
                        rssItem.setLogo(matcher.group(1));
                    }
                }
                return ret;
            }

            @Override
            protected void onPostExecute(List<RssItem> rssItems) {
                Log.i("VipcolumnFragment", "Done " + rssItems.size());
                super.onPostExecute(rssItems);
                progressBar.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                // For example, 30 items show the first 10 with hasMore true, while 7 items are all
                // shown with hasMore false.
                rsses.clear();
                rsses.addAll(rssItems);
                displayRsses.clear();
                if (rsses.size() <= ITEM_PER_PAGE) {
                    displayRsses.addAll(rsses);
                    hasMore = false;
                } else {
                    hasMore = true;
                    displayRsses.addAll(rsses.subList(0, ITEM_PER_PAGE));
                }
                Log.i("VipcolumnFragment", "Display size " + displayRsses.size());
                rssAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity.
     */
    public interface OnRSSSelectedListener {

        /**
         * Called with the item of the tapped row.
         */
        public void onRSSSelected(RssItem rssItem);
    }

}
