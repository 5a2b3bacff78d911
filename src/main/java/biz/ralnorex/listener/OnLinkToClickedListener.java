/*
 * Callback that receives a clicked link target together with its title.
 */
package biz.ralnorex.listener;

public interface OnLinkToClickedListener {
	void onLinkToClicked(String linkTo, String title);
}
