package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Routine 5 of the musculo_9 menu. No file gives its exercises; they are those of R5M7Activity
 * (same row of Musculo7), its m8 exercises as the m9 ones of the same number (wrapped to 1..13 /
 * 1..12).
 */
public class R5M8Activity extends RutinaEjerciciosActivity {

    public R5M8Activity() {
        super(R.string.rutinas5, R.string.musculo_9, R.drawable.rutina_2);
    }

    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("SvMKXlMRVh0", R.string.man_m9_5, R.string.musculo_9, "man_m9_5.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
        wordsList.add(new Word("UpeQDYAVK2s", R.string.barra_m9_12, R.string.musculo_9, "barra_m9_12.gif", R.string.hint_reps, "15", R.string.hint_series, "3"));
        wordsList.add(new Word("P0K-WxUm-OA", R.string.man_m9_7, R.string.musculo_9, "man_m9_7.gif", R.string.hint_reps, "15", R.string.hint_series, "4"));
    }
}
