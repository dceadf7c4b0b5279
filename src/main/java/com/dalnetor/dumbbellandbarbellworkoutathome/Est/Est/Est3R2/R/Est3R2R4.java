/*
 * Fills one stretching list for EstEjerciciosActivity: the constructor passes the title, level
 * text and header image, and prepareWordsList appends six entries, which the base onCreate then
 * counts for t_nEjercicios, giving 6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 4 of Est3R2Act. No file gives its stretches; they are those of Est3R1R3 (nearest list of the
 * nearest menu of its level).
 */
public class Est3R2R4 extends EstEjerciciosActivity {

    public Est3R2R4() {
        super(R.string.estiramientos4, R.string.est3_rutina_2, R.drawable.est3_rutina_2);
    }

    /**
     * The six entries match Est3R2R3 and Est3R2R5 one for one; only the constructor's
     * estiramientos4 title tells these screens apart.
     */
    @Override
    protected void prepareWordsList() {
        // Each entry repeats musculo_2, hint_secs with "20" and hint_series with "1"; the numbers
        // travel as strings, as Word takes them.
        wordsList.add(new Word("THWOmmaZbug", R.string.est_45, R.string.musculo_2, "est_45.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("yuGOh58qSu0", R.string.est_46, R.string.musculo_2, "est_46.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("mAmGvYBPGTQ", R.string.est_48, R.string.musculo_2, "est_48.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("1IJZq3W32Dw", R.string.est_52, R.string.musculo_2, "est_52.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("yId9RrCS2aM", R.string.est_55, R.string.musculo_2, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("5zN8G0CuqrY", R.string.est_58, R.string.musculo_2, "est_58.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
    }
}
