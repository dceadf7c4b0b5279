/*
 * Walks the training plans under Robolectric, from the plans tab down to single exercise screens.
 * levelDialog taps a plan row and returns the level dialog it shows; tests click a level, follow
 * the started activity with Screens.follow, and go on to a day's overview and its chain of
 * exercise and pause screens. Other tests cover the day ticks kept in the spWords preferences,
 * which screen each day opens, the close dialog, the tabata timer and the end whistle. ENT1 and
 * ENT3 are the package prefixes of trainings Ent1 and Ent3 under Cls5.n1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.C5ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.C5N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.C6ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent13.Clase6Nivel1Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.C7ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Screens;
import com.uniquestudio.library.CircleCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;


@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    private static final String ENT1 = "com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.";
    private static final String ENT3 = "com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent3.";

    /** Shows the plans tab, taps plan row position and returns the level dialog it shows. */
    private static Dialog levelDialog(MainActivity main, int position) {
        // The plans tab's list has the same recicladort id as the classes tab, so Screens.clickRow
        // works on both.
        RecyclerView plans = (RecyclerView) Screens.tab(main, FragmentPlns.class).getView().findViewById(R.id.recicladort);
        Screens.clickRow(plans, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Failing here means the row opened a screen directly instead of asking for a level.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void planFromTheHomeTabThroughALevelToATrainingsFirstAndLastScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 1 with the easy level must open C5ActN1, whose t_level shows the levelFacil string.
        levelDialog(main, 1).findViewById(R.id.levelFacil).performClick();
        C5ActN1 level = Screens.follow(main, C5ActN1.class);
        assertEquals(level.getString(R.string.levelFacil), Screens.text(level, R.id.t_level));

        // Button1 is day 1 and opens training C5N1E1, titled dia1, with z11 as its first exercise.
        level.findViewById(R.id.Button1).performClick();
        C5N1E1 overview = Screens.follow(level, C5N1E1.class);
        assertEquals(overview.getString(R.string.dia1), Screens.text(overview, R.id.titulo));
        assertEquals(overview.getString(R.string.z11), Screens.text(overview, R.id.text01));
        overview.findViewById(R.id.continuar).performClick();
        // 11 s after continuar, the first exercise screen w.M1 has been started.
        Screens.idle(11);
        String name = Screens.next(overview);
        assertEquals(ENT1 + "w.M1", name);

        // Each countdown opens the next screen: M1, P2, M2, ..., P15, M15, existing and generated.
        int screens = 0;
        Activity screen;
        while (true) {
            screen = Screens.open(name);
            // The intent must resolve through the package manager, i.e. every screen in the chain
            // is declared as an activity; 46 s is then enough for each one to start the next.
            assertTrue(screen.getPackageManager().resolveActivity(screen.getIntent(), 0) != null);
            screens++;
            Screens.idle(46);
            String following = Screens.next(screen);
            if (following == null) {
                break;
            }
            name = following;
        }
        // 15 exercises and 14 pauses make 29 screens; the last is M15, showing the end text and
        // with no right arrow.
        assertEquals(29, screens);
        assertEquals(ENT1 + "w.M15", screen.getClass().getName());
        assertEquals(screen.getString(R.string.end), Screens.text(screen, R.id.timer));
        assertEquals(View.GONE, screen.findViewById(R.id.right).getVisibility());
    }

    @Test
    public void aLevelKeepsItsDoneTicksAndOpensTrainingsAndRestDaysByDay() {
        C5ActN1 level = Robolectric.buildActivity(C5ActN1.class).setup().get();
        // t_nEjercicios must read 19, matching the Button1 to Button19 day buttons used below.
        assertEquals("19", Screens.text(level, R.id.t_nEjercicios));
        CircleCheckBox day1 = (CircleCheckBox) level.findViewById(R.id.circle_check_box);
        assertFalse(day1.isChecked());
        day1.performClick();
        // Ticking day 1 must store Clase5nivel1_1 as true in the private spWords preferences.
        assertTrue(level.getSharedPreferences("spWords", Activity.MODE_PRIVATE).getBoolean("Clase5nivel1_1", false));

        C5ActN1 again = Robolectric.buildActivity(C5ActN1.class).setup().get();
        // A new instance must show day 1 ticked and day 2 unticked from what is stored, and
        // C6ActN1's first day must stay unticked.
        assertTrue(((CircleCheckBox) again.findViewById(R.id.circle_check_box)).isChecked());
        assertFalse(((CircleCheckBox) again.findViewById(R.id.circle_check_box_2)).isChecked());
        assertFalse(Robolectric.buildActivity(C6ActN1.class).setup().get()
                .<CircleCheckBox>findViewById(R.id.circle_check_box).isChecked());

        // Every fourth day rests; the others are the trainings in order.
        again.findViewById(R.id.Button4).performClick();
        // 19 days with every fourth one resting: days 4, 8, 12 and 16 rest, so day 5 is training 4
        // and day 19 is training 15.
        assertEquals(DescansoActivity.class.getName(), Screens.started(again));
        again.findViewById(R.id.Button5).performClick();
        assertEquals(C5N1E4.class.getName(), Screens.started(again));
        again.findViewById(R.id.Button19).performClick();
        assertEquals(C5N1E15.class.getName(), Screens.started(again));
        // Plan 6's training 13, which the files title day 17, is on day 17.
        C6ActN1 plan6 = Robolectric.buildActivity(C6ActN1.class).setup().get();
        // The same pattern holds here: with rest on days 4, 8, 12 and 16, day 17 is training 13.
        plan6.findViewById(R.id.Button17).performClick();
        Clase6Nivel1Entreno13 day17 = Screens.follow(plan6, Clase6Nivel1Entreno13.class);
        assertEquals(day17.getString(R.string.dia17), Screens.text(day17, R.id.titulo));
    }

    @Test
    public void aPlanOfOneTrainingALevelOpensItsOverviewAndGoesBackHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 3 with the medium level opens the overview C7ActN2 directly, its desc showing
        // levelMedio.
        levelDialog(main, 3).findViewById(R.id.levelMedio).performClick();
        C7ActN2 overview = Screens.follow(main, C7ActN2.class);
        assertEquals(overview.getString(R.string.levelMedio), Screens.text(overview, R.id.desc));
        // Back must finish the overview and explicitly start MainActivity.
        overview.onBackPressed();
        assertTrue(overview.isFinishing());
        assertEquals(MainActivity.class.getName(), Screens.started(overview));
    }

    @Test
    public void plan7sLastExerciseIsTheOneItsGetReadyScreenNames() throws Exception {
        // P15 and M15 of level 3 exist in the first commit; the overview lists the same exercise.
        String level = "com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n3.";
        // The title of the get-ready screen P15 names the exercise that follows; M15's title and
        // the overview's text15 must match it.
        String next = Screens.text(Screens.open(level + "p.P15"), R.id.titulo);
        assertEquals(next, Screens.text(Screens.open(level + "w.M15"), R.id.titulo));
        assertEquals(next, Screens.text(Robolectric.buildActivity(C7ActN3.class).setup().get(), R.id.text15));
    }

    @Test
    public void closeDialogLeavesTheTrainingForItsOverview() throws Exception {
        // M1 and M4 exist in the first commit, M2 is generated; M1's left arrow asks as well.
        for (String name : new String[]{"w.M4", "w.M2", "w.M1"}) {
            Activity screen = Screens.open(ENT1 + name);
            // Each screen is closed with buttonClose, or with its left arrow for M1, and
            // buttonSalir in the dialog must start the training's overview C5N1E1.
            screen.findViewById(name.equals("w.M1") ? R.id.left : R.id.buttonClose).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.buttonSalir).performClick();
            assertEquals(C5N1E1.class.getName(), Screens.next(screen));
            // Idling 60 s after leaving must start nothing, so the left screen's countdown never
            // fires.
            Screens.idle(60);
            assertNull(Screens.next(screen));
        }
    }

    @Test
    public void tabataTimerCountsDownPausesResumesAndOpensTheNextScreen() throws Exception {
        // Tabata training 3: M7 (20 s) and P2 (10 s) are generated, M2 exists.
        String[][] cases = {{"w.M7", "p.P15", "20"}, {"p.P2", "w.M2", "10"}, {"w.M2", "p.P3", "20"}};
        // Each case gives the screen opened, the screen it must start next and its countdown
        // length in seconds.
        for (String[] c : cases) {
            Activity screen = Screens.open(ENT3 + c[0]);
            assertTrue(screen.findViewById(R.id.ejer8) != null && screen.findViewById(R.id.ejer9) == null);
            int seconds = Integer.parseInt(c[2]);
            Screens.idle(5);
            screen.findViewById(R.id.pausa).performClick();
            String paused = Screens.text(screen, R.id.timer);
            // 5 s in, the display reads seconds minus 6, e.g. 14 for a 20 s screen; after
            // continuar and 3 s more it reads seconds minus 9, e.g. 11.
            assertEquals(String.valueOf(seconds - 6), paused);
            Screens.idle(60);
            assertEquals(paused, Screens.text(screen, R.id.timer));
            assertNull(Screens.next(screen));
            screen.findViewById(R.id.continuar).performClick();
            Screens.idle(3);
            assertEquals(String.valueOf(seconds - 9), Screens.text(screen, R.id.timer));
            assertNull(Screens.next(screen));
            // A further full countdown length of idling is enough for the screen to start the next
            // one.
            Screens.idle(seconds);
            assertEquals(ENT3 + c[1], Screens.next(screen));
        }
    }

    @Test
    public void continueWhileCountingOrRightAfterPauseOpensTheNextScreenOnce() throws Exception {
        // M4 exists in the first commit.
        Screens.continueOpensTheNextScreenOnce(ENT1 + "w.M4", ENT1 + "p.P5");
    }

    @Test
    public void aTrainingsLastScreenWhistlesItsEndOnceAfterContinueOrARecreate() throws Exception {
        int[] whistles = {0};
        // Each MediaPlayer that gets created counts as one whistle.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> whistles[0]++);
        // M15 exists in the first commit.
        Activity screen = Screens.open(ENT1 + "w.M15");
        Screens.idle(5);
        // continuar on the last screen must not add a whistle: 60 s later exactly one player has
        // been created.
        screen.findViewById(R.id.continuar).performClick();
        Screens.idle(60);
        assertEquals(1, whistles[0]);

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(ENT1 + "w.M15").asSubclass(Activity.class)).setup();
        Screens.idle(5);
        // The second instance and its recreated copy add only one whistle together, bringing the
        // count to 2 and not 3.
        controller.recreate();
        Screens.idle(60);
        assertEquals(2, whistles[0]);
    }
}
