/*
 * Supplies EjercicioBaseActivity with the musculo_4 title and 17 Word entries drawn from the m3
 * exercises. Each entry is labelled musculo_4 and given Ejer_4 keys numbered by its position in
 * the list.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * musculo_4: the m3 exercises that program dialogs name beside musculo_4 (no m4 group exists),
 * barra then man.
 * The "Ejer_4_..._K" keys number straight through the list.
 */
public class Ejercicio4Activity extends EjercicioBaseActivity {

    /**
     * This must match the musculo_4 group argument used in each Word below.
     */
    @Override
    protected int getTitulo() {
        return R.string.musculo_4;
    }

    /**
     * Each entry copies the id string, gif file and name resource of the same exercise in
     * Ejercicio3Activity, but the keys are renumbered from 1. For example, barra_m3_4 is K 2 here
     * against K 4 there, and the Ejer_4 prefix keeps the two lists from sharing any key string.
     */
    @Override
    protected void prepareWordsList() {
        // Nine barra entries come first, taking K 1 to 9 in rising m3 order: 1, 4, 8, 9, 10, 15,
        // 17, 20 and 26.
        wordsList.add(new Word("UXKtMxFOe6M", R.string.barra_m3_1, R.string.musculo_4, "barra_m3_1.gif", R.string.barra_m3_1, "Ejer_4_Notas_1", "Ejer_4_Reps_1", "Ejer_4_Series_1", "Ejer_4_Peso_1"));
        wordsList.add(new Word("QTMg2_gVyXU", R.string.barra_m3_4, R.string.musculo_4, "barra_m3_4.gif", R.string.barra_m3_4, "Ejer_4_Notas_2", "Ejer_4_Reps_2", "Ejer_4_Series_2", "Ejer_4_Peso_2"));
        wordsList.add(new Word("s9szaaMkMdY", R.string.barra_m3_8, R.string.musculo_4, "barra_m3_8.gif", R.string.barra_m3_8, "Ejer_4_Notas_3", "Ejer_4_Reps_3", "Ejer_4_Series_3", "Ejer_4_Peso_3"));
        wordsList.add(new Word("zQdnfZpEVho", R.string.barra_m3_9, R.string.musculo_4, "barra_m3_9.gif", R.string.barra_m3_9, "Ejer_4_Notas_4", "Ejer_4_Reps_4", "Ejer_4_Series_4", "Ejer_4_Peso_4"));
        wordsList.add(new Word("E3_Kr-3FZwE", R.string.barra_m3_10, R.string.musculo_4, "barra_m3_10.gif", R.string.barra_m3_10, "Ejer_4_Notas_5", "Ejer_4_Reps_5", "Ejer_4_Series_5", "Ejer_4_Peso_5"));
        // The keys are literal text, so inserting an exercise between these lines shifts nothing
        // automatically; every later K has to be edited by hand to keep the numbering straight.
        wordsList.add(new Word("2kt9o2PNYZ0", R.string.barra_m3_15, R.string.musculo_4, "barra_m3_15.gif", R.string.barra_m3_15, "Ejer_4_Notas_6", "Ejer_4_Reps_6", "Ejer_4_Series_6", "Ejer_4_Peso_6"));
        wordsList.add(new Word("Ty7tQLXEha4", R.string.barra_m3_17, R.string.musculo_4, "barra_m3_17.gif", R.string.barra_m3_17, "Ejer_4_Notas_7", "Ejer_4_Reps_7", "Ejer_4_Series_7", "Ejer_4_Peso_7"));
        wordsList.add(new Word("1FDYUAsPMV8", R.string.barra_m3_20, R.string.musculo_4, "barra_m3_20.gif", R.string.barra_m3_20, "Ejer_4_Notas_8", "Ejer_4_Reps_8", "Ejer_4_Series_8", "Ejer_4_Peso_8"));
        wordsList.add(new Word("ImbwIYYQu18", R.string.barra_m3_26, R.string.musculo_4, "barra_m3_26.gif", R.string.barra_m3_26, "Ejer_4_Notas_9", "Ejer_4_Reps_9", "Ejer_4_Series_9", "Ejer_4_Peso_9"));
        // The man entries continue at K 10 after the nine barra ones, so man_m3_1 is K 10 here but
        // K 20 in Ejercicio3Activity.
        wordsList.add(new Word("HApp2x3oACg", R.string.man_m3_1, R.string.musculo_4, "man_m3_1.gif", R.string.man_m3_1, "Ejer_4_Notas_10", "Ejer_4_Reps_10", "Ejer_4_Series_10", "Ejer_4_Peso_10"));
        wordsList.add(new Word("hsMqF-tBVyM", R.string.man_m3_4, R.string.musculo_4, "man_m3_4.gif", R.string.man_m3_4, "Ejer_4_Notas_11", "Ejer_4_Reps_11", "Ejer_4_Series_11", "Ejer_4_Peso_11"));
        wordsList.add(new Word("i4hJLPsjNgU", R.string.man_m3_5, R.string.musculo_4, "man_m3_5.gif", R.string.man_m3_5, "Ejer_4_Notas_12", "Ejer_4_Reps_12", "Ejer_4_Series_12", "Ejer_4_Peso_12"));
        wordsList.add(new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.musculo_4, "man_m3_7.gif", R.string.man_m3_7, "Ejer_4_Notas_13", "Ejer_4_Reps_13", "Ejer_4_Series_13", "Ejer_4_Peso_13"));
        wordsList.add(new Word("fPjRfkdWDZc", R.string.man_m3_10, R.string.musculo_4, "man_m3_10.gif", R.string.man_m3_10, "Ejer_4_Notas_14", "Ejer_4_Reps_14", "Ejer_4_Series_14", "Ejer_4_Peso_14"));
        wordsList.add(new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.musculo_4, "man_m3_11.gif", R.string.man_m3_11, "Ejer_4_Notas_15", "Ejer_4_Reps_15", "Ejer_4_Series_15", "Ejer_4_Peso_15"));
        wordsList.add(new Word("v7aAWNSzuS8", R.string.man_m3_21, R.string.musculo_4, "man_m3_21.gif", R.string.man_m3_21, "Ejer_4_Notas_16", "Ejer_4_Reps_16", "Ejer_4_Series_16", "Ejer_4_Peso_16"));
        // man_m3_25 ends the list at K 17, so an appended exercise would need Ejer_4 keys numbered
        // 18.
        wordsList.add(new Word("J9K7aiY9dY0", R.string.man_m3_25, R.string.musculo_4, "man_m3_25.gif", R.string.man_m3_25, "Ejer_4_Notas_17", "Ejer_4_Reps_17", "Ejer_4_Series_17", "Ejer_4_Peso_17"));
    }
}
