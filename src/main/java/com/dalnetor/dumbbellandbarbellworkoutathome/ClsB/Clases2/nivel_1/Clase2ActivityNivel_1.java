/*
 * Entry screen for level 1 of this routine. data() gives the base class the layout, the image, a
 * title and a description, four exercise rows each with 35, and a two-class chain that starts with
 * this level's MainActivity1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase2ActivityNivel_1 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider, R.drawable.clases_b_02, R.string.TipoRutina1, R.string.Desc_TipoRutina1);
        // DialogInfoWeider lists these same four exercises, in this same row order, with the same
        // gif names.
        row(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", 35);
        row(R.string.man_m2_6, R.string.Desc_man_m2_6, "man_m2_6.gif", "OKmjt5j5oH4", 35);
        row(R.string.barra_m2_14, R.string.Desc_barra_m2_14, "barra_m2_14.gif", "UGyjDScpfEQ", 35);
        row(R.string.barra_m2_1, R.string.Desc_barra_m2_1, "barra_m2_1.gif", "yrEfR4WEiRk", 35);
        chain(MainActivity1.class, MainActivity.class);
    }
}
