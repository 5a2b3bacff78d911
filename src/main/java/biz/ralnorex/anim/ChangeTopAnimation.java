package biz.ralnorex.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * This animation takes a view and a top marging values that will be used to
 * animate the top of the view to the new value.
 * 
 */
public class ChangeTopAnimation extends Animation {

	private View mView;
	private float mFromTop;
	private float mToTop;

	public ChangeTopAnimation(View view, float fromTop, float toTop, int duration) {

		mView = view;
		mFromTop = fromTop;
		mToTop = toTop;

		setDuration(duration);
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {

		// Worked example: from 0 to 100 at interpolatedTime 0.25 gives a top margin of 25. The int
		// cast drops any fraction.
		float dif = mToTop - mFromTop;

		// The view's parent must be a LinearLayout. Other layout params make this cast throw
		// ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mView.getLayoutParams();
		lp.setMargins(lp.leftMargin,
				(int) (mFromTop + (dif * interpolatedTime)), lp.rightMargin,
				lp.bottomMargin);
		mView.requestLayout();

	}
}
