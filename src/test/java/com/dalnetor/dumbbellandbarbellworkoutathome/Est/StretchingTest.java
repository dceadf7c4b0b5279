/*
 * Walks the stretching section: from the home screen's stretching tab into RutEst, whose pager
 * holds a routines tab and a classes tab, then into routines, muscle lists, stretch details and a
 * timed stretch class. Timed screens are moved on with next, which idles the main looper for 31
 * seconds and then follows the activity that was started. Done ticks and the gif name a detail
 * shows are read from the spWords preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.DetailRAct;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.C3Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.Est1R1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R.R2M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R1ActM4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.Est1R2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R.R2R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.Est2R2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.Est3R1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R.Est3R1R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Screens;
import com.uniquestudio.library.CircleCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StretchingTest {

    /** Home screen, its stretching tab, then RutEst. */
    private static RutEst openStretching() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tab(main, FragmentEst.class).getView().findViewById(R.id.buttonEst).performClick();
        return Screens.follow(main, RutEst.class);
    }

    /** The list of RutEst's tab at position (0: routines, 1: classes). */
    private static RecyclerView tabList(RutEst stretching, int position) {
        ViewPager pager = (ViewPager) stretching.findViewById(R.id.pager);
        // The pager switches without animation and the looper is idled, so the chosen tab's
        // fragment has a view before the list is looked up in it.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        return (RecyclerView) tabs.getItem(position).getView().findViewById(R.id.recicladort);
    }

    /** Lets the screen's countdown run out, then builds the screen it opened. */
    private static Activity next(Activity screen, String name) throws Exception {
        // Any screen in a chain whose countdown is longer than 31 seconds would not yet have
        // started the screen after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Class.forName with asSubclass lets callers give the screen as a string, and it throws
        // ClassCastException if the named class is not an Activity.
        return Screens.follow(screen, Class.forName(name).asSubclass(Activity.class));
    }

    @Test
    public void homeTabToARoutineItsListAndAStretchDetail() {
        RutEst stretching = openStretching();
        Screens.clickRow(tabList(stretching, 0), 1);
        Est1R2Act routine = Screens.follow(stretching, Est1R2Act.class);
        assertEquals(routine.getString(R.string.est1_rutina_2), Screens.text(routine, R.id.t_Titulo));

        routine.findViewById(R.id.Button2).performClick();
        R2R2 list = Screens.follow(routine, R2R2.class);
        // R2R2 lists 4 stretches. Its row 1 detail is est_17 labelled with hint_secs, so stretches
        // are counted in seconds.
        assertEquals("4", Screens.text(list, R.id.t_nEjercicios));

        Screens.clickRow((RecyclerView) list.findViewById(R.id.reciclador), 1);
        DetailRAct detail = Screens.follow(list, DetailRAct.class);
        assertEquals(detail.getString(R.string.est_17), Screens.text(detail, R.id.titulo));
        assertEquals(detail.getString(R.string.hint_secs), Screens.text(detail, R.id.cantidad));

        // The second stretch of another routine's list shows its own animation.
        Screens.clickRow(tabList(stretching, 0), 10);
        Est3R1Act other = Screens.follow(stretching, Est3R1Act.class);
        other.findViewById(R.id.Button1).performClick();
        Est3R1R1 otherList = Screens.follow(other, Est3R1R1.class);
        Screens.clickRow((RecyclerView) otherList.findViewById(R.id.reciclador), 1);
        detail = Screens.follow(otherList, DetailRAct.class);
        assertEquals(detail.getString(R.string.est_02), Screens.text(detail, R.id.titulo));
        assertEquals("est_02.gif", detail.getSharedPreferences("spWords", 0).getString("gif", null));
    }

    @Test
    public void aMuscleListsStretchDetailShowsItsDescription() {
        RutEst stretching = openStretching();
        // The route runs from row 0 to Est1R1Act, then its Button4 to R1ActM4, then Button2 to
        // R2M4. The first stretch there must be est_01 with its Desc_est_01 text.
        Screens.clickRow(tabList(stretching, 0), 0);
        Est1R1Act routine = Screens.follow(stretching, Est1R1Act.class);
        routine.findViewById(R.id.Button4).performClick();
        R1ActM4 muscle = Screens.follow(routine, R1ActM4.class);
        muscle.findViewById(R.id.Button2).performClick();
        R2M4 list = Screens.follow(muscle, R2M4.class);

        Screens.clickRow((RecyclerView) list.findViewById(R.id.reciclador), 0);
        DetailRAct detail = Screens.follow(list, DetailRAct.class);
        assertEquals(detail.getString(R.string.est_01), Screens.text(detail, R.id.titulo));
        assertEquals(detail.getString(R.string.Desc_est_01), Screens.text(detail, R.id.texto));
    }

    @Test
    public void guidedStretchClassFromItsOverviewThroughItsFirstAndLastScreen() throws Exception {
        RutEst stretching = openStretching();
        Screens.clickRow(tabList(stretching, 1), 2);
        C3Act overview = Screens.follow(stretching, C3Act.class);
        assertEquals(overview.getString(R.string.est_clases_03), Screens.text(overview, R.id.titulo));

        overview.findViewById(R.id.continuar).performClick();
        // Screen classes are loaded by name from the class's package. w.M1 comes first, then each
        // listed number n adds p.P then w.M, so the chain runs w.M1, p.P2, w.M2 up to p.P6, w.M6
        // and then jumps to p.P15, w.M15.
        String pkg = "com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.";
        Activity screen = next(overview, pkg + "w.M1");
        assertEquals(screen.getString(R.string.est_02), Screens.text(screen, R.id.titulo));
        for (String n : new String[]{"2", "3", "4", "5", "6", "15"}) {
            screen = next(screen, pkg + "p.P" + n);
            screen = next(screen, pkg + "w.M" + n);
        }
        assertEquals(screen.getString(R.string.est_63), Screens.text(screen, R.id.titulo));
        // On the final screen the right control is GONE. After 26 more seconds the timer shows the
        // end text, and the activity must still be open.
        assertEquals(View.GONE, screen.findViewById(R.id.right).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertEquals(screen.getString(R.string.end), Screens.text(screen, R.id.timer));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRoutinesDoneTickIsKept() {
        Est2R2Act routine = Robolectric.buildActivity(Est2R2Act.class).setup().get();
        CircleCheckBox third = (CircleCheckBox) routine.findViewById(R.id.circle_check_box_3);
        assertFalse(third.isChecked());
        third.performClick();
        // The third box is stored as Est2R2R3 in spWords. A new Est2R2Act reads it back ticked
        // while the first box stays unticked.
        assertTrue(routine.getSharedPreferences("spWords", 0).getBoolean("Est2R2R3", false));

        Est2R2Act again = Robolectric.buildActivity(Est2R2Act.class).setup().get();
        assertTrue(((CircleCheckBox) again.findViewById(R.id.circle_check_box_3)).isChecked());
        assertFalse(((CircleCheckBox) again.findViewById(R.id.circle_check_box)).isChecked());

        // A list that copies its twin's stretches shows its own routine as the level.
        again.findViewById(R.id.Button1).performClick();
        Est2R2R1 list = Screens.follow(again, Est2R2R1.class);
        assertEquals(list.getString(R.string.est2_rutina_2), Screens.text(list, R.id.t_level));
    }

    @Test
    public void closeDialogGoesToTheOverviewAndItsBackToStretching() throws Exception {
        C3Act overview = Robolectric.buildActivity(C3Act.class).setup().get();
        overview.findViewById(R.id.continuar).performClick();
        Activity first = next(overview, "com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w.M1");
        Activity pause = next(first, "com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.p.P2");
        Activity second = next(pause, "com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.w.M2");

        second.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While the exit dialog is showing, three seconds of idling must leave the timer text
        // unchanged, so the back press must have paused the countdown.
        String timer = Screens.text(second, R.id.timer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(timer, Screens.text(second, R.id.timer));

        dialog.findViewById(R.id.buttonSalir).performClick();
        // The dialog's exit button returns to the C3Act overview, and that overview's back press
        // must finish it and start RutEst by name.
        C3Act back = Screens.follow(second, C3Act.class);
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(RutEst.class.getName(), Screens.started(back));
    }

    @Test
    public void continueWhileCountingOrRightAfterPauseOpensTheNextScreenOnce() throws Exception {
        String stretchClass = "com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C3.";
        // The shared check runs on w.M1 and the p.P2 screen it opens, so renaming either class
        // breaks these string names.
        Screens.continueOpensTheNextScreenOnce(stretchClass + "w.M1", stretchClass + "p.P2");
    }
}
