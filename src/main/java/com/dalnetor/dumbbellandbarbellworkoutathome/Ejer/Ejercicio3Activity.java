/*
 * Provides the musculo_3 exercise list to EjercicioBaseActivity. getTitulo() returns the title
 * resource, and prepareWordsList() appends 42 Word entries to the inherited wordsList. Each entry
 * pairs an exercise's name, gif file and id string with its own Notas, Reps, Series and Peso key
 * strings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * musculo_3: the m3 exercises (Ejercicio1/2/6/8/9Activity each list the mN group), barra then man.
 * The "Ejer_3_..._K" keys number straight through the list.
 */
public class Ejercicio3Activity extends EjercicioBaseActivity {

    /**
     * The returned resource matches the third argument of every Word below, so the screen title
     * and each entry's group label are the same resource; change them together.
     */
    @Override
    protected int getTitulo() {
        return R.string.musculo_3;
    }

    /**
     * The calls run in list order and only add to wordsList, so their order is the order of the
     * list. Nothing here clears the list, so a second call would append all 42 entries again.
     */
    @Override
    protected void prepareWordsList() {
        // Every entry follows one argument layout: id string, exercise name, group title
        // musculo_3, the gif named after the exercise, the exercise name again, then the Notas,
        // Reps, Series and Peso keys carrying the same position number K. The barra entries occupy
        // K 1 to 19.
        wordsList.add(new Word("UXKtMxFOe6M", R.string.barra_m3_1, R.string.musculo_3, "barra_m3_1.gif", R.string.barra_m3_1, "Ejer_3_Notas_1", "Ejer_3_Reps_1", "Ejer_3_Series_1", "Ejer_3_Peso_1"));
        wordsList.add(new Word("WnbtjVCKGb8", R.string.barra_m3_2, R.string.musculo_3, "barra_m3_2.gif", R.string.barra_m3_2, "Ejer_3_Notas_2", "Ejer_3_Reps_2", "Ejer_3_Series_2", "Ejer_3_Peso_2"));
        wordsList.add(new Word("p7xAbiCStyE", R.string.barra_m3_3, R.string.musculo_3, "barra_m3_3.gif", R.string.barra_m3_3, "Ejer_3_Notas_3", "Ejer_3_Reps_3", "Ejer_3_Series_3", "Ejer_3_Peso_3"));
        // Ejercicio4Activity and Ejercicio5Activity reuse these id strings and gif files under
        // their own Ejer_4 and Ejer_5 keys, so the same exercise carries a separate key set in
        // each list.
        wordsList.add(new Word("QTMg2_gVyXU", R.string.barra_m3_4, R.string.musculo_3, "barra_m3_4.gif", R.string.barra_m3_4, "Ejer_3_Notas_4", "Ejer_3_Reps_4", "Ejer_3_Series_4", "Ejer_3_Peso_4"));
        wordsList.add(new Word("_aokq5sk1fw", R.string.barra_m3_5, R.string.musculo_3, "barra_m3_5.gif", R.string.barra_m3_5, "Ejer_3_Notas_5", "Ejer_3_Reps_5", "Ejer_3_Series_5", "Ejer_3_Peso_5"));
        wordsList.add(new Word("NIODZmelDQI", R.string.barra_m3_6, R.string.musculo_3, "barra_m3_6.gif", R.string.barra_m3_6, "Ejer_3_Notas_6", "Ejer_3_Reps_6", "Ejer_3_Series_6", "Ejer_3_Peso_6"));
        wordsList.add(new Word("0DKT1f5h0wM", R.string.barra_m3_7, R.string.musculo_3, "barra_m3_7.gif", R.string.barra_m3_7, "Ejer_3_Notas_7", "Ejer_3_Reps_7", "Ejer_3_Series_7", "Ejer_3_Peso_7"));
        wordsList.add(new Word("s9szaaMkMdY", R.string.barra_m3_8, R.string.musculo_3, "barra_m3_8.gif", R.string.barra_m3_8, "Ejer_3_Notas_8", "Ejer_3_Reps_8", "Ejer_3_Series_8", "Ejer_3_Peso_8"));
        wordsList.add(new Word("zQdnfZpEVho", R.string.barra_m3_9, R.string.musculo_3, "barra_m3_9.gif", R.string.barra_m3_9, "Ejer_3_Notas_9", "Ejer_3_Reps_9", "Ejer_3_Series_9", "Ejer_3_Peso_9"));
        // The keys are literal strings, not computed from position. Inserting an entry mid-list
        // leaves the later keys as they are unless each later line is renumbered by hand, and
        // renumbering changes which key string every later exercise uses.
        wordsList.add(new Word("E3_Kr-3FZwE", R.string.barra_m3_10, R.string.musculo_3, "barra_m3_10.gif", R.string.barra_m3_10, "Ejer_3_Notas_10", "Ejer_3_Reps_10", "Ejer_3_Series_10", "Ejer_3_Peso_10"));
        wordsList.add(new Word("zaeHcX6VDFU", R.string.barra_m3_11, R.string.musculo_3, "barra_m3_11.gif", R.string.barra_m3_11, "Ejer_3_Notas_11", "Ejer_3_Reps_11", "Ejer_3_Series_11", "Ejer_3_Peso_11"));
        wordsList.add(new Word("mIqi3sd2oDY", R.string.barra_m3_12, R.string.musculo_3, "barra_m3_12.gif", R.string.barra_m3_12, "Ejer_3_Notas_12", "Ejer_3_Reps_12", "Ejer_3_Series_12", "Ejer_3_Peso_12"));
        // From here K and the m3 number part ways: barra_m3_13 and 14 have no entry, so
        // barra_m3_15 takes K 13.
        wordsList.add(new Word("2kt9o2PNYZ0", R.string.barra_m3_15, R.string.musculo_3, "barra_m3_15.gif", R.string.barra_m3_15, "Ejer_3_Notas_13", "Ejer_3_Reps_13", "Ejer_3_Series_13", "Ejer_3_Peso_13"));
        wordsList.add(new Word("2uAObACxP5A", R.string.barra_m3_16, R.string.musculo_3, "barra_m3_16.gif", R.string.barra_m3_16, "Ejer_3_Notas_14", "Ejer_3_Reps_14", "Ejer_3_Series_14", "Ejer_3_Peso_14"));
        wordsList.add(new Word("Ty7tQLXEha4", R.string.barra_m3_17, R.string.musculo_3, "barra_m3_17.gif", R.string.barra_m3_17, "Ejer_3_Notas_15", "Ejer_3_Reps_15", "Ejer_3_Series_15", "Ejer_3_Peso_15"));
        // barra_m3_18 and 19 are also absent, so barra_m3_20 gets K 16, and the barra run ends
        // with barra_m3_26 at K 19.
        wordsList.add(new Word("1FDYUAsPMV8", R.string.barra_m3_20, R.string.musculo_3, "barra_m3_20.gif", R.string.barra_m3_20, "Ejer_3_Notas_16", "Ejer_3_Reps_16", "Ejer_3_Series_16", "Ejer_3_Peso_16"));
        wordsList.add(new Word("c92QRrBHM30", R.string.barra_m3_21, R.string.musculo_3, "barra_m3_21.gif", R.string.barra_m3_21, "Ejer_3_Notas_17", "Ejer_3_Reps_17", "Ejer_3_Series_17", "Ejer_3_Peso_17"));
        wordsList.add(new Word("KAyAw02knWM", R.string.barra_m3_22, R.string.musculo_3, "barra_m3_22.gif", R.string.barra_m3_22, "Ejer_3_Notas_18", "Ejer_3_Reps_18", "Ejer_3_Series_18", "Ejer_3_Peso_18"));
        wordsList.add(new Word("ImbwIYYQu18", R.string.barra_m3_26, R.string.musculo_3, "barra_m3_26.gif", R.string.barra_m3_26, "Ejer_3_Notas_19", "Ejer_3_Reps_19", "Ejer_3_Series_19", "Ejer_3_Peso_19"));
        // The man entries start at K 20 because the 19 barra entries come first. man_m3_1 through
        // man_m3_18 run unbroken, so for them K equals the m3 number plus 19; for example,
        // man_m3_10 is K 29.
        wordsList.add(new Word("HApp2x3oACg", R.string.man_m3_1, R.string.musculo_3, "man_m3_1.gif", R.string.man_m3_1, "Ejer_3_Notas_20", "Ejer_3_Reps_20", "Ejer_3_Series_20", "Ejer_3_Peso_20"));
        wordsList.add(new Word("6cD9NJJ4Xmg", R.string.man_m3_2, R.string.musculo_3, "man_m3_2.gif", R.string.man_m3_2, "Ejer_3_Notas_21", "Ejer_3_Reps_21", "Ejer_3_Series_21", "Ejer_3_Peso_21"));
        wordsList.add(new Word("rPsBQRtNnH4", R.string.man_m3_3, R.string.musculo_3, "man_m3_3.gif", R.string.man_m3_3, "Ejer_3_Notas_22", "Ejer_3_Reps_22", "Ejer_3_Series_22", "Ejer_3_Peso_22"));
        wordsList.add(new Word("hsMqF-tBVyM", R.string.man_m3_4, R.string.musculo_3, "man_m3_4.gif", R.string.man_m3_4, "Ejer_3_Notas_23", "Ejer_3_Reps_23", "Ejer_3_Series_23", "Ejer_3_Peso_23"));
        wordsList.add(new Word("i4hJLPsjNgU", R.string.man_m3_5, R.string.musculo_3, "man_m3_5.gif", R.string.man_m3_5, "Ejer_3_Notas_24", "Ejer_3_Reps_24", "Ejer_3_Series_24", "Ejer_3_Peso_24"));
        wordsList.add(new Word("L47_4VQyXho", R.string.man_m3_6, R.string.musculo_3, "man_m3_6.gif", R.string.man_m3_6, "Ejer_3_Notas_25", "Ejer_3_Reps_25", "Ejer_3_Series_25", "Ejer_3_Peso_25"));
        wordsList.add(new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.musculo_3, "man_m3_7.gif", R.string.man_m3_7, "Ejer_3_Notas_26", "Ejer_3_Reps_26", "Ejer_3_Series_26", "Ejer_3_Peso_26"));
        wordsList.add(new Word("P3wb6cCzHBI", R.string.man_m3_8, R.string.musculo_3, "man_m3_8.gif", R.string.man_m3_8, "Ejer_3_Notas_27", "Ejer_3_Reps_27", "Ejer_3_Series_27", "Ejer_3_Peso_27"));
        wordsList.add(new Word("s1ITydKLGhA", R.string.man_m3_9, R.string.musculo_3, "man_m3_9.gif", R.string.man_m3_9, "Ejer_3_Notas_28", "Ejer_3_Reps_28", "Ejer_3_Series_28", "Ejer_3_Peso_28"));
        wordsList.add(new Word("fPjRfkdWDZc", R.string.man_m3_10, R.string.musculo_3, "man_m3_10.gif", R.string.man_m3_10, "Ejer_3_Notas_29", "Ejer_3_Reps_29", "Ejer_3_Series_29", "Ejer_3_Peso_29"));
        wordsList.add(new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.musculo_3, "man_m3_11.gif", R.string.man_m3_11, "Ejer_3_Notas_30", "Ejer_3_Reps_30", "Ejer_3_Series_30", "Ejer_3_Peso_30"));
        wordsList.add(new Word("8f2bA4XKaGY", R.string.man_m3_12, R.string.musculo_3, "man_m3_12.gif", R.string.man_m3_12, "Ejer_3_Notas_31", "Ejer_3_Reps_31", "Ejer_3_Series_31", "Ejer_3_Peso_31"));
        wordsList.add(new Word("weYQ4-RgXjc", R.string.man_m3_13, R.string.musculo_3, "man_m3_13.gif", R.string.man_m3_13, "Ejer_3_Notas_32", "Ejer_3_Reps_32", "Ejer_3_Series_32", "Ejer_3_Peso_32"));
        wordsList.add(new Word("Rx-TqzlmHvE", R.string.man_m3_14, R.string.musculo_3, "man_m3_14.gif", R.string.man_m3_14, "Ejer_3_Notas_33", "Ejer_3_Reps_33", "Ejer_3_Series_33", "Ejer_3_Peso_33"));
        wordsList.add(new Word("Fw7hQr0gPs0", R.string.man_m3_15, R.string.musculo_3, "man_m3_15.gif", R.string.man_m3_15, "Ejer_3_Notas_34", "Ejer_3_Reps_34", "Ejer_3_Series_34", "Ejer_3_Peso_34"));
        wordsList.add(new Word("Uh-FSTBcqJU", R.string.man_m3_16, R.string.musculo_3, "man_m3_16.gif", R.string.man_m3_16, "Ejer_3_Notas_35", "Ejer_3_Reps_35", "Ejer_3_Series_35", "Ejer_3_Peso_35"));
        wordsList.add(new Word("gKvbj40q8Ro", R.string.man_m3_17, R.string.musculo_3, "man_m3_17.gif", R.string.man_m3_17, "Ejer_3_Notas_36", "Ejer_3_Reps_36", "Ejer_3_Series_36", "Ejer_3_Peso_36"));
        wordsList.add(new Word("T7TWaIo9Oxs", R.string.man_m3_18, R.string.musculo_3, "man_m3_18.gif", R.string.man_m3_18, "Ejer_3_Notas_37", "Ejer_3_Reps_37", "Ejer_3_Series_37", "Ejer_3_Peso_37"));
        // man_m3_19 has no entry, so the offset drops from 19 to 18 and man_m3_20 takes K 38.
        wordsList.add(new Word("I_9u5wKirlg", R.string.man_m3_20, R.string.musculo_3, "man_m3_20.gif", R.string.man_m3_20, "Ejer_3_Notas_38", "Ejer_3_Reps_38", "Ejer_3_Series_38", "Ejer_3_Peso_38"));
        wordsList.add(new Word("v7aAWNSzuS8", R.string.man_m3_21, R.string.musculo_3, "man_m3_21.gif", R.string.man_m3_21, "Ejer_3_Notas_39", "Ejer_3_Reps_39", "Ejer_3_Series_39", "Ejer_3_Peso_39"));
        wordsList.add(new Word("N2RsY3175lM", R.string.man_m3_22, R.string.musculo_3, "man_m3_22.gif", R.string.man_m3_22, "Ejer_3_Notas_40", "Ejer_3_Reps_40", "Ejer_3_Series_40", "Ejer_3_Peso_40"));
        // man_m3_23 is skipped too, so man_m3_24 lands on K 41 and man_m3_25 closes the list at K
        // 42.
        wordsList.add(new Word("89Qpzf1X1Oc", R.string.man_m3_24, R.string.musculo_3, "man_m3_24.gif", R.string.man_m3_24, "Ejer_3_Notas_41", "Ejer_3_Reps_41", "Ejer_3_Series_41", "Ejer_3_Peso_41"));
        wordsList.add(new Word("J9K7aiY9dY0", R.string.man_m3_25, R.string.musculo_3, "man_m3_25.gif", R.string.man_m3_25, "Ejer_3_Notas_42", "Ejer_3_Reps_42", "Ejer_3_Series_42", "Ejer_3_Peso_42"));
    }
}
