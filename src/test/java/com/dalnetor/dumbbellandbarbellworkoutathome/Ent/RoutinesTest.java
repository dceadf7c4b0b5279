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
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.uniquestudio.library.CircleCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoutinesTest {

    /** The list of the home-screen tab whose fragment is of the given class. */
    private static RecyclerView tabList(MainActivity main, Class<? extends Fragment> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return (RecyclerView) f.getView().findViewById(R.id.recicladort);
            }
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void routinesTabToAFreeRoutineItsListAndAnExerciseDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickRow(tabList(main, FragmentRutinas.class), 1);
        Rutina2Activity routine = follow(main, Rutina2Activity.class);

        routine.findViewById(R.id.Button2).performClick();
        Rutina2R2Activity list = follow(routine, Rutina2R2Activity.class);
        assertEquals("8", text(list, R.id.t_nEjercicios));

        clickRow((RecyclerView) list.findViewById(R.id.reciclador), 0);
        DetailRAct detail = follow(list, DetailRAct.class);
        assertEquals(detail.getString(R.string.man_m1_3), text(detail, R.id.titulo));
        assertEquals(detail.getString(R.string.hint_reps), text(detail, R.id.cantidad));
        assertEquals("15", text(detail, R.id.cantidad_a));
        assertEquals("2", text(detail, R.id.series_a));
        detail.findViewById(R.id.buttonVideo).performClick();
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getData().toString().startsWith("https://www.youtube.com/watch?v="));
    }

    @Test
    public void thirtyDayPlanKeepsADayDoneAndOpensARestDay() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickRow(tabList(main, FragmentPlanes.class), 0);
        Rutina7Activity plan = follow(main, Rutina7Activity.class);

        CircleCheckBox day1 = (CircleCheckBox) plan.findViewById(R.id.circle_check_box);
        assertFalse(day1.isChecked());
        day1.performClick();
        SharedPreferences sp = plan.getSharedPreferences("spWords", Activity.MODE_PRIVATE);
        assertTrue(sp.getBoolean("R1dia1", false));

        Rutina7Activity again = Robolectric.buildActivity(Rutina7Activity.class).setup().get();
        assertTrue(((CircleCheckBox) again.findViewById(R.id.circle_check_box)).isChecked());
        assertFalse(((CircleCheckBox) again.findViewById(R.id.circle_check_box_2)).isChecked());

        again.findViewById(R.id.Button4).performClick();
        DescansoActivity rest = follow(again, DescansoActivity.class);
        rest.findViewById(R.id.buttonClose).performClick();
        assertTrue(rest.isFinishing());
    }

    @Test
    public void premiumRoutineRowSendsANonSubscriberToSubscriptionAndASubscriberToTheRoutine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView routines = tabList(main, FragmentRutinas.class);
        clickRow(routines, 2);
        assertEquals(SubsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.getSharedPreferences("MyPrfDB", 0).edit().putBoolean(SubsActivity.monthlyId, true).commit();
        clickRow(routines, 2);
        assertEquals(Rutina3Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void musclePickerOpensTheChosenMusclesRoutines() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickRow(tabList(main, FragmentRutinas.class), 0);
        Rutina1Activity picker = follow(main, Rutina1Activity.class);

        picker.findViewById(R.id.Button3).performClick();
        Rutina1ActivityMusculo3 muscle = follow(picker, Rutina1ActivityMusculo3.class);
        assertEquals(muscle.getString(R.string.musculo_12), text(muscle, R.id.t_Titulo));

        muscle.findViewById(R.id.Button2).performClick();
        R2M3Activity list = follow(muscle, R2M3Activity.class);
        assertEquals(list.getString(R.string.musculo_12), text(list, R.id.t_level));
    }
}
