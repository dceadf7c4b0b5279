/*
 * Builds routine 9 of the musculo_6 menu. The constructor gives RutinaEjerciciosActivity the title
 * rutinas9, the menu musculo_6 and the drawable rutina_3, and prepareWordsList appends twelve Word
 * entries to the inherited wordsList in a fixed order. Every entry names a string resource and its
 * same-named gif, repeats the menu id, and passes reps "15" and series "1" as text.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 9 of the musculo_6 menu. No file gives its exercises; they are those of R5M5Activity
 * (nearest in the same menu).
 */
public class R9M5Activity extends RutinaEjerciciosActivity {

    public R9M5Activity() {
        // Apart from this title id, the constructor call matches routines 6, 7, 8 and 10 of this
        // menu.
        super(R.string.rutinas9, R.string.musculo_6, R.drawable.rutina_3);
    }

    @Override
    protected void prepareWordsList() {
        // The list opens with man_m6_6, which is also the last of the three entries in routines 1
        // to 3 of this menu. There it carries series "4" instead of "1".
        wordsList.add(new Word("ydrrNlJvLlM", R.string.man_m6_6, R.string.musculo_6, "man_m6_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("AETP48Un85M", R.string.man_m6_7, R.string.musculo_6, "man_m6_7.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("YarHC7Evw_U", R.string.man_m6_8, R.string.musculo_6, "man_m6_8.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("AHwg8nLmpSs", R.string.man_m6_9, R.string.musculo_6, "man_m6_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("pBXi5pcnPpE", R.string.man_m6_10, R.string.musculo_6, "man_m6_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("HodQZ5XIU5Y", R.string.man_m6_12, R.string.musculo_6, "man_m6_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("eYD9KZj9yP8", R.string.man_m6_13, R.string.musculo_6, "man_m6_13.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        // After the seven man_m6 rows come five barra_m6 rows, numbered 5 to 9. The whole list
        // matches R6M5Activity entry for entry.
        wordsList.add(new Word("m0ehlaZL1TM", R.string.barra_m6_5, R.string.musculo_6, "barra_m6_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("k17nuDRp2l0", R.string.barra_m6_6, R.string.musculo_6, "barra_m6_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("6ziWZDfg4no", R.string.barra_m6_7, R.string.musculo_6, "barra_m6_7.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("w8tq3-9aLWc", R.string.barra_m6_8, R.string.musculo_6, "barra_m6_8.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
        wordsList.add(new Word("GPAhm5A-am4", R.string.barra_m6_9, R.string.musculo_6, "barra_m6_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1"));
    }
}
