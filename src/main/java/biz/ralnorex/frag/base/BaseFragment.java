/*
 * Base for screens that build a title bar from the FragmentStack entry given through
 * setFragmentStack. initTitleBar finds the bar's views in the passed layout, wires back, right
 * icon, menu and close buttons to the hosting activity, and sets each view's visibility,
 * background and content from flags on the stack entry. Every handler casts getActivity() to
 * BaseFragmentActivity, so the host must be one. setTitleHeaderColor relies on lnTitle having been
 * found by an earlier initTitleBar call.
 */
package biz.ralnorex.frag.base;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import biz.ralnorex.R;
import biz.ralnorex.activity.ActivityHelper;
import biz.ralnorex.activity.BaseFragmentActivity;
import biz.ralnorex.activity.GuideActivity;
import biz.ralnorex.activity.MoreActivity;
import biz.ralnorex.dto.FragmentStack;
import biz.ralnorex.frag.NotificationFragment;
import biz.ralnorex.frag.WebviewFragment;

public class BaseFragment extends Fragment {
	protected FragmentStack fragmentStack;

	private LinearLayout lnTitle;

	public void setFragmentStack(FragmentStack fragmentStack) {
		this.fragmentStack = fragmentStack;
	}

	protected void initTitleBar(final View view) {
		// With no stack entry there is nothing to build the bar from, so the activity steps back
		// one view instead.
		if (fragmentStack == null) {
			getBaseFragmentActivity().backView();
			return;
		}

		lnTitle = (LinearLayout) view.findViewById(R.id.ln_titlebar);
		// Layouts without a title bar skip all wiring; lnTitle stays null.
		if (lnTitle == null) {
			return;
		}

		final TextView tvTitle = (TextView) view.findViewById(R.id.tv_titlebar);
		final ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
		final ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_menu);
		final ImageView ivTitleBar = (ImageView) view.findViewById(R.id.iv_titlebar);
		final ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
		final ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);

		// Only the icon changes; the click still goes to onBackPressed.
		if (fragmentStack.isShowBackAsClose()) {
			ivBack.setImageResource(R.drawable.ic_title_close);
		}

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getBaseFragmentActivity().onBackPressed();
			}
		});

		ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go back until only two fragments remain
				while (getBaseFragmentActivity().getFragmentStacks().size() > 2) {
					getBaseFragmentActivity().backView();
				}
			}
		});

		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast needs the current fragment to be a WebviewFragment; any other type
				// throws ClassCastException.
				WebviewFragment f = (WebviewFragment) getBaseFragmentActivity().getCurrentFragment();
				f.showMenu(ivMenu);
			}
		});

		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("BaseFragment", "Iv close click");
				// The flag is set before closeThisView so it is already in place when the view
				// closes.
				ActivityHelper.setIsCloseClick(true);
				getBaseFragmentActivity().closeThisView();
			}
		});

		ivBack.setColorFilter(Color.WHITE);
		ivMenu.setColorFilter(Color.WHITE);
		ivClose.setColorFilter(Color.WHITE);

		// Back is hidden in MoreActivity, in GuideActivity and on NotificationFragment, visible
		// everywhere else.
		ivBack.setVisibility((getBaseFragmentActivity() instanceof MoreActivity || this instanceof NotificationFragment || getBaseFragmentActivity() instanceof GuideActivity) ? View.GONE : View.VISIBLE);
		// A right icon id of -1 means none; the icon is tinted white only when one is set.
		if (fragmentStack.getTitleRightIconId() != -1) {
			ivIcon.setImageResource(fragmentStack.getTitleRightIconId());
			ivIcon.setColorFilter(Color.WHITE);
		}
		ivIcon.setVisibility(fragmentStack.getTitleRightIconId() != -1 ? View.VISIBLE : View.GONE);
		ivClose.setVisibility(fragmentStack.isShowClose() ? View.VISIBLE : View.GONE);
		ivMenu.setVisibility(fragmentStack.isShowMenu() ? View.VISIBLE : View.GONE);

		// don't show or show title
		if (fragmentStack.getTitle() == null && fragmentStack.getTitleIconId() == -1) {
			lnTitle.setVisibility(View.GONE);
		} else {
			lnTitle.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = lnTitle.getLayoutParams();

			// decide titlebar background
			if (fragmentStack.getTitleIconBackgroundId() > 0) {
				lnTitle.setBackgroundResource(fragmentStack.getTitleIconBackgroundId());
			} else {
				lnTitle.setBackgroundColor(fragmentStack.getTitleColor());
			}

			// decide title icon or text
			if (fragmentStack.getTitle() != null) {
				tvTitle.setText(fragmentStack.getTitle());
				tvTitle.setSelected(true);
				tvTitle.setVisibility(View.VISIBLE);
				ivTitleBar.setVisibility(View.GONE);
			} else if (fragmentStack.getTitleIconId() > 0) {
				tvTitle.setVisibility(View.GONE);
				ivTitleBar.setImageResource(fragmentStack.getTitleIconId());
				ivTitleBar.setVisibility(View.VISIBLE);
			}

			lnTitle.setLayoutParams(params);
		}
	}

	private BaseFragmentActivity getBaseFragmentActivity() {
		return ((BaseFragmentActivity) getActivity());
	}

	protected void setTitleHeaderColor(int color) {
		// Throws NullPointerException unless initTitleBar has already found the bar.
		lnTitle.setBackgroundColor(color);
	}

}
