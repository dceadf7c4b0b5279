/*
 * Builds the exercise list for the tenth routine screen of rutina2. The constructor supplies the
 * rutinas10 label, the rutina2 label and the rutina_2 drawable. prepareWordsList adds nine Word
 * entries, all at 15 reps. The first three man_ exercises take 4 series, and the remaining six
 * mixed man_ and barra_ exercises take 2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 10 of rutina2. No file gives its exercises; they are those of Rutina2R7Activity (nearest
 * in the same menu).
 */
public class Rutina2R10Activity extends RutinaEjerciciosActivity {

    public Rutina2R10Activity() {
        // The first label comes from the rutinas keys, while the parent label and drawable are the
        // rutina2 ones shared with Rutina2R8Activity and Rutina2R9Activity.
        super(R.string.rutinas10, R.string.rutina2, R.drawable.rutina_2);
    }

    /**
     * The total is 3 × 4 + 6 × 2 = 24 sets, or 360 reps at 15 each. The same nine entries are
     * added by Rutina2R8Activity and Rutina2R9Activity, each in its own copy.
     */
    @Override
    protected void prepareWordsList() {
        // The first three entries descend through man_m8, man_m7 and man_m6, each at 4 series.
        wordsList.add(new Word("uDl94lfcNag", R.string.man_m8_2, R.string.man_m8_2, "man_m8_2.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("7DwzwQRzE94", R.string.man_m7_3, R.string.man_m7_3, "man_m7_3.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("U-Hzliwoxcs", R.string.man_m6_4, R.string.man_m6_4, "man_m6_4.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        // The series count drops to 2 from this entry on and stays there to the end of the list.
        wordsList.add(new Word("HApp2x3oACg", R.string.man_m3_1, R.string.man_m3_1, "man_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("5HB0bc4sGpQ", R.string.barra_m2_6, R.string.barra_m2_6, "barra_m2_6.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("ArEkpNtyN3k", R.string.barra_m8_7, R.string.barra_m8_7, "barra_m8_7.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("I4uDAyk25nw", R.string.barra_m7_8, R.string.barra_m7_8, "barra_m7_8.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("GPAhm5A-am4", R.string.barra_m6_9, R.string.barra_m6_9, "barra_m6_9.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
        wordsList.add(new Word("UXKtMxFOe6M", R.string.barra_m3_1, R.string.barra_m3_1, "barra_m3_1.gif", R.string.hint_reps, "15", R.string.hint_series, "2"));
    }
}
