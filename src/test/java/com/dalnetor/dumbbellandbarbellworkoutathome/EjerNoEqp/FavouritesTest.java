/*
 * Covers starring exercises in the no-equipment lists and the favourites screen, which both read
 * and write the same DBSQLiteHandler store. A star tapped on an Ejer4Act row adds a Word, FavAct
 * lists what the store holds, and a star tapped in FavAct removes both the row and the stored
 * Word. The main looper is idled after each list screen is built, so its RecyclerView has laid out
 * rows before findViewHolderForAdapterPosition is called.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dalnetor.dumbbellandbarbellworkoutathome.Screens;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.favouriteList.FavAct;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.sqlite.DBSQLiteHandler;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void aStarredExerciseShowsInFavouritesUntilItsStarIsTakenOff() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tab(home, EjerFragNoEquip.class).getView().findViewById(R.id.button4).performClick();
        assertEquals(Ejer4Act.class.getName(), Screens.started(home));
        Ejer4Act legs = Robolectric.buildActivity(Ejer4Act.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) legs.findViewById(R.id.reciclador);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgButton_Favourite).performClick();

        Screens.tab(home, EjerFragNoEquip.class).getView().findViewById(R.id.buttonFav).performClick();
        assertEquals(FavAct.class.getName(), Screens.started(home));
        FavAct favourites = Robolectric.buildActivity(FavAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView favs = (RecyclerView) favourites.findViewById(R.id.reciclador);
        // One favourite means the star on row 1 of the legs list stored exactly one Word, and its
        // title must be z05.
        assertEquals(1, favs.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = favs.findViewHolderForAdapterPosition(0);
        assertEquals(favourites.getString(R.string.z05),
                ((TextView) row.itemView.findViewById(R.id.txtView_Word)).getText().toString());

        row.itemView.findViewById(R.id.imgButton_Favourite).performClick();
        assertEquals(0, favs.getAdapter().getItemCount());
        // Both the adapter and a new DBSQLiteHandler are checked, so taking the star off must
        // update the list on screen and delete the stored row.
        assertEquals(0, new DBSQLiteHandler(favourites).getWords().size());
    }

    @Test
    public void aSavedStarComesOffAndBackAndTwoQuickTapsInFavouritesTakeItOffOnce() {
        RecyclerView legs = (RecyclerView) Robolectric.buildActivity(Ejer4Act.class).setup().get()
                .findViewById(R.id.reciclador);
        shadowOf(Looper.getMainLooper()).idle();
        legs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgButton_Favourite).performClick();

        // A new Ejer4Act shows the star saved by the previous one. The first tap removes it and
        // the second adds it back, each counted straight from the store.
        Ejer4Act again = Robolectric.buildActivity(Ejer4Act.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View star = ((RecyclerView) again.findViewById(R.id.reciclador)).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.imgButton_Favourite);
        star.performClick();
        assertEquals(0, new DBSQLiteHandler(again).getWords().size());
        star.performClick();
        assertEquals(1, new DBSQLiteHandler(again).getWords().size());

        FavAct favourites = Robolectric.buildActivity(FavAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView favs = (RecyclerView) favourites.findViewById(R.id.reciclador);
        View favStar = favs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgButton_Favourite);
        // Two taps in a row on the same favourites star must leave zero rows both on screen and in
        // the store.
        favStar.performClick();
        favStar.performClick();
        assertEquals(0, favs.getAdapter().getItemCount());
        assertEquals(0, new DBSQLiteHandler(favourites).getWords().size());
    }

    @Test
    public void theStoreAddsListsInOrderAndRemovesByName() {
        DBSQLiteHandler store = new DBSQLiteHandler(RuntimeEnvironment.getApplication());
        // The second video string contains an apostrophe, so the round trip checks that such text
        // is stored and read back unchanged.
        store.addWord(new Word("v1", R.string.z04, R.string.musculo_5, "z04.gif", R.string.Desc_z04));
        store.addWord(new Word("v'2", R.string.z05, R.string.musculo_1, "z05.gif", R.string.Desc_z05));

        // getWords is expected to return entries in the order they were added, so index 1 is the
        // second Word.
        ArrayList<Word> words = store.getWords();
        assertEquals(2, words.size());
        Word second = words.get(1);
        assertEquals("v'2", second.getVideo());
        assertEquals(R.string.z05, second.getWord());
        assertEquals(R.string.musculo_1, second.getPartOfSpeech());
        assertEquals("z05.gif", second.getGif());
        assertEquals(R.string.Desc_z05, second.getTexto());

        // Removal matches on the word resource alone. This Word has empty video and gif and zero
        // for its other ids, yet z04 is removed and z05 remains.
        store.removeWord(new Word("", R.string.z04, 0, "", 0));
        words = store.getWords();
        assertEquals(1, words.size());
        assertEquals(R.string.z05, words.get(0).getWord());
    }
}
