/*
 * Feeds EjercicioBaseActivity the musculo_5 title and a 26-entry list of m3 exercises. Each entry
 * is tagged musculo_5 and keyed Ejer_5 by its position in the list. getTitulo() and
 * prepareWordsList() are the class's only two overrides.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * musculo_5: the m3 exercises that routine lists (Word ..., musculo_5) and program dialogs name
 * beside musculo_5 (no m5 group exists), barra then man.
 * The "Ejer_5_..._K" keys number straight through the list.
 */
public class Ejercicio5Activity extends EjercicioBaseActivity {

    /**
     * The title resource and the group argument in every entry are both musculo_5, so they must
     * change together.
     */
    @Override
    protected int getTitulo() {
        return R.string.musculo_5;
    }

    /**
     * wordsList is only appended to, so calling this method twice would duplicate all 26 entries.
     */
    @Override
    protected void prepareWordsList() {
        // Eleven barra exercises fill K 1 to 11, with m3 numbers 1, 6, 8, 10, 11, 12, 15, 17, 21,
        // 22 and 26. K is the position, so barra_m3_6 is K 2.
        wordsList.add(new Word("UXKtMxFOe6M", R.string.barra_m3_1, R.string.musculo_5, "barra_m3_1.gif", R.string.barra_m3_1, "Ejer_5_Notas_1", "Ejer_5_Reps_1", "Ejer_5_Series_1", "Ejer_5_Peso_1"));
        // Compared with Ejercicio4Activity, this list drops barra_m3_4, 9 and 20 and adds
        // barra_m3_6, 11, 12, 21 and 22, so neither list contains the other.
        wordsList.add(new Word("NIODZmelDQI", R.string.barra_m3_6, R.string.musculo_5, "barra_m3_6.gif", R.string.barra_m3_6, "Ejer_5_Notas_2", "Ejer_5_Reps_2", "Ejer_5_Series_2", "Ejer_5_Peso_2"));
        wordsList.add(new Word("s9szaaMkMdY", R.string.barra_m3_8, R.string.musculo_5, "barra_m3_8.gif", R.string.barra_m3_8, "Ejer_5_Notas_3", "Ejer_5_Reps_3", "Ejer_5_Series_3", "Ejer_5_Peso_3"));
        wordsList.add(new Word("E3_Kr-3FZwE", R.string.barra_m3_10, R.string.musculo_5, "barra_m3_10.gif", R.string.barra_m3_10, "Ejer_5_Notas_4", "Ejer_5_Reps_4", "Ejer_5_Series_4", "Ejer_5_Peso_4"));
        wordsList.add(new Word("zaeHcX6VDFU", R.string.barra_m3_11, R.string.musculo_5, "barra_m3_11.gif", R.string.barra_m3_11, "Ejer_5_Notas_5", "Ejer_5_Reps_5", "Ejer_5_Series_5", "Ejer_5_Peso_5"));
        wordsList.add(new Word("mIqi3sd2oDY", R.string.barra_m3_12, R.string.musculo_5, "barra_m3_12.gif", R.string.barra_m3_12, "Ejer_5_Notas_6", "Ejer_5_Reps_6", "Ejer_5_Series_6", "Ejer_5_Peso_6"));
        wordsList.add(new Word("2kt9o2PNYZ0", R.string.barra_m3_15, R.string.musculo_5, "barra_m3_15.gif", R.string.barra_m3_15, "Ejer_5_Notas_7", "Ejer_5_Reps_7", "Ejer_5_Series_7", "Ejer_5_Peso_7"));
        wordsList.add(new Word("Ty7tQLXEha4", R.string.barra_m3_17, R.string.musculo_5, "barra_m3_17.gif", R.string.barra_m3_17, "Ejer_5_Notas_8", "Ejer_5_Reps_8", "Ejer_5_Series_8", "Ejer_5_Peso_8"));
        // The same exercise carries a different K in each list: barra_m3_21 is K 9 here and K 17
        // in Ejercicio3Activity, and the Ejer_5 prefix keeps the key strings apart in any case.
        wordsList.add(new Word("c92QRrBHM30", R.string.barra_m3_21, R.string.musculo_5, "barra_m3_21.gif", R.string.barra_m3_21, "Ejer_5_Notas_9", "Ejer_5_Reps_9", "Ejer_5_Series_9", "Ejer_5_Peso_9"));
        wordsList.add(new Word("KAyAw02knWM", R.string.barra_m3_22, R.string.musculo_5, "barra_m3_22.gif", R.string.barra_m3_22, "Ejer_5_Notas_10", "Ejer_5_Reps_10", "Ejer_5_Series_10", "Ejer_5_Peso_10"));
        wordsList.add(new Word("ImbwIYYQu18", R.string.barra_m3_26, R.string.musculo_5, "barra_m3_26.gif", R.string.barra_m3_26, "Ejer_5_Notas_11", "Ejer_5_Reps_11", "Ejer_5_Series_11", "Ejer_5_Peso_11"));
        // The man entries begin at K 12, right after the eleven barra ones. Fifteen man exercises
        // follow, so the last key number is 26.
        wordsList.add(new Word("HApp2x3oACg", R.string.man_m3_1, R.string.musculo_5, "man_m3_1.gif", R.string.man_m3_1, "Ejer_5_Notas_12", "Ejer_5_Reps_12", "Ejer_5_Series_12", "Ejer_5_Peso_12"));
        wordsList.add(new Word("hsMqF-tBVyM", R.string.man_m3_4, R.string.musculo_5, "man_m3_4.gif", R.string.man_m3_4, "Ejer_5_Notas_13", "Ejer_5_Reps_13", "Ejer_5_Series_13", "Ejer_5_Peso_13"));
        // Among the man exercises, man_m3_5 appears in Ejercicio4Activity but not here, while
        // man_m3_6, 8, 9, 12, 14, 15, 18 and 20 appear here only.
        wordsList.add(new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_5, "man_m3_6.gif", R.string.man_m3_6, "Ejer_5_Notas_14", "Ejer_5_Reps_14", "Ejer_5_Series_14", "Ejer_5_Peso_14"));
        wordsList.add(new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.musculo_5, "man_m3_7.gif", R.string.man_m3_7, "Ejer_5_Notas_15", "Ejer_5_Reps_15", "Ejer_5_Series_15", "Ejer_5_Peso_15"));
        wordsList.add(new Word("P3wb6cCzHBI", R.string.man_m3_8, R.string.musculo_5, "man_m3_8.gif", R.string.man_m3_8, "Ejer_5_Notas_16", "Ejer_5_Reps_16", "Ejer_5_Series_16", "Ejer_5_Peso_16"));
        wordsList.add(new Word("s1ITydKLGhA", R.string.man_m3_9, R.string.musculo_5, "man_m3_9.gif", R.string.man_m3_9, "Ejer_5_Notas_17", "Ejer_5_Reps_17", "Ejer_5_Series_17", "Ejer_5_Peso_17"));
        wordsList.add(new Word("fPjRfkdWDZc", R.string.man_m3_10, R.string.musculo_5, "man_m3_10.gif", R.string.man_m3_10, "Ejer_5_Notas_18", "Ejer_5_Reps_18", "Ejer_5_Series_18", "Ejer_5_Peso_18"));
        wordsList.add(new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.musculo_5, "man_m3_11.gif", R.string.man_m3_11, "Ejer_5_Notas_19", "Ejer_5_Reps_19", "Ejer_5_Series_19", "Ejer_5_Peso_19"));
        wordsList.add(new Word("8f2bA4XKaGY", R.string.man_m3_12, R.string.musculo_5, "man_m3_12.gif", R.string.man_m3_12, "Ejer_5_Notas_20", "Ejer_5_Reps_20", "Ejer_5_Series_20", "Ejer_5_Peso_20"));
        // man_m3_13 is skipped between K 20 and K 21, so the keys keep counting list positions
        // rather than m3 numbers.
        wordsList.add(new Word("Rx-TqzlmHvE", R.string.man_m3_14, R.string.musculo_5, "man_m3_14.gif", R.string.man_m3_14, "Ejer_5_Notas_21", "Ejer_5_Reps_21", "Ejer_5_Series_21", "Ejer_5_Peso_21"));
        wordsList.add(new Word("Fw7hQr0gPs0", R.string.man_m3_15, R.string.musculo_5, "man_m3_15.gif", R.string.man_m3_15, "Ejer_5_Notas_22", "Ejer_5_Reps_22", "Ejer_5_Series_22", "Ejer_5_Peso_22"));
        wordsList.add(new Word("T7TWaIo9Oxs", R.string.man_m3_18, R.string.musculo_5, "man_m3_18.gif", R.string.man_m3_18, "Ejer_5_Notas_23", "Ejer_5_Reps_23", "Ejer_5_Series_23", "Ejer_5_Peso_23"));
        wordsList.add(new Word("I_9u5wKirlg", R.string.man_m3_20, R.string.musculo_5, "man_m3_20.gif", R.string.man_m3_20, "Ejer_5_Notas_24", "Ejer_5_Reps_24", "Ejer_5_Series_24", "Ejer_5_Peso_24"));
        wordsList.add(new Word("v7aAWNSzuS8", R.string.man_m3_21, R.string.musculo_5, "man_m3_21.gif", R.string.man_m3_21, "Ejer_5_Notas_25", "Ejer_5_Reps_25", "Ejer_5_Series_25", "Ejer_5_Peso_25"));
        // Appending after man_m3_25 means writing Ejer_5 keys numbered 27 by hand, since no key is
        // computed. Inserting mid-list would require renumbering every later line.
        wordsList.add(new Word("J9K7aiY9dY0", R.string.man_m3_25, R.string.musculo_5, "man_m3_25.gif", R.string.man_m3_25, "Ejer_5_Notas_26", "Ejer_5_Reps_26", "Ejer_5_Series_26", "Ejer_5_Peso_26"));
    }
}
