/*
 * Builds the card list for the musculo_7 screen. EjercicioBaseActivity creates an empty wordsList,
 * hands it to a RecyclerAdapter, shows getTitulo as the toolbar title and then calls
 * prepareWordsList to fill it. Each Word appended here becomes one card in a two-column grid, in
 * add order. A tap on card N copies the Word at index N into the "spWords" preferences for
 * WordActivity. The star on each card is checked and toggled in DBSQLiteHandler's "favoritos" list
 * by the Word's notes key, so those keys tie rows the user already saved to entries of this list.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * musculo_7: the m7 exercises (Ejercicio1/2/6/8/9Activity each list the mN group), barra then man.
 * The "Ejer_7_..._K" keys number straight through the list.
 */
public class Ejercicio7Activity extends EjercicioBaseActivity {

    /**
     * Called once from the base onCreate, before the list is filled; the result is a string
     * resource id passed to the toolbar's setTitle.
     */
    @Override
    protected int getTitulo() {
        // The same id is the muscle argument of every Word below, so each card's second text line
        // repeats this title.
        return R.string.musculo_7;
    }

    /**
     * The base class gave the adapter this very list object, so adding to wordsList here is enough
     * for the cards to show. Add order is grid order, left to right then down, and index i holds
     * key number i + 1.
     */
    @Override
    protected void prepareWordsList() {
        // Arguments in order: video id, name string, muscle string, GIF file name that the adapter
        // opens from the app's assets, text string, then the notes, reps, sets and weight keys.
        // Name and text share one string id here, and the GIF name is the same resource name plus
        // ".gif".
        wordsList.add(new Word("mpffm4_mJKE", R.string.barra_m7_1, R.string.musculo_7, "barra_m7_1.gif", R.string.barra_m7_1, "Ejer_7_Notas_1", "Ejer_7_Reps_1", "Ejer_7_Series_1", "Ejer_7_Peso_1"));
        // Two entries with the same notes key would share one star state, since hasWord matches on
        // that key alone within a list.
        wordsList.add(new Word("K7hIN0ZyAao", R.string.barra_m7_2, R.string.musculo_7, "barra_m7_2.gif", R.string.barra_m7_2, "Ejer_7_Notas_2", "Ejer_7_Reps_2", "Ejer_7_Series_2", "Ejer_7_Peso_2"));
        wordsList.add(new Word("0_O8BkrS0ns", R.string.barra_m7_3, R.string.musculo_7, "barra_m7_3.gif", R.string.barra_m7_3, "Ejer_7_Notas_3", "Ejer_7_Reps_3", "Ejer_7_Series_3", "Ejer_7_Peso_3"));
        wordsList.add(new Word("Cav2_2N9-d8", R.string.barra_m7_4, R.string.musculo_7, "barra_m7_4.gif", R.string.barra_m7_4, "Ejer_7_Notas_4", "Ejer_7_Reps_4", "Ejer_7_Series_4", "Ejer_7_Peso_4"));
        wordsList.add(new Word("uzgmDpCYrDU", R.string.barra_m7_5, R.string.musculo_7, "barra_m7_5.gif", R.string.barra_m7_5, "Ejer_7_Notas_5", "Ejer_7_Reps_5", "Ejer_7_Series_5", "Ejer_7_Peso_5"));
        wordsList.add(new Word("9-x4Zf7mwJk", R.string.barra_m7_6, R.string.musculo_7, "barra_m7_6.gif", R.string.barra_m7_6, "Ejer_7_Notas_6", "Ejer_7_Reps_6", "Ejer_7_Series_6", "Ejer_7_Peso_6"));
        wordsList.add(new Word("0PuG0p5MXMs", R.string.barra_m7_7, R.string.musculo_7, "barra_m7_7.gif", R.string.barra_m7_7, "Ejer_7_Notas_7", "Ejer_7_Reps_7", "Ejer_7_Series_7", "Ejer_7_Peso_7"));
        wordsList.add(new Word("I4uDAyk25nw", R.string.barra_m7_8, R.string.musculo_7, "barra_m7_8.gif", R.string.barra_m7_8, "Ejer_7_Notas_8", "Ejer_7_Reps_8", "Ejer_7_Series_8", "Ejer_7_Peso_8"));
        wordsList.add(new Word("CpQdOYwppbw", R.string.barra_m7_9, R.string.musculo_7, "barra_m7_9.gif", R.string.barra_m7_9, "Ejer_7_Notas_9", "Ejer_7_Reps_9", "Ejer_7_Series_9", "Ejer_7_Peso_9"));
        wordsList.add(new Word("Ai2nNHpF-VI", R.string.barra_m7_10, R.string.musculo_7, "barra_m7_10.gif", R.string.barra_m7_10, "Ejer_7_Notas_10", "Ejer_7_Reps_10", "Ejer_7_Series_10", "Ejer_7_Peso_10"));
        // From here the resource number runs ahead of the key: barra_m7_12 sits at index 10 and
        // gets key 11.
        wordsList.add(new Word("5pr-9FUZFX0", R.string.barra_m7_12, R.string.musculo_7, "barra_m7_12.gif", R.string.barra_m7_12, "Ejer_7_Notas_11", "Ejer_7_Reps_11", "Ejer_7_Series_11", "Ejer_7_Peso_11"));
        wordsList.add(new Word("kcvIlI96JwQ", R.string.barra_m7_13, R.string.musculo_7, "barra_m7_13.gif", R.string.barra_m7_13, "Ejer_7_Notas_12", "Ejer_7_Reps_12", "Ejer_7_Series_12", "Ejer_7_Peso_12"));
        wordsList.add(new Word("kP3lsV51r_w", R.string.barra_m7_14, R.string.musculo_7, "barra_m7_14.gif", R.string.barra_m7_14, "Ejer_7_Notas_13", "Ejer_7_Reps_13", "Ejer_7_Series_13", "Ejer_7_Peso_13"));
        wordsList.add(new Word("E_l9EiQOvlU", R.string.barra_m7_15, R.string.musculo_7, "barra_m7_15.gif", R.string.barra_m7_15, "Ejer_7_Notas_14", "Ejer_7_Reps_14", "Ejer_7_Series_14", "Ejer_7_Peso_14"));
        wordsList.add(new Word("_tMmqWRR9jo", R.string.barra_m7_16, R.string.musculo_7, "barra_m7_16.gif", R.string.barra_m7_16, "Ejer_7_Notas_15", "Ejer_7_Reps_15", "Ejer_7_Series_15", "Ejer_7_Peso_15"));
        wordsList.add(new Word("2U73BepNO-I", R.string.barra_m7_17, R.string.musculo_7, "barra_m7_17.gif", R.string.barra_m7_17, "Ejer_7_Notas_16", "Ejer_7_Reps_16", "Ejer_7_Series_16", "Ejer_7_Peso_16"));
        wordsList.add(new Word("HM6dOVRtag4", R.string.barra_m7_18, R.string.musculo_7, "barra_m7_18.gif", R.string.barra_m7_18, "Ejer_7_Notas_17", "Ejer_7_Reps_17", "Ejer_7_Series_17", "Ejer_7_Peso_17"));
        wordsList.add(new Word("-oDea5RXQwg", R.string.barra_m7_19, R.string.musculo_7, "barra_m7_19.gif", R.string.barra_m7_19, "Ejer_7_Notas_18", "Ejer_7_Reps_18", "Ejer_7_Series_18", "Ejer_7_Peso_18"));
        // The resource number jumps again: barra_m7_21 at index 18 takes key 19.
        wordsList.add(new Word("-0gfNtSHQhA", R.string.barra_m7_21, R.string.musculo_7, "barra_m7_21.gif", R.string.barra_m7_21, "Ejer_7_Notas_19", "Ejer_7_Reps_19", "Ejer_7_Series_19", "Ejer_7_Peso_19"));
        // Last barra entry, key 20; the 20 barra cards fill the first ten grid rows.
        wordsList.add(new Word("G82bd1oOk1E", R.string.barra_m7_22, R.string.musculo_7, "barra_m7_22.gif", R.string.barra_m7_22, "Ejer_7_Notas_20", "Ejer_7_Reps_20", "Ejer_7_Series_20", "Ejer_7_Peso_20"));
        // The man entries do not restart at 1: man_m7_1 is at index 20 and takes key 21, so the
        // keys stay distinct across the whole screen.
        wordsList.add(new Word("yqgVG9zGJmY", R.string.man_m7_1, R.string.musculo_7, "man_m7_1.gif", R.string.man_m7_1, "Ejer_7_Notas_21", "Ejer_7_Reps_21", "Ejer_7_Series_21", "Ejer_7_Peso_21"));
        wordsList.add(new Word("_3nKEb8CSGs", R.string.man_m7_2, R.string.musculo_7, "man_m7_2.gif", R.string.man_m7_2, "Ejer_7_Notas_22", "Ejer_7_Reps_22", "Ejer_7_Series_22", "Ejer_7_Peso_22"));
        wordsList.add(new Word("7DwzwQRzE94", R.string.man_m7_3, R.string.musculo_7, "man_m7_3.gif", R.string.man_m7_3, "Ejer_7_Notas_23", "Ejer_7_Reps_23", "Ejer_7_Series_23", "Ejer_7_Peso_23"));
        wordsList.add(new Word("X-YRKOOHBUw", R.string.man_m7_4, R.string.musculo_7, "man_m7_4.gif", R.string.man_m7_4, "Ejer_7_Notas_24", "Ejer_7_Reps_24", "Ejer_7_Series_24", "Ejer_7_Peso_24"));
        wordsList.add(new Word("KkApch9gRe4", R.string.man_m7_5, R.string.musculo_7, "man_m7_5.gif", R.string.man_m7_5, "Ejer_7_Notas_25", "Ejer_7_Reps_25", "Ejer_7_Series_25", "Ejer_7_Peso_25"));
        wordsList.add(new Word("Trx-CvoWemA", R.string.man_m7_6, R.string.musculo_7, "man_m7_6.gif", R.string.man_m7_6, "Ejer_7_Notas_26", "Ejer_7_Reps_26", "Ejer_7_Series_26", "Ejer_7_Peso_26"));
        wordsList.add(new Word("bvKir2bya_U", R.string.man_m7_7, R.string.musculo_7, "man_m7_7.gif", R.string.man_m7_7, "Ejer_7_Notas_27", "Ejer_7_Reps_27", "Ejer_7_Series_27", "Ejer_7_Peso_27"));
        wordsList.add(new Word("eE6Cu6Hcucc", R.string.man_m7_8, R.string.musculo_7, "man_m7_8.gif", R.string.man_m7_8, "Ejer_7_Notas_28", "Ejer_7_Reps_28", "Ejer_7_Series_28", "Ejer_7_Peso_28"));
        wordsList.add(new Word("UsJaPqr7v4E", R.string.man_m7_9, R.string.musculo_7, "man_m7_9.gif", R.string.man_m7_9, "Ejer_7_Notas_29", "Ejer_7_Reps_29", "Ejer_7_Series_29", "Ejer_7_Peso_29"));
        wordsList.add(new Word("O3RNgQlnXtc", R.string.man_m7_10, R.string.musculo_7, "man_m7_10.gif", R.string.man_m7_10, "Ejer_7_Notas_30", "Ejer_7_Reps_30", "Ejer_7_Series_30", "Ejer_7_Peso_30"));
        wordsList.add(new Word("ha3olCNhpMc", R.string.man_m7_11, R.string.musculo_7, "man_m7_11.gif", R.string.man_m7_11, "Ejer_7_Notas_31", "Ejer_7_Reps_31", "Ejer_7_Series_31", "Ejer_7_Peso_31"));
        wordsList.add(new Word("tqOW2TESSzI", R.string.man_m7_12, R.string.musculo_7, "man_m7_12.gif", R.string.man_m7_12, "Ejer_7_Notas_32", "Ejer_7_Reps_32", "Ejer_7_Series_32", "Ejer_7_Peso_32"));
        // man_m7_14 at index 32 takes key 33; the man resource numbers skip as well, the keys do
        // not.
        wordsList.add(new Word("x3Rbj9UgQLc", R.string.man_m7_14, R.string.musculo_7, "man_m7_14.gif", R.string.man_m7_14, "Ejer_7_Notas_33", "Ejer_7_Reps_33", "Ejer_7_Series_33", "Ejer_7_Peso_33"));
        wordsList.add(new Word("WjL79fO2YF4", R.string.man_m7_15, R.string.musculo_7, "man_m7_15.gif", R.string.man_m7_15, "Ejer_7_Notas_34", "Ejer_7_Reps_34", "Ejer_7_Series_34", "Ejer_7_Peso_34"));
        wordsList.add(new Word("6CIwDijVLuQ", R.string.man_m7_16, R.string.musculo_7, "man_m7_16.gif", R.string.man_m7_16, "Ejer_7_Notas_35", "Ejer_7_Reps_35", "Ejer_7_Series_35", "Ejer_7_Peso_35"));
        wordsList.add(new Word("tTL2pVy9hiY", R.string.man_m7_18, R.string.musculo_7, "man_m7_18.gif", R.string.man_m7_18, "Ejer_7_Notas_36", "Ejer_7_Reps_36", "Ejer_7_Series_36", "Ejer_7_Peso_36"));
        wordsList.add(new Word("lFpFnrBpZWw", R.string.man_m7_20, R.string.musculo_7, "man_m7_20.gif", R.string.man_m7_20, "Ejer_7_Notas_37", "Ejer_7_Reps_37", "Ejer_7_Series_37", "Ejer_7_Peso_37"));
        wordsList.add(new Word("M5423gYBkpU", R.string.man_m7_21, R.string.musculo_7, "man_m7_21.gif", R.string.man_m7_21, "Ejer_7_Notas_38", "Ejer_7_Reps_38", "Ejer_7_Series_38", "Ejer_7_Peso_38"));
        wordsList.add(new Word("CoQBvYXcNzs", R.string.man_m7_22, R.string.musculo_7, "man_m7_22.gif", R.string.man_m7_22, "Ejer_7_Notas_39", "Ejer_7_Reps_39", "Ejer_7_Series_39", "Ejer_7_Peso_39"));
        wordsList.add(new Word("UdMloSzhbZc", R.string.man_m7_23, R.string.musculo_7, "man_m7_23.gif", R.string.man_m7_23, "Ejer_7_Notas_40", "Ejer_7_Reps_40", "Ejer_7_Series_40", "Ejer_7_Peso_40"));
        wordsList.add(new Word("msdFFXKj_Sw", R.string.man_m7_24, R.string.musculo_7, "man_m7_24.gif", R.string.man_m7_24, "Ejer_7_Notas_41", "Ejer_7_Reps_41", "Ejer_7_Series_41", "Ejer_7_Peso_41"));
        wordsList.add(new Word("lKKARzWTQAY", R.string.man_m7_25, R.string.musculo_7, "man_m7_25.gif", R.string.man_m7_25, "Ejer_7_Notas_42", "Ejer_7_Reps_42", "Ejer_7_Series_42", "Ejer_7_Peso_42"));
        // Changing the notes key on a line like this one cuts it off from saved rows.
        // DBSQLiteHandler matches rows only on list name and notes, so rows saved under
        // "Ejer_7_Notas_43" would no longer fill the star or be removed by it.
        wordsList.add(new Word("a66ub9xeb40", R.string.man_m7_29, R.string.musculo_7, "man_m7_29.gif", R.string.man_m7_29, "Ejer_7_Notas_43", "Ejer_7_Reps_43", "Ejer_7_Series_43", "Ejer_7_Peso_43"));
        wordsList.add(new Word("6m0WZ5g9RyI", R.string.man_m7_30, R.string.musculo_7, "man_m7_30.gif", R.string.man_m7_30, "Ejer_7_Notas_44", "Ejer_7_Reps_44", "Ejer_7_Series_44", "Ejer_7_Peso_44"));
        wordsList.add(new Word("x05hmkmEVc8", R.string.man_m7_31, R.string.musculo_7, "man_m7_31.gif", R.string.man_m7_31, "Ejer_7_Notas_45", "Ejer_7_Reps_45", "Ejer_7_Series_45", "Ejer_7_Peso_45"));
        // Final entry, key 46 at index 45, so the screen has 46 cards in 23 full rows of two. An
        // exercise appended after it would take key 47 and leave every existing key and position
        // unchanged.
        wordsList.add(new Word("LyRT_si_a7k", R.string.man_m7_34, R.string.musculo_7, "man_m7_34.gif", R.string.man_m7_34, "Ejer_7_Notas_46", "Ejer_7_Reps_46", "Ejer_7_Series_46", "Ejer_7_Peso_46"));
    }
}
