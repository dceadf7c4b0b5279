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

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
