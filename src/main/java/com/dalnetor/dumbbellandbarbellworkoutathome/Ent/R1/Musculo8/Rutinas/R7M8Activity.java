/*
 * Sets up routine 7 under the musculo_9 heading. The constructor gives the base activity this
 * routine's title, heading and image resources. prepareWordsList then fills the inherited
 * wordsList with eleven Word entries. Every entry carries the musculo_9 heading, a reps value of
 * "15" and a series value of "1".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 7 of the musculo_9 menu. No file gives its exercises; they are those of R7M7Activity
 * (same row of Musculo7), its m8 exercises as the m9 ones of the same number (wrapped to 1..13 /
 * 1..12).
 */
public class R7M8Activity extends RutinaEjerciciosActivity {

    /**
     * Passes rutinas7 as the title, musculo_9 as the heading and rutina_2 as the image;
     * R8M8Activity passes the same heading and image.
     */
    public R7M8Activity() {
        super(R.string.rutinas7, R.string.musculo_9, R.drawable.rutina_2);
    }

    /**
     * This method never clears wordsList and only adds to it, so the base class decides when and
     * how often it runs.
     */
    @Override
    protected void prepareWordsList() {
        // Word arguments in order are an id string, the exercise name resource, the heading
        // resource, a GIF file name matching the name resource, the reps label with "15" and the
        // series label with "1"; the counts are passed as strings.
        wordsList.add(new Word("BcYNMC6P5To", R.string.barra_m9_1, R.string.musculo_9, "barra_m9_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("47O2YtExQQg", R.string.barra_m9_2, R.string.musculo_9, "barra_m9_2.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("Hh1lqhK6txM", R.string.barra_m9_3, R.string.musculo_9, "barra_m9_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("qIvyeeHmMRQ", R.string.barra_m9_4, R.string.musculo_9, "barra_m9_4.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("pSS4m5o-L2o", R.string.barra_m9_5, R.string.musculo_9, "barra_m9_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // man_m9_4 is added here and again as the final entry, so it holds positions 6 and 11 of
        // the 11 entries.
        wordsList.add(new Word("nLvdUg9yqpo", R.string.man_m9_4, R.string.musculo_9, "man_m9_4.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("SvMKXlMRVh0", R.string.man_m9_5, R.string.musculo_9, "man_m9_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("n9V9yrCnZoc", R.string.man_m9_6, R.string.musculo_9, "man_m9_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // After man_m9_6 the order goes back to man_m9_2 and man_m9_3, so entries are not sorted
        // by exercise number.
        wordsList.add(new Word("5as6GsPPx9o", R.string.man_m9_2, R.string.musculo_9, "man_m9_2.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("zvabFPcYVcs", R.string.man_m9_3, R.string.musculo_9, "man_m9_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("nLvdUg9yqpo", R.string.man_m9_4, R.string.musculo_9, "man_m9_4.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
