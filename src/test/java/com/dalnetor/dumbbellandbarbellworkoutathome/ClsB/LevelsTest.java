/*
 * Covers the ClsB programs under Robolectric: the home tab list, the level dialogs, the workout
 * overviews, the pause screens and the close dialog. idle moves the main looper's clock on by
 * milliseconds, and walk follows right-arrow clicks from screen to screen, building each started
 * activity from its Intent, until no right arrow is visible.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.DialogClases1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

    static void idle(long ms) {
        // Runs every task posted to the main looper within the given span of virtual time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** From a workout's first screen, the right arrow to the last one; returns the last. */
    static Activity walk(Activity screen) throws Exception {
        // Stops at the first screen whose right arrow is not VISIBLE; each hop checks that the
        // started activity is declared before building it.
        while (screen.findViewById(R.id.right).getVisibility() == View.VISIBLE) {
            screen.findViewById(R.id.right).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertNotNull(screen.getPackageManager().resolveActivity(next, 0));
            // Passing the Intent into the build keeps whatever the previous screen put into it.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        return screen;
    }

    @Test
    public void homeTabOpensProgram3ALevelAndItsWorkoutRunsToTheEnd() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) Screens.tab(main, FragmentClsB.class).getView().findViewById(R.id.recicladort);
        // The list has 16 rows; row 2 with the medium level must open Clase3ActivityNivel_2.
        assertEquals(16, list.getAdapter().getItemCount());
        Screens.clickRow(list, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.levelMedio).performClick();
        Clase3ActivityNivel_2 level = Screens.follow(main, Clase3ActivityNivel_2.class);
        assertEquals(level.getString(R.string.TipoRutina2), Screens.text(level, R.id.titulo));
        assertEquals(level.getString(R.string.man_m3_2), Screens.text(level, R.id.text01));

        level.findViewById(R.id.continuar).performClick();
        // continuar starts a lead-in: nothing has been started at 9 s, and the first workout
        // screen has been by 10.1 s.
        idle(9_000);
        assertNull(shadowOf(level).getNextStartedActivity());
        idle(1_100);
        MainActivity1 first = Screens.follow(level, MainActivity1.class);
        assertEquals(level.getString(R.string.man_m3_2), Screens.text(first, R.id.titulo));

        // Walking from MainActivity1 must end at MainActivity24, titled barra_m3_17; 35.1 s later
        // its timer shows the end text and nothing further is started.
        Activity last = walk(first);
        assertEquals(MainActivity24.class, last.getClass());
        assertEquals(last.getString(R.string.barra_m3_17), Screens.text(last, R.id.titulo));
        idle(35_100);
        assertEquals(last.getString(R.string.end), Screens.text(last, R.id.timer));
        assertNull(shadowOf(last).getNextStartedActivity());
    }

    @Test
    public void eachLevelOfALevelDialogOpensItsOverview() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Constructing DialogClases1 shows the dialog; each level button must then start the
        // matching nivel activity, in order.
        new DialogClases1(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] buttons = {R.id.levelFacil, R.id.levelMedio, R.id.levelDificil};
        Class<?>[] levels = {Clase1ActivityNivel_1.class, Clase1ActivityNivel_2.class, Clase1ActivityNivel_3.class};
        for (int i = 0; i < 3; i++) {
            dialog.findViewById(buttons[i]).performClick();
            assertEquals(levels[i].getName(), Screens.started(main));
        }
    }

    @Test
    public void aPauseLastsItsSecondsThenOpensTheNextExercise() {
        // Weider level: the pause before a new exercise lasts 90 s, the others 60 s.
        Pause_5 pause = Robolectric.buildActivity(Pause_5.class).setup().get();
        idle(200);
        // After 200 ms the display reads 89, so the countdown starts at 90 s; at 89.2 s nothing
        // has been started, and at 90.2 s MainActivity5 has been.
        assertEquals("89", Screens.text(pause, R.id.timer));
        idle(89_000);
        assertNull(shadowOf(pause).getNextStartedActivity());
        idle(1_000);
        assertEquals(MainActivity5.class.getName(), Screens.started(pause));
    }

    @Test
    public void closeDialogGoesBackToTheLevelOverview() {
        MainActivity2 screen = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // buttonClose followed by buttonSalir must start the level overview Clase1ActivityNivel_1.
        screen.findViewById(R.id.buttonClose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSalir).performClick();
        assertEquals(Clase1ActivityNivel_1.class.getName(), Screens.started(screen));
    }

    @Test
    public void continueWhileCountingOrRightAfterPauseOpensTheNextExerciseOnce() throws Exception {
        String level = "com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.";
        // The same double-continue check, applied to a pause screen and the workout that follows
        // it.
        Screens.continueOpensTheNextScreenOnce(level + "pause.Pause_2", level + "workouts.MainActivity2");
    }
}
