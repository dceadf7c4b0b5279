/*
 * Supplies day 30 of the rutina9 plan to RutinaEjerciciosActivity. The day, plan and image ids go
 * through the constructor, and prepareWordsList adds four Word rows to the inherited wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.RutinaEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Day 30 of rutina9. No file gives its exercises; they are those of R3Dia29Activityy (nearest day
 * of the same plan).
 */
public class R3Dia30Activityy extends RutinaEjerciciosActivity {

    public R3Dia30Activityy() {
        super(R.string.dia30, R.string.rutina9, R.drawable.rutina_9);
    }

    @Override
    protected void prepareWordsList() {
        // Three of these rows (man_m6_5, man_m6_7, man_m6_9) also appear in R3Dia6Activityy and
        // R3Dia7Activityy, but with other hint_series values: here they are 3, 2 and 2, there 4, 3
        // and 3. Each file keeps its own copy.
        wordsList.add(new Word("oDUJ_NeYJXw", R.string.man_m6_5, R.string.man_m6_5, "man_m6_5.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("AETP48Un85M", R.string.man_m6_7, R.string.man_m6_7, "man_m6_7.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
        wordsList.add(new Word("YarHC7Evw_U", R.string.man_m6_8, R.string.man_m6_8, "man_m6_8.gif", R.string.hint_reps, "12", R.string.hint_series, "3"));
        wordsList.add(new Word("AHwg8nLmpSs", R.string.man_m6_9, R.string.man_m6_9, "man_m6_9.gif", R.string.hint_reps, "12", R.string.hint_series, "2"));
    }
}
