package biz.ralnorex.activity;

import android.os.Bundle;

import biz.ralnorex.BuildConfig;
import biz.ralnorex.R;
import biz.ralnorex.frag.GuideFragment;
import biz.ralnorex.frag.UpdateUserInfoFragment;
import biz.ralnorex.frag.WebviewFragment;
import biz.ralnorex.util.Constant;

/**
 * The More tab: each content of the side menu opens here as the tab's root view.
 */
public class MoreActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);
    }

    public void swichMoreContent(int type) {
        ActivityHelper.setMoreContentType(type);
        switch (type) {
            case 2: // user info and coupon settings
                openViewAsRoot(UpdateUserInfoFragment.newInstance(), getString(R.string.right_menu_2));
                break;
            case 3: // my page
                openViewAsRoot(WebviewFragment.newInstance(Constant.getMemberReserveUrl(), true),
                        getString(R.string.right_menu_3));
                break;
            case 5: // guide with its close icon; GuideFragment shows the tab bar again when it closes
                ActivityHelper.getMainTabActivity(this).setTabVisible(false);
                openViewAsRoot(GuideFragment.newInstance(), getString(R.string.right_menu_5), true);
                break;
            case 6: // info
                openViewAsRoot(WebviewFragment.newInstance(Constant.getServerUrl(),
                        "<p>" + getString(R.string.app_main_name) + "</p><p>" + BuildConfig.VERSION_NAME + "</p>",
                        false, false), getString(R.string.right_menu_6));
                break;
        }
    }
}
