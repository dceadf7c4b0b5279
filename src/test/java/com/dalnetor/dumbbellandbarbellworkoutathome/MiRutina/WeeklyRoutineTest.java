/*
 * Drives the weekly routine end to end under Robolectric. From the home screen's exercise tab it
 * opens a muscle group, opens that group's second exercise and ticks its day-3 box. It then checks
 * that the routine tab's third day lists exactly that exercise, that the exercise reopens with the
 * box still ticked, and that day 1 stays empty. Each screen is built without the intent its tap
 * produced, so the tick can only reach the day list through the app's own saved state.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.EjerFrag;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.Ejercicio7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Screens;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.wordActivity.WordActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList.FavouriteListActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MiRutina.favouriteList.FavouriteListActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeeklyRoutineTest {

    @Test
    public void aDayListsTheExercisesTickedForIt() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping button7 on the exercise tab must start Ejercicio7Activity, and Screens.started
        // also asserts that the manifest resolves that intent.
        Screens.tab(home, EjerFrag.class).getView().findViewById(R.id.button7).performClick();
        assertEquals(Ejercicio7Activity.class.getName(), Screens.started(home));
        // Built from scratch rather than from the started intent, so the muscle screen must work
        // from its defaults.
        Ejercicio7Activity muscle = Robolectric.buildActivity(Ejercicio7Activity.class).setup().get();
        // Row index 1 is the group's second exercise, which is why the day list is later expected
        // to show barra_m7_2.
        Screens.clickRow((RecyclerView) muscle.findViewById(R.id.reciclador), 1);
        WordActivity exercise = Robolectric.buildActivity(WordActivity.class).setup().get();
        ((CheckBox) exercise.findViewById(R.id.dia3)).performClick();

        RecyclerView days = (RecyclerView) Screens.tab(home, MiRutinaHomeFragment.class).getView()
                .findViewById(R.id.reciclador);
        // Adapter position 2 is the third day, matching the dia3 box ticked above, and tapping it
        // must start FavouriteListActivity3.
        days.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(FavouriteListActivity3.class.getName(), Screens.started(home));
        FavouriteListActivity3 day = Robolectric.buildActivity(FavouriteListActivity3.class).setup().get();
        assertEquals(day.getString(R.string.dia3), day.getSupportActionBar().getTitle().toString());
        // Idling lets the day list post its rows before they are counted and read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) day.findViewById(R.id.reciclador);
        // Only the single exercise ticked for day 3 shows up.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(day.getString(R.string.barra_m7_2), ((TextView) list.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.txtView_Word)).getText().toString());

        // The day's card opens the exercise, whose day-3 box is ticked; day 1 stays empty.
        Screens.clickRow((RecyclerView) day.findViewById(R.id.reciclador), 0);
        // A freshly built WordActivity, so a checked dia3 box shows that the tick is read back and
        // not left over from the earlier instance.
        WordActivity fromDay = Robolectric.buildActivity(WordActivity.class).setup().get();
        assertEquals(true, ((CheckBox) fromDay.findViewById(R.id.dia3)).isChecked());
        // Day 1 had nothing ticked, so its list must be empty.
        FavouriteListActivity1 monday = Robolectric.buildActivity(FavouriteListActivity1.class).setup().get();
        assertEquals(0, ((RecyclerView) monday.findViewById(R.id.reciclador)).getAdapter().getItemCount());

        // Two quick taps on the card's star take it off the day once.
        View star = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgButton_Favourite);
        star.performClick();
        star.performClick();
        // The count must be zero after both taps: the second tap must not add the exercise back.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
