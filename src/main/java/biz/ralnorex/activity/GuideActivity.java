/*
 * Shows the guide fragment; closing it by Back or by its close icon opens FirstInfoActivity and
 * finishes this screen.
 */
package biz.ralnorex.activity;

import android.content.Intent;
import android.os.Bundle;

import biz.ralnorex.R;
import biz.ralnorex.frag.GuideFragment;

public class GuideActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal);
        openView(GuideFragment.newInstance(), getString(R.string.right_menu_5), true);
    }
    
    // No tab parent here: Back closes the guide as its close icon does.
    @Override
    public void onBackPressed() {
        closeThisView();
    }

    @Override
    public void closeThisView(){
    	// Started without the skip extra, so skipping there runs the user-info update before
    	// loading data.
    	startActivity(new Intent(this, FirstInfoActivity.class));
    	this.finish();
    }
}
