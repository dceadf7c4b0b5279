/*
 * Describes the list screen of the nivel_2 superset routine by overriding data() of ClsHome.
 * screen() gets the superset list layout, the shared image and the routine's title and description
 * strings. row() is called once per exercise, in display order. chain() names the first workout
 * class and the app's MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase6ActivityNivel_2 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_superset, R.drawable.clases_b_06, R.string.TipoRutina2, R.string.Desc_TipoRutina2);
        // The eight rows come in adjacent pairs that the workout classes combine, for example
        // barra_m9_1 with barra_m9_6 in MainActivity5. Those pairings are written in each
        // workout's exercise() call, not here.
        row(R.string.barra_m9_1, R.string.Desc_barra_m9_1, "barra_m9_1.gif", "BcYNMC6P5To", 35);
        row(R.string.barra_m9_6, R.string.Desc_barra_m9_6, "barra_m9_6.gif", "r8hVOsK1aas", 35);
        row(R.string.man_m9_8, R.string.Desc_man_m9_8, "man_m9_8.gif", "mHP-xpV4-7M", 35);
        row(R.string.man_m9_5, R.string.Desc_man_m9_5, "man_m9_5.gif", "SvMKXlMRVh0", 35);
        row(R.string.barra_m9_11, R.string.Desc_barra_m9_11, "barra_m9_11.gif", "QIEisJxSt9g", 35);
        row(R.string.barra_m9_7, R.string.Desc_barra_m9_7, "barra_m9_7.gif", "SMvzBHcu_UI", 35);
        row(R.string.man_m9_10, R.string.Desc_man_m9_10, "man_m9_10.gif", "8xUcnn-GH7U", 35);
        row(R.string.man_m9_6, R.string.Desc_man_m9_6, "man_m9_6.gif", "n9V9yrCnZoc", 35);
        // Only MainActivity1 of this level is named as a start. The remaining workout and pause
        // classes are reached through their own chain() calls.
        chain(MainActivity1.class, MainActivity.class);
    }
}
