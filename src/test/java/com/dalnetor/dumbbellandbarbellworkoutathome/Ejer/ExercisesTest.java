package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.Ejer5Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.EjerFragNoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.wordActivity.WordActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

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

    /** The screen the last tap started, which the manifest must declare. */
    public static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getPackageManager().resolveActivity(next, 0));
        return next.getComponent().getClassName();
    }

    public static void clickRow(Activity list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.reciclador);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anExerciseKeepsItsNotesRepsSetsAndWeight() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(home, EjerFrag.class).getView().findViewById(R.id.button1).performClick();
        assertEquals(Ejercicio1Activity.class.getName(), started(home));
        Ejercicio1Activity muscle = Robolectric.buildActivity(Ejercicio1Activity.class).setup().get();

        clickRow(muscle, 2);
        assertEquals(WordActivity.class.getName(), started(muscle));
        WordActivity exercise = Robolectric.buildActivity(WordActivity.class).setup().get();
        assertEquals(exercise.getString(R.string.barra_m1_3), exercise.getSupportActionBar().getTitle().toString());
        assertEquals(exercise.getString(R.string.musculo_1), text(exercise, R.id.musculo));
        ((EditText) exercise.findViewById(R.id.notas)).setText("grip wide");
        ((EditText) exercise.findViewById(R.id.reps)).setText("12");
        ((EditText) exercise.findViewById(R.id.series)).setText("4");
        ((EditText) exercise.findViewById(R.id.peso)).setText("40 kg");
        exercise.findViewById(R.id.buttonGuardar).performClick();

        WordActivity again = Robolectric.buildActivity(WordActivity.class).setup().get();
        assertEquals("grip wide", text(again, R.id.notas));
        assertEquals("12", text(again, R.id.reps));
        assertEquals("4", text(again, R.id.series));
        assertEquals("40 kg", text(again, R.id.peso));

        // Another card of the list keeps its own values.
        clickRow(muscle, 3);
        WordActivity other = Robolectric.buildActivity(WordActivity.class).setup().get();
        assertEquals(other.getString(R.string.barra_m1_4), other.getSupportActionBar().getTitle().toString());
        assertEquals("", text(other, R.id.reps));
    }

    @Test
    public void premiumButtonsOpenTheirScreenForANonSubscriber() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(home, EjerFrag.class).getView().findViewById(R.id.button3).performClick();
        assertEquals(Ejercicio3Activity.class.getName(), started(home));
        tab(home, EjerFrag.class).getView().findViewById(R.id.button5).performClick();
        assertEquals(Ejercicio5Activity.class.getName(), started(home));
        tab(home, EjerFragNoEquip.class).getView().findViewById(R.id.button5).performClick();
        assertEquals(Ejer5Act.class.getName(), started(home));
    }
}
