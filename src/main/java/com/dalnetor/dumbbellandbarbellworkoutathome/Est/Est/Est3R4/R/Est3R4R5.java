/*
 * Holds one stretching list's data: the constructor hands EstEjerciciosActivity the estiramientos5
 * title, the est3_rutina_4 level text and the header image, and prepareWordsList appends five
 * entries that the base onCreate then counts, giving 5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 5 of Est3R4Act. No file gives its stretches; they are those of Est3R4R6 (nearest list of the
 * same menu).
 */
public class Est3R4R5 extends EstEjerciciosActivity {

    public Est3R4R5() {
        super(R.string.estiramientos5, R.string.est3_rutina_4, R.drawable.est3_rutina_4);
    }

    /**
     * The five entries match Est3R4R4 one for one; only the title id passed to the constructor
     * tells the two screens apart.
     */
    @Override
    protected void prepareWordsList() {
        // Each entry uses musculo_12 with "20" for hint_secs and "2" for hint_series, as in
        // Est3R3R6 and Est3R2R6.
        wordsList.add(new Word("6yqLkZbxQzc", R.string.est_47, R.string.musculo_12, "est_47.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("mAmGvYBPGTQ", R.string.est_48, R.string.musculo_12, "est_48.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("4G_cnf3oEUk", R.string.est_49, R.string.musculo_12, "est_49.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("1IJZq3W32Dw", R.string.est_52, R.string.musculo_12, "est_52.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("ln7hxwKSUqw", R.string.est_53, R.string.musculo_12, "est_53.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
