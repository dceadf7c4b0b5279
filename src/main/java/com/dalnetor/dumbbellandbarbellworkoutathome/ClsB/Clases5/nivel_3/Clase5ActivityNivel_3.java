/*
 * Sets up a ClsHome screen for nivel_3. data() passes inherited methods a giant-set layout with a
 * title and description string, nine exercise rows with 35 each, and two navigation classes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase5ActivityNivel_3 extends ClsHome {
    @Override
    protected void data() {
        // Unlike the exercise screens, which pass a view id and 0, the third and fourth arguments
        // here are string resources.
        screen(R.layout.activity_clase_giantset, R.drawable.clases_b_05, R.string.TipoRutina3, R.string.Desc_TipoRutina3);
        // For exercises that also appear in this folder's pause screens, the title, description,
        // gif name and id string match the values those pauses pass to exercise(). The rows run in
        // the order written.
        row(R.string.man_m8_1, R.string.Desc_man_m8_1, "man_m8_1.gif", "pepNEunDZx4", 35);
        row(R.string.man_m8_7, R.string.Desc_man_m8_7, "man_m8_7.gif", "3zouEtlijSo", 35);
        row(R.string.man_m8_13, R.string.Desc_man_m8_13, "man_m8_13.gif", "PvTe4FS6EcA", 35);
        row(R.string.barra_m8_6, R.string.Desc_barra_m8_6, "barra_m8_6.gif", "3x9CD2-sm40", 35);
        row(R.string.barra_m8_9, R.string.Desc_barra_m8_9, "barra_m8_9.gif", "psuFzZ1UwhE", 35);
        row(R.string.barra_m8_16, R.string.Desc_barra_m8_16, "barra_m8_16.gif", "oa1nVvMlWwk", 35);
        row(R.string.man_m8_16, R.string.Desc_man_m8_16, "man_m8_16.gif", "gAW1o9027cI", 35);
        row(R.string.man_m8_8, R.string.Desc_man_m8_8, "man_m8_8.gif", "kGWLLbB3Wy0", 35);
        row(R.string.man_m8_5, R.string.Desc_man_m8_5, "man_m8_5.gif", "LqnD4MgXw-s", 35);
        // nivel_3's own MainActivity1 comes first and the app-level MainActivity second. Each
        // exercise screen's chain ends with this class instead.
        chain(MainActivity1.class, MainActivity.class);
    }
}
