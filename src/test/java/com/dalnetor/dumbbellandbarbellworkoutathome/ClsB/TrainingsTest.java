/*
 * Drives the ClsB training programs under Robolectric: the home screen's program list, a program's
 * day check boxes, a training's intro and its chain of exercise screens. Each test builds
 * activities itself and moves between them with Screens.follow, so a screen can only be reached
 * after the one before it has started it. Day ticks are written to the "spWords" preferences,
 * which is why a freshly built activity in the same test sees them. Timed screens are moved on
 * with LevelsTest.idle, so the order of click, idle and follow matters.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.ClaseB_8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Screens;
import com.uniquestudio.library.CircleCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrainingsTest {

    /**
     * Finds the program list inside the home screen's FragmentClsB tab by the recicladort id, for
     * the tests that start from the home screen.
     */
    private static RecyclerView programs(MainActivity main) {
        return (RecyclerView) Screens.tab(main, FragmentClsB.class).getView().findViewById(R.id.recicladort);
    }

    @Test
    public void program8KeepsATrainingDoneAndRunsATrainingToTheEnd() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 7 is expected to open ClaseB_8Activity, so the row index and the class passed to
        // follow must change together if the list order changes.
        Screens.clickRow(programs(main), 7);
        ClaseB_8Activity program = Screens.follow(main, ClaseB_8Activity.class);

        CircleCheckBox day1 = (CircleCheckBox) program.findViewById(R.id.circle_check_box);
        assertFalse(day1.isChecked());
        day1.performClick();
        SharedPreferences sp = program.getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        assertTrue(sp.getBoolean("ClaseB_8_1", false));
        // A second, separately built ClaseB_8Activity shows the tick was read back from
        // preferences, not kept in the first instance's views. Day 2 stays unticked, so only the
        // clicked day was stored.
        ClaseB_8Activity again = Robolectric.buildActivity(ClaseB_8Activity.class).setup().get();
        assertTrue(((CircleCheckBox) again.findViewById(R.id.circle_check_box)).isChecked());
        assertFalse(((CircleCheckBox) again.findViewById(R.id.circle_check_box_2)).isChecked());

        again.findViewById(R.id.Button1).performClick();
        Clase8ActivityEntreno1 training = Screens.follow(again, Clase8ActivityEntreno1.class);
        assertEquals(training.getString(R.string.dia1), Screens.text(training, R.id.titulo));
        training.findViewById(R.id.continuar).performClick();
        // The idle comes before follow so that the intro's countdown has run and the first
        // exercise screen has been started.
        LevelsTest.idle(10_100);
        MainActivity1 first = Screens.follow(training, MainActivity1.class);
        // The first exercise screen's title must equal the text01 entry the intro showed, which
        // ties the preview to the screen it opens.
        assertEquals(Screens.text(training, R.id.text01), Screens.text(first, R.id.titulo));

        // The screen walk returns must be MainActivity24, and the further idle must bring its
        // timer to the end text.
        Activity last = LevelsTest.walk(first);
        assertEquals(MainActivity24.class, last.getClass());
        LevelsTest.idle(35_100);
        assertEquals(last.getString(R.string.end), Screens.text(last, R.id.timer));
    }

    @Test
    public void aProgramsRestDayOpensDescansoAndATrainingDayItsTraining() {
        ClaseB_13Activity program = Robolectric.buildActivity(ClaseB_13Activity.class).setup().get();
        assertEquals("30", Screens.text(program, R.id.t_nEjercicios));
        // Button5 is a rest day and only starts DescansoActivity by name. Button7 opens a training
        // titled with day 7. The thirtieth box is stored under ClaseB_13_30.
        program.findViewById(R.id.Button5).performClick();
        assertEquals(DescansoActivity.class.getName(), Screens.started(program));
        program.findViewById(R.id.Button7).performClick();
        Clase13ActivityEntreno5 training = Screens.follow(program, Clase13ActivityEntreno5.class);
        assertEquals(training.getString(R.string.dia7), Screens.text(training, R.id.titulo));

        ((CircleCheckBox) program.findViewById(R.id.circle_check_box_30)).performClick();
        assertTrue(program.getSharedPreferences("spWords", Activity.MODE_PRIVATE).getBoolean("ClaseB_13_30", false));
    }

    @Test
    public void program14StartsItsWorkoutAfterTheCountdown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.clickRow(programs(main), 13);
        ClaseB_14Activity program = Screens.follow(main, ClaseB_14Activity.class);
        assertEquals(program.getString(R.string.clases_b_14), Screens.text(program, R.id.titulo));

        program.findViewById(R.id.continuar).performClick();
        LevelsTest.idle(9_500);
        // No screen has started after idle(9_500), and the first workout has started after 700
        // more, so the countdown must end between those two points. Changing its length breaks one
        // of the two checks.
        assertNull(shadowOf(program).getNextStartedActivity());
        LevelsTest.idle(700);
        // The fully qualified name selects the Clases14 MainActivity1, because the Clases8 class
        // with the same simple name is imported.
        com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity1 first = Screens.follow(program,
                com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts.MainActivity1.class);
        assertEquals(Screens.text(program, R.id.text01), Screens.text(first, R.id.titulo));
    }

    @Test
    public void closeDialogGoesBackToTheTrainingAndItsBackToTheProgram() {
        MainActivity19 screen = Robolectric.buildActivity(MainActivity19.class).setup().get();
        // Closing the exercise shows a dialog whose exit button leads to Clase13ActivityEntreno21.
        // That screen's back press must finish it and start ClaseB_13Activity by name.
        screen.findViewById(R.id.buttonClose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSalir).performClick();
        Clase13ActivityEntreno21 training = Screens.follow(screen, Clase13ActivityEntreno21.class);

        training.onBackPressed();
        assertTrue(training.isFinishing());
        assertEquals(ClaseB_13Activity.class.getName(), Screens.started(training));
    }

    @Test
    public void continueWhileCountingOrRightAfterPauseOpensTheNextExerciseOnce() throws Exception {
        String training = "com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.";
        // The pause screen and the next workout screen are passed as full class names, so they
        // must be kept in step with the package layout.
        Screens.continueOpensTheNextScreenOnce(training + "pause.Pause_2", training + "workouts.MainActivity2");
    }
}
