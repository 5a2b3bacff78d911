/*
 * Shows the locally stored Manga rows in a pull-to-refresh list and hands a tapped row to the host
 * activity. A refresh runs startCallWs, which queues a GetMangaAsyncTask that is given the stored
 * client time and the nextClientTimeManga builder. loadDataToUI reloads the list from the
 * database. When that builder holds text, it saves the text as the new client time and starts an
 * empty builder. The host must implement OnMangaSelectedListener, which onAttach checks.
 */
package biz.ralnorex.frag;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import biz.ralnorex.R;
import biz.ralnorex.adapter.MangaAdapter;
import biz.ralnorex.frag.base.BasePullRefreshFragment;
import biz.ralnorex.model.Manga;
import biz.ralnorex.provider.task.GetMangaAsyncTask;
import biz.ralnorex.util.Constant;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class MangaFragment extends BasePullRefreshFragment {
	/**
	 * The adapter is built on this same list object, so loadDataToUI refills it in place with
	 * clear and addAll; assigning a new list would leave the adapter showing the old rows.
	 */
	private List<Manga> mangas = new ArrayList<Manga>();
	private StringBuilder nextClientTimeManga = new StringBuilder();
	private MangaAdapter mangaAdapter;
    private OnMangaSelectedListener mListener;
	
	public static MangaFragment newInstance() {
		MangaFragment fragment = new MangaFragment();
		return fragment;
	}

	public MangaFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_manga, container, false);
		initTitleBar(rootView);
		swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);

        mangaAdapter = new MangaAdapter(context, R.layout.item_manga, R.id.tv_title, mangas);
        ListView lvManga = (ListView) rootView.findViewById(R.id.lv_manga);
		lvManga.setAdapter(mangaAdapter);
		lvManga.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {				
				// position indexes mangas directly, the list the adapter displays, so rows and
				// positions stay in step.
				Manga manga = mangas.get(position);
				if(mListener != null)
					mListener.onMangaSelected(manga);
			}
		});
		loadDataToUI();
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            // A host that does not implement the interface fails here at attach time with a
            // ClassCastException naming the activity, instead of failing on the first tap.
            mListener = (OnMangaSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMangaSelectedListener");
        }
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a tap arriving after detach finds null and does nothing.
		mListener = null;
	}
	
	@Override
	public void startCallWs() {
		// The stored client time defaults to "0" when no value has been saved yet.
		asyncTasks.add(new GetMangaAsyncTask(context, prefs.getString(Constant.PROPERTY_CLIENTTIMEMANGA, "0"), nextClientTimeManga, downloadInfos, this));
		asyncTasks.get(0).execute();
	}
	
	@Override
	protected void loadDataToUI() {
		super.loadDataToUI();
		// Reads every Manga row with no filter, ordered by dbId ascending.
		List<Manga> temps = new Select().from(Manga.class).orderBy("dbId asc").execute();
		mangas.clear();
		mangas.addAll(temps);
		mangaAdapter.notifyDataSetChanged();
		
		if(!nextClientTimeManga.toString().isEmpty()) {
			// Update shared pref clientTime with value from NextClientTime
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(Constant.PROPERTY_CLIENTTIMEMANGA, nextClientTimeManga.toString());
			editor.commit();
			nextClientTimeManga = new StringBuilder();
		}
	}
	
	public interface OnMangaSelectedListener {
		public void onMangaSelected(Manga manga);
    }
	
}
