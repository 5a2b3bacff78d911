package biz.ralnorex;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric replaces TabHost, TabActivity and ActivityGroup with shadows that start no activity in
 * a tab; these empty shadows, named in robolectric.properties, let the framework's own code run. A
 * tab's activity gets its parent from Activity.attach, and the SDK sandbox check that
 * LocalActivityManager's launch makes has no package manager to ask under Robolectric.
 */
public class RealTabs {
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(Activity.class)
    public static class Child extends ShadowActivity {
        @RealObject
        private Activity realActivity;

        @Override
        @Implementation
        protected Activity getParent() {
            return ReflectionHelpers.getField(realActivity, "mParent");
        }
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class Sandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context context, android.content.Intent intent) {
            return false;
        }
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivity {
    }
}
