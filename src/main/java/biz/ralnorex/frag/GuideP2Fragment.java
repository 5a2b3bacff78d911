/*
 * Second guide page; it only inflates its layout, and all content comes from that XML resource.
 */
package biz.ralnorex.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import biz.ralnorex.R;

public class GuideP2Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_guide_page2, container, false);
	}
}
