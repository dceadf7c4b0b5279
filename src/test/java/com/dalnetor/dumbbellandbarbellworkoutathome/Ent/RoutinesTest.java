/*
 * Drives the home screen's routine and plan tabs into their screens: a free routine's exercise
 * list and detail, a thirty-day plan with stored day ticks and a rest day, a plan day's list, the
 * premium gate and the muscle picker. Each step clicks a row or button and follows the activity it
 * starts, so row indexes and button ids tie the tests to the current list order and layouts. Ticks
 * and the subscription flag are kept in shared preferences, which a later build or click reads
 * back.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.DetailRAct;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutina1ActivityMusculo3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutinas.R2M3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Rutina1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutina2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas.Rutina2R2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutina3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Rutina7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia10Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Rutina8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Screens;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.uniquestudio.library.CircleCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RoutinesTest {

    /** The list of the home-screen tab whose fragment is of the given class. */
    private static RecyclerView tabList(MainActivity main, Class<? extends Fragment> tab) {
        // The list is found by the same recicladort id in whichever tab fragment is passed, so
        // FragmentRutinas and FragmentPlanes must both use that id.
        return (RecyclerView) Screens.tab(main, tab).getView().findViewById(R.id.recicladort);
    }

    @Test
    public void routinesTabToAFreeRoutineItsListAndAnExerciseDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 1 of the routines tab is a free routine, so it opens Rutina2Activity directly,
        // unlike the gated row 2 tested below.
        Screens.clickRow(tabList(main, FragmentRutinas.class), 1);
        Rutina2Activity routine = Screens.follow(main, Rutina2Activity.class);

        routine.findViewById(R.id.Button2).performClick();
        Rutina2R2Activity list = Screens.follow(routine, Rutina2R2Activity.class);
        assertEquals("8", Screens.text(list, R.id.t_nEjercicios));

        Screens.clickRow((RecyclerView) list.findViewById(R.id.reciclador), 0);
        DetailRAct detail = Screens.follow(list, DetailRAct.class);
        assertEquals(detail.getString(R.string.man_m1_3), Screens.text(detail, R.id.titulo));
        // The detail labels its amount with hint_reps and then shows 15 of them over 2 sets.
        assertEquals(detail.getString(R.string.hint_reps), Screens.text(detail, R.id.cantidad));
        assertEquals("15", Screens.text(detail, R.id.cantidad_a));
        assertEquals("2", Screens.text(detail, R.id.series_a));
        detail.findViewById(R.id.buttonVideo).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // Only the URI prefix is checked, so any video id passes.
        assertTrue(video.getData().toString().startsWith("https://www.youtube.com/watch?v="));
    }

    @Test
    public void thirtyDayPlanKeepsADayDoneAndOpensARestDay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.clickRow(tabList(main, FragmentPlanes.class), 0);
        Rutina7Activity plan = Screens.follow(main, Rutina7Activity.class);

        CircleCheckBox day1 = (CircleCheckBox) plan.findViewById(R.id.circle_check_box);
        assertFalse(day1.isChecked());
        day1.performClick();
        SharedPreferences sp = plan.getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        // The first day's tick is stored under R1dia1 in spWords. A second Rutina7Activity must
        // show it ticked and leave day 2 unticked.
        assertTrue(sp.getBoolean("R1dia1", false));

        Rutina7Activity again = Robolectric.buildActivity(Rutina7Activity.class).setup().get();
        assertTrue(((CircleCheckBox) again.findViewById(R.id.circle_check_box)).isChecked());
        assertFalse(((CircleCheckBox) again.findViewById(R.id.circle_check_box_2)).isChecked());

        // Button4 is a rest day: it opens DescansoActivity, and that screen's close button must
        // finish it.
        again.findViewById(R.id.Button4).performClick();
        DescansoActivity rest = Screens.follow(again, DescansoActivity.class);
        rest.findViewById(R.id.buttonClose).performClick();
        assertTrue(rest.isFinishing());
    }

    @Test
    public void aPlanDayListsEachOfItsExercisesOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.clickRow(tabList(main, FragmentPlanes.class), 1);
        Rutina8Activity plan = Screens.follow(main, Rutina8Activity.class);
        plan.findViewById(R.id.Button10).performClick();
        R2Dia10Activityy day = Screens.follow(plan, R2Dia10Activityy.class);

        RecyclerView list = (RecyclerView) day.findViewById(R.id.reciclador);
        // Each row's detail title is added to a set, and add returns false on a repeat, so two
        // rows opening the same exercise fail the test. An empty list passes without any check.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            Screens.clickRow(list, i);
            DetailRAct detail = Screens.follow(day, DetailRAct.class);
            assertTrue(titles.add(Screens.text(detail, R.id.titulo)));
        }
    }

    @Test
    public void premiumRoutineRowSendsANonSubscriberToSubscriptionAndASubscriberToTheRoutine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView routines = tabList(main, FragmentRutinas.class);
        Screens.clickRow(routines, 2);
        assertEquals(SubsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Writing true under SubsActivity.monthlyId in MyPrfDB marks the user as subscribed. The
        // same row 2 on the same list then opens Rutina3Activity instead of SubsActivity, so the
        // gate reads that flag on each click.
        main.getSharedPreferences("MyPrfDB", 0).edit().putBoolean(SubsActivity.monthlyId, true).commit();
        Screens.clickRow(routines, 2);
        assertEquals(Rutina3Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musclePickerOpensTheChosenMusclesRoutines() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.clickRow(tabList(main, FragmentRutinas.class), 0);
        Rutina1Activity picker = Screens.follow(main, Rutina1Activity.class);

        // Button3 leads to the musculo_12 screen. Its Button2 list keeps musculo_12 as its level
        // label, so the chosen muscle carries through two screens.
        picker.findViewById(R.id.Button3).performClick();
        Rutina1ActivityMusculo3 muscle = Screens.follow(picker, Rutina1ActivityMusculo3.class);
        assertEquals(muscle.getString(R.string.musculo_12), Screens.text(muscle, R.id.t_Titulo));

        muscle.findViewById(R.id.Button2).performClick();
        R2M3Activity list = Screens.follow(muscle, R2M3Activity.class);
        assertEquals(list.getString(R.string.musculo_12), Screens.text(list, R.id.t_level));
    }
}
