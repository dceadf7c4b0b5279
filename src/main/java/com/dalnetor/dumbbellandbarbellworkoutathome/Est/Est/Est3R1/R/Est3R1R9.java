/*
 * Defines list 9 of routine est3_rutina_1 as an exercise screen. The constructor passes the title,
 * level and image to the shared base class. prepareWordsList adds six stretches to the inherited
 * wordsList.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R;

import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstEjerciciosActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * List 9 of Est3R1Act. No file gives its stretches; they are those of Est3R4R9 (the list of the
 * same number in the nearest menu of its level).
 */
public class Est3R1R9 extends EstEjerciciosActivity {

    public Est3R1R9() {
        super(R.string.estiramientos9, R.string.est3_rutina_1, R.drawable.est3_rutina_1);
    }

    /**
     * Every entry uses musculo_12, "20" under the seconds hint and "2" under the series hint, the
     * same values as lists 6 to 10. Stretch est_78, with the same id string, also ends Est3R1R10,
     * so a change to that entry's data should be made in both lists.
     */
    @Override
    protected void prepareWordsList() {
        wordsList.add(new Word("0aRbOMZD0CM", R.string.est_69, R.string.musculo_12, "est_69.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("NUz54yGW9to", R.string.est_75, R.string.musculo_12, "est_75.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("9NuI7mUyGW8", R.string.est_76, R.string.musculo_12, "est_76.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("bEepjANFN-Y", R.string.est_77, R.string.musculo_12, "est_77.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("wQ3E0rmfBlg", R.string.est_78, R.string.musculo_12, "est_78.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
        wordsList.add(new Word("TJdRiQf5Ql4", R.string.est_79, R.string.musculo_12, "est_79.gif", R.string.hint_secs, "20", R.string.hint_series, "2"));
    }
}
