package com.dalnetor.dumbbellandbarbellworkoutathome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Steps through the app as a person would, for the tests: home tabs, taps, started screens.
 */
public final class Screens {

    private Screens() {
    }

    /** Shows the home screen's tab holding a fragment of the given class and returns that fragment. */
    public static Fragment tab(MainActivity home, Class<?> fragment) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment f = adapter.getItem(i);
            if (fragment.isInstance(f)) {
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                return f;
            }
        }
        throw new AssertionError("no tab " + fragment.getName());
    }

    /** The class name of the screen the last tap started, which the manifest must declare. */
    public static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getPackageManager().resolveActivity(next, 0));
        return next.getComponent().getClassName();
    }

    /** Builds the screen the last tap started, checking it is the expected one. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        assertNotNull(from.getPackageManager().resolveActivity(next, 0));
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Taps a row of a list, laying the list out first so that the row exists. */
    public static void clickRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Lets the main looper's clock run, as the screens' timers would. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts a screen by its class name, as an intent naming it would. */
    public static Activity open(String name) throws Exception {
        Intent intent = new Intent();
        intent.setClassName("com.dalnetor.dumbbellandbarbellworkoutathome", name);
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** The class name of the screen that the given one started last, or null. */
    public static String next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The class names of the screens the given one started since the last look, in order. */
    public static List<String> allStarted(Activity screen) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Continue tapped while a workout screen counts down, or right after pause (before the
     * countdown's next tick): either way its countdown opens the next screen once.
     */
    public static void continueOpensTheNextScreenOnce(String screen, String next) throws Exception {
        for (boolean pauseFirst : new boolean[]{false, true}) {
            Activity a = open(screen);
            idle(5);
            if (pauseFirst) {
                a.findViewById(R.id.pausa).performClick();
            }
            a.findViewById(R.id.continuar).performClick();
            idle(200);
            assertEquals(Collections.singletonList(next), allStarted(a));
        }
    }

    /** Taps the view that opens an exercise's detail and returns the video id handed to it. */
    public static String video(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity().getStringExtra("video");
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
