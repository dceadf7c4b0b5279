/*
 * Checks the equipment exercise lists reached from the home screen: opening a muscle's list,
 * saving an exercise's notes, reps, sets and weight, and the target screens of the premium
 * buttons. Screens.started only confirms which class was requested, and the next screen is then
 * built without that intent. Whatever it shows about the clicked row must therefore come from
 * state stored by the earlier screen.
 */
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExercisesTest {

    @Test
    public void anExerciseKeepsItsNotesRepsSetsAndWeight() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tab(home, EjerFrag.class).getView().findViewById(R.id.button1).performClick();
        assertEquals(Ejercicio1Activity.class.getName(), Screens.started(home));
        Ejercicio1Activity muscle = Robolectric.buildActivity(Ejercicio1Activity.class).setup().get();

        // Row 2 must open the exercise titled barra_m1_3 under musculo_1. The row is chosen by
        // index, so reordering the list changes which title is expected.
        Screens.clickRow((RecyclerView) muscle.findViewById(R.id.reciclador), 2);
        assertEquals(WordActivity.class.getName(), Screens.started(muscle));
        WordActivity exercise = Robolectric.buildActivity(WordActivity.class).setup().get();
        assertEquals(exercise.getString(R.string.barra_m1_3), exercise.getSupportActionBar().getTitle().toString());
        assertEquals(exercise.getString(R.string.musculo_1), Screens.text(exercise, R.id.musculo));
        ((EditText) exercise.findViewById(R.id.notas)).setText("grip wide");
        ((EditText) exercise.findViewById(R.id.reps)).setText("12");
        ((EditText) exercise.findViewById(R.id.series)).setText("4");
        ((EditText) exercise.findViewById(R.id.peso)).setText("40 kg");
        exercise.findViewById(R.id.buttonGuardar).performClick();

        // A fresh WordActivity reads the four fields back, so buttonGuardar must have stored them
        // rather than the old views keeping them.
        WordActivity again = Robolectric.buildActivity(WordActivity.class).setup().get();
        assertEquals("grip wide", Screens.text(again, R.id.notas));
        assertEquals("12", Screens.text(again, R.id.reps));
        assertEquals("4", Screens.text(again, R.id.series));
        assertEquals("40 kg", Screens.text(again, R.id.peso));

        // Another card of the list keeps its own values.
        Screens.clickRow((RecyclerView) muscle.findViewById(R.id.reciclador), 3);
        WordActivity other = Robolectric.buildActivity(WordActivity.class).setup().get();
        assertEquals(other.getString(R.string.barra_m1_4), other.getSupportActionBar().getTitle().toString());
        assertEquals("", Screens.text(other, R.id.reps));
    }

    @Test
    public void premiumButtonsOpenTheirScreenForANonSubscriber() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This test stores no subscription, and each of the three buttons must still start its own
        // activity: button3 and button5 of EjerFrag, and button5 of EjerFragNoEquip.
        Screens.tab(home, EjerFrag.class).getView().findViewById(R.id.button3).performClick();
        assertEquals(Ejercicio3Activity.class.getName(), Screens.started(home));
        Screens.tab(home, EjerFrag.class).getView().findViewById(R.id.button5).performClick();
        assertEquals(Ejercicio5Activity.class.getName(), Screens.started(home));
        Screens.tab(home, EjerFragNoEquip.class).getView().findViewById(R.id.button5).performClick();
        assertEquals(Ejer5Act.class.getName(), Screens.started(home));
    }
}
