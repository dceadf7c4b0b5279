/*
 * Holds one stretching list's data: the constructor gives EstEjerciciosActivity the title, level
 * text and header image, and prepareWordsList appends four entries that the base onCreate then
 * counts, showing 4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 5 of Est3R3Act. No file gives its stretches; they are those of Est3R3R3 (nearest list of the
 * same menu).
 */
public class Est3R3R5 extends EstEjerciciosActivity {

    public Est3R3R5() {
        super(R.string.estiramientos5, R.string.est3_rutina_3, R.drawable.est3_rutina_3);
    }

    /**
     * Identical in content and order to Est3R3R4 and Est3R4R3, so a change here is not picked up
     * by those screens.
     */
    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("THWOmmaZbug", R.string.est_45, R.string.musculo_7, "est_45.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("yuGOh58qSu0", R.string.est_46, R.string.musculo_7, "est_46.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("5zN8G0CuqrY", R.string.est_58, R.string.musculo_7, "est_58.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("9NIxbrYrH_M", R.string.est_64, R.string.musculo_7, "est_64.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
