/*
 * Drives the free class 2 workout and the classes tab under Robolectric, checking how its screens
 * chain into one another and how their countdowns behave. tapClass starts the home activity, taps
 * one row of the classes tab and returns the Intent that tap launched, while timer reads a
 * screen's countdown text. Several tests open a workout screen by class name through Screens, move
 * the main looper on with Screens.idle, and then check which activity the screen started next, or
 * that it started none. CLS2 is joined to short names such as w.M1 or P.P4 to build those class
 * names.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Screens;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases.VideoRecClases1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;


@RunWith(RobolectricTestRunner.class)
public class ClassesTest {

    /**
     * Package prefix of the class 2 screens; appending a subpackage and class, e.g. CLS2 + "w.M1",
     * gives the full name that Screens.open takes and Screens.next returns.
     */
    private static final String CLS2 = "com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.";

    /** Starts the home screen and taps row position of the classes tab; returns what it started. */
    private static Intent tapClass(int position) {
        // setup() takes the home activity through create, start and resume, so its tabs exist
        // before the classes tab's recicladort list is looked up.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.clickRow((RecyclerView) Screens.tab(home, FragmentClases.class).getView()
                .findViewById(R.id.recicladort), position);
        // Returns null if the tap started nothing; callers read the component's class name to
        // learn which screen the row leads to.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String timer(Activity screen) {
        // On the last screen, once its countdown has run out, this text is the end string rather
        // than a number, as the first test checks.
        return ((TextView) screen.findViewById(R.id.timer)).getText().toString();
    }

    @Test
    public void freeClassFromTheHomeTabRunsFromItsOverviewToTheEnd() throws Exception {
        // Position 1 of the classes list must launch Cl2Act directly, and that Intent is reused to
        // build the overview so anything it carries reaches it.
        Intent intent = tapClass(1);
        assertEquals(Cl2Act.class.getName(), intent.getComponent().getClassName());
        Activity overview = Robolectric.buildActivity(Cl2Act.class, intent).setup().get();
        // The overview lists its exercises in text01 to text15; the first and the fifteenth are
        // checked against the strings z02 and z95.
        assertEquals(overview.getString(R.string.z02), ((TextView) overview.findViewById(R.id.text01)).getText().toString());
        assertEquals(overview.getString(R.string.z95), ((TextView) overview.findViewById(R.id.text15)).getText().toString());
        // continuar starts a lead-in: after 9 s nothing has been started, but 2 s later, 11 s in
        // all, the first exercise screen w.M1 has been.
        overview.findViewById(R.id.continuar).performClick();
        Screens.idle(9);
        assertNull(Screens.next(overview));
        Screens.idle(2);
        String name = Screens.next(overview);
        assertEquals(CLS2 + "w.M1", name);

        // Every screen's countdown opens the next one: M1, P2, M2, ..., P15, M15.
        int screens = 0;
        Activity screen;
        // Each pass opens the named screen, idles 41 s, one second past a 40-second countdown, and
        // follows what it started; the first screen that starts nothing ends the loop.
        while (true) {
            screen = Screens.open(name);
            screens++;
            Screens.idle(41);
            String following = Screens.next(screen);
            if (following == null) {
                break;
            }
            name = following;
        }
        // 15 exercise screens and the 14 pauses between them make 29; the last must be M15, show
        // the end text and hide its right arrow.
        assertEquals(29, screens);
        assertEquals(CLS2 + "w.M15", screen.getClass().getName());
        assertEquals(screen.getString(R.string.end), timer(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.right).getVisibility());
    }

    @Test
    public void pauseHoldsTheTimerAndContinueResumesIt() throws Exception {
        // M3 exists in the first commit; M2 is an engine subclass.
        for (String[] s : new String[][]{{"w.M3", "P.P4"}, {"w.M2", "P.P3"}}) {
            // Each pair is the screen under test and the screen its countdown must start once it
            // has run out.
            Activity screen = Screens.open(CLS2 + s[0]);
            Screens.idle(5);
            screen.findViewById(R.id.pausa).performClick();
            String paused = timer(screen);
            // 60 s is longer than the whole countdown, so an unchanged number and no started
            // screen show that the pause really holds.
            Screens.idle(60);
            assertEquals(paused, timer(screen));
            assertNull(Screens.next(screen));
            // 40 s screens: about 35 s were left when paused.
            screen.findViewById(R.id.continuar).performClick();
            Screens.idle(30);
            // The pause text must be numeric: 30 s after continuar the shown number is 30 lower,
            // e.g. 35 becomes 5, and 6 s more runs it out.
            assertEquals(String.valueOf(Integer.parseInt(paused) - 30), timer(screen));
            assertNull(Screens.next(screen));
            Screens.idle(6);
            assertEquals(CLS2 + s[1], Screens.next(screen));
        }
    }

    @Test
    public void previousArrowOpensTheScreenBefore() throws Exception {
        // P4 exists; M2 and P7 are engine subclasses.
        String[][] cases = {{"P.P4", "w.M3"}, {"w.M2", "P.P2"}, {"P.P7", "w.M6"}};
        // Each pair is the screen opened and the screen its left arrow must start, e.g. P.P4 leads
        // back to w.M3.
        for (String[] c : cases) {
            Activity screen = Screens.open(CLS2 + c[0]);
            screen.findViewById(R.id.left).performClick();
            assertEquals(CLS2 + c[1], Screens.next(screen));
            // The arrow also finishes the current screen, and idling 60 s afterwards must start
            // nothing, so the abandoned countdown never opens a second screen.
            assertTrue(screen.isFinishing());
            Screens.idle(60);
            assertNull(Screens.next(screen));
        }
    }

    @Test
    public void closeDialogReturnsToTheOverview() throws Exception {
        // Two screens are closed through buttonClose and w.M1 through its left arrow; each path
        // shows a dialog whose buttonSalir must start Cl2Act.
        for (String name : new String[]{"w.M3", "w.M2", "w.M1"}) {
            Activity screen = Screens.open(CLS2 + name);
            if (name.equals("w.M1")) {
                // The first screen's left arrow asks to close as well.
                screen.findViewById(R.id.left).performClick();
            } else {
                screen.findViewById(R.id.buttonClose).performClick();
            }
            // getLatestDialog returns the most recently shown dialog, which is the one the tap
            // just opened.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.buttonSalir).performClick();
            assertEquals(Cl2Act.class.getName(), Screens.next(screen));
            // The screen closes, so back from the overview does not return into it.
            assertTrue(screen.isFinishing());
            // The timer stays stopped behind the overview.
            Screens.idle(60);
            assertNull(Screens.next(screen));
        }
    }

    @Test
    public void continueWhileCountingOrRightAfterPauseOpensTheNextScreenOnce() throws Exception {
        // M3 exists in the first commit; M2 is an engine subclass.
        Screens.continueOpensTheNextScreenOnce(CLS2 + "w.M3", CLS2 + "P.P4");
        Screens.continueOpensTheNextScreenOnce(CLS2 + "w.M2", CLS2 + "P.P3");
        // The overview gets the same check: two continuar taps one second apart must start w.M1
        // only once, and allStarted must hold nothing else.
        Activity overview = Robolectric.buildActivity(Cl2Act.class).setup().get();
        overview.findViewById(R.id.continuar).performClick();
        Screens.idle(1);
        overview.findViewById(R.id.continuar).performClick();
        Screens.idle(20);
        assertEquals(Collections.singletonList(CLS2 + "w.M1"), Screens.allStarted(overview));
    }

    @Test
    public void leavingTheAppPausesTheCountdownUntilTheScreenIsBack() throws Exception {
        for (String[] s : new String[][]{{"w.M3", "P.P4"}, {"w.M2", "P.P3"}}) {
            // A controller is kept so the same screen can later be paused, stopped, started and
            // resumed, as when the user leaves the app and comes back.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(CLS2 + s[0]).asSubclass(Activity.class)).setup();
            Screens.idle(5);
            // While backgrounded, 60 s of idling must start nothing.
            controller.pause().stop();
            Screens.idle(60);
            assertNull(Screens.next(controller.get()));
            controller.start().resume();
            // About 35 s of the 40 were left when the app was left.
            Screens.idle(30);
            assertNull(Screens.next(controller.get()));
            Screens.idle(6);
            // 36 s after resuming are needed in total, 30 with no result and then 6 more, which
            // holds only if no time ran out while the screen was stopped.
            assertEquals(CLS2 + s[1], Screens.next(controller.get()));
        }
    }

    @Test
    public void withTheVoiceOffAResumedPauseStaysQuietAndStillWhistles() throws Exception {
        // commit() writes synchronously, so voz is already false when the pause screen below is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("voz", false).commit();
        int[] whistles = {0};
        // Each MediaPlayer that gets created counts as one whistle; the one-element array lets the
        // lambda change the count.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> whistles[0]++);
        Activity pause = Screens.open(CLS2 + "P.P4");
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Reports the voice engine as ready by calling its stored init listener with SUCCESS.
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Screens.idle(5);
        pause.findViewById(R.id.pausa).performClick();
        pause.findViewById(R.id.continuar).performClick();
        Screens.idle(60);
        // After a pause and a continue, the 60 s run must reach w.M4 with nothing spoken and
        // exactly one player created.
        assertEquals(CLS2 + "w.M4", Screens.next(pause));
        assertTrue(shadowOf(voice).getSpokenTextList().isEmpty());
        assertEquals(1, whistles[0]);
    }

    @Test
    public void anExercisesVideoIsTheSameOnEveryScreenAndOverviewThatShowsIt() throws Exception {
        String cls = "com.dalnetor.dumbbellandbarbellworkoutathome.Cls.";
        // The value Screens.video reads for one exercise must match across its pause screen, its
        // exercise screen and its row layoutEjer05 in the Cl10Act overview.
        String z22 = Screens.video(Screens.open(cls + "Cls10.p.P5"), R.id.info);
        assertEquals(z22, Screens.video(Screens.open(cls + "Cls10.w.M5"), R.id.info));
        assertEquals(z22, Screens.video(Screens.open(cls + "Cls10.Cl10Act"), R.id.layoutEjer05));

        // A second exercise is checked the same way across packages: Cls1, the Cls4 plan screens
        // and the layoutEjer04 row of the Clase6Nivel1Entreno17 overview.
        String z59 = Screens.video(Screens.open(cls + "Cls1.M2.p.P4"), R.id.info);
        assertEquals(z59, Screens.video(Screens.open(cls + "Plns.Cls4.n3.Ent7.p.P4"), R.id.info));
        assertEquals(z59, Screens.video(Screens.open(cls + "Plns.Cls4.n3.Ent7.w.M4"), R.id.info));
        assertEquals(z59, Screens.video(Screens.open(cls + "Plns.Cls6.n1.Ent17.Clase6Nivel1Entreno17"),
                R.id.layoutEjer04));
    }

    @Test
    public void premiumRowsStayLockedForNonSubscribers() throws Exception {
        // For a non-subscriber, row 5 goes straight to SubsActivity, while row 7 first opens the
        // VideoRecClases1 screen.
        assertEquals(SubsActivity.class.getName(), tapClass(5).getComponent().getClassName());
        Intent video = tapClass(7);
        assertEquals(VideoRecClases1.class.getName(), video.getComponent().getClassName());
        Activity rec = Robolectric.buildActivity(VideoRecClases1.class, video).setup().get();
        // No video ad ever comes from the stand-in, so the class does not open.
        rec.findViewById(R.id.buttonVideo).performClick();
        assertNull(Screens.next(rec));
        // buttonPro is the other way out of that screen and starts SubsActivity.
        rec.findViewById(R.id.buttonPro).performClick();
        assertEquals(SubsActivity.class.getName(), Screens.next(rec));
    }
}
