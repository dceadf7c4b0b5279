/*
 * Renders the launch flow to files. It finds the launcher activity through the package manager,
 * builds it with the launch intent and runs the main looper for three seconds before capturing it.
 * If that screen has a skip button, the test taps it, builds whatever activity the tap started
 * from that same intent, and captures that screen too. The write method waits for image decoding,
 * lays out the window at a fixed 1080 by 1920 pixels and draws it to a PNG, and collect walks the
 * view tree depth first, listing the visible texts.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (README): launches the app's launcher activity under Robolectric as the
 * launcher would, lets its timers run, and writes each screen it reaches as a PNG with its
 * visible texts under target/start/: the first-launch intro, then the home screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launcher is looked up instead of named, so the test follows whichever activity the
        // manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalnetor.dumbbellandbarbellworkoutathome");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Three seconds let timers posted by the intro fire before the first capture.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        File dir = new File("target/start");
        // mkdirs returns false when the directory already exists, and the result is ignored, so
        // reruns simply overwrite the files.
        dir.mkdirs();
        write(activity, new File(dir, "1-launcher"));
        // The intro's skip button opens the home screen, as a person's tap would.
        View skip = activity.findViewById(R.id.btn_skip);
        // When the launcher has no such view this is null, and only one screen is written.
        if (skip != null) {
            skip.performClick();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            Activity home = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            write(home, new File(dir, "2-home"));
        }
    }

    /**
     * The base path has no extension; ".png" and ".txt" are appended, giving for example
     * target/start/1-launcher.png and target/start/1-launcher.txt.
     */
    private static void write(Activity activity, File base) throws Exception {
        // Glide decodes on its own threads and posts the result to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        // 1080 by 1920 pixels is the configured 360 by 640 dp at xxhdpi's factor of 3.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(base.getPath() + ".png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter texts = new PrintWriter(base.getPath() + ".txt")) {
            // The text file opens with the activity's class name, followed by one line per
            // visible, non-empty text in tree order.
            texts.println(activity.getClass().getName());
            collect(root, texts);
        }
        System.out.println("wrote " + base + ".png");
    }

    private static void collect(View view, PrintWriter texts) {
        // A parent that is invisible or gone ends the walk of its whole subtree, so hidden
        // children are never listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
