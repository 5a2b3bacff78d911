package biz.ralnorex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.ralnorex.activity.LoadingActivity;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's part of starting the app (not run by the plain test command): starts the backend
 * stand-in on the data folder given as -Ddata, launches LoadingActivity as the launcher does, runs
 * until the app settles, and for every screen the app showed prints its activity and visible texts
 * and saves a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {
    @Test
    public void start() throws Exception {
        File data = new File(System.getProperty("data", "stubs/server/example"));
        System.out.println("backend stand-in on " + data);
        LocalServer server = LocalServer.start(data);
        try {
            AppDriver app = new AppDriver();
            app.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            File screens = new File("target/screens");
            screens.mkdirs();
            for (int i = 0; i < app.started.size(); i++) {
                print(app.started.get(i), new File(screens, String.format("%02d-%s.png", i,
                        app.started.get(i).getClass().getSimpleName())));
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity, File png) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   [" + png + "]");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
