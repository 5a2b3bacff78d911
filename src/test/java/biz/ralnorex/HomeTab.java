package biz.ralnorex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import biz.ralnorex.activity.HomeActivity;
import biz.ralnorex.activity.MainTabActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** For tests of the home tab: starts the app after its first run and drives the tab's screens as a user does. */
public abstract class HomeTab {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected final AppDriver app = new AppDriver();
    protected HomeActivity home;

    /** A later start (first run and guide done) from launcher, then the main screen's home tab. */
    protected void start(Class<? extends Activity> launcher) {
        AppDriver.laterStart();
        app.launch(launcher, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        home = (HomeActivity) app.current(MainTabActivity.class).getLocalActivityManager().getCurrentActivity();
    }

    /** The screen on top of the tab. */
    protected Fragment top() {
        return home.getCurrentFragment();
    }

    protected <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void tap(View view) {
        view.performClick();
        app.settle();
    }

    protected void tap(int id) {
        tap(view(id));
    }

    protected void tapRow(int listId, int position) {
        AbsListView list = view(listId);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        app.settle();
    }

    protected void back() {
        home.onBackPressed();
        app.settle();
    }

    /** The texts of the views with this id under parent, in order. */
    protected static List<String> texts(View parent, int id) {
        List<String> out = new ArrayList<>();
        if (parent.getId() == id && parent instanceof TextView) {
            out.add(((TextView) parent).getText().toString());
        } else if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) parent).getChildAt(i), id));
            }
        }
        return out;
    }
}
