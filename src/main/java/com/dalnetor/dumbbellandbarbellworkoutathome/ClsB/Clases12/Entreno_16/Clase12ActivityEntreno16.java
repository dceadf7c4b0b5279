/*
 * Builds the start screen of the Entreno_16 routine for ClsHome. screen() takes a two-muscle
 * layout, a drawable and the strings dia21 and musculo_15, and muscles() adds musculo_7 and
 * musculo_6. Eight row() calls list the exercises, each with name and description ids, a gif file,
 * a string id and 35. chain() then names where the screen leads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.ClaseB_12Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase12ActivityEntreno16 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_weider_dos_musculos, R.drawable.clases_b_09, R.string.dia21, R.string.musculo_15);
        muscles(R.string.musculo_7, R.string.musculo_6);
        // Rows follow the order of the steps. The shown screens use row 1 at ejer1, row 3 at
        // ejer8, row 4 at ejer11, row 5 at ejer13 to ejer15, row 6 at ejer17, row 7 at ejer19 and
        // row 8 at ejer22. Reordering rows therefore needs those screens changed too.
        row(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", 35);
        row(R.string.man_m7_34, R.string.Desc_man_m7_34, "man_m7_34.gif", "LyRT_si_a7k", 35);
        row(R.string.barra_m7_12, R.string.Desc_barra_m7_12, "barra_m7_12.gif", "5pr-9FUZFX0", 35);
        row(R.string.barra_m7_17, R.string.Desc_barra_m7_17, "barra_m7_17.gif", "2U73BepNO-I", 35);
        row(R.string.man_m6_13, R.string.Desc_man_m6_13, "man_m6_13.gif", "eYD9KZj9yP8", 35);
        row(R.string.man_m6_7, R.string.Desc_man_m6_7, "man_m6_7.gif", "AETP48Un85M", 35);
        row(R.string.barra_m6_9, R.string.Desc_barra_m6_9, "barra_m6_9.gif", "GPAhm5A-am4", 35);
        row(R.string.barra_m6_10, R.string.Desc_barra_m6_10, "barra_m6_10.gif", "2UcTzFrPGJ0", 35);
        // MainActivity1 is the first step, and it passes null as its own first chain argument.
        // Every shown workout and pause screen of this routine names this class as its third chain
        // argument.
        chain(MainActivity1.class, ClaseB_12Activity.class);
    }
}
