/*
 * Supplies the data for one stretching list screen: the constructor hands the toolbar title, level
 * text and header image to EstEjerciciosActivity, and prepareWordsList fills wordsList. The base
 * onCreate creates an empty wordsList, calls prepareWordsList and then shows wordsList.size() as
 * the count, so this screen reads 8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R2.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 2 of Est3R2Act. No file gives its stretches; they are those of Est3R1R2 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est3R2R2 extends EstEjerciciosActivity {

    public Est3R2R2() {
        // The ids go in the base order titulo, level, image; swapping the first two would put the
        // routine name in the toolbar and the list name in t_level.
        super(R.string.estiramientos2, R.string.est3_rutina_2, R.drawable.est3_rutina_2);
    }

    /**
     * Add order is display order, because itemClicked reads wordsList.get(position); a tap on the
     * top row sends the est_30 entry's values to DetailRAct.
     */
    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("O9AK6EPr034", R.string.est_30, R.string.musculo_2, "est_30.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("57qjmNOJnOk", R.string.est_33, R.string.musculo_2, "est_33.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("PHLJ1BD58q0", R.string.est_34, R.string.musculo_2, "est_34.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("U01a8u2M8yw", R.string.est_35, R.string.musculo_2, "est_35.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("MtL6d-DBt28", R.string.est_36, R.string.musculo_2, "est_36.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("LtVAGRJB0F8", R.string.est_37, R.string.musculo_2, "est_37.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("3HSs4HsqyOk", R.string.est_38, R.string.musculo_2, "est_38.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
        wordsList.add(new Word("GvLas8jRofU", R.string.est_40, R.string.musculo_2, "est_40.gif", R.string.hint_secs, "20", R.string.hint_series, "1"));
    }
}
