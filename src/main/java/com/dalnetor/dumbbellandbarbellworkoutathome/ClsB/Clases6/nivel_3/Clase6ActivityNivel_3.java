/*
 * Describes the list screen of the nivel_3 giant-set routine by overriding data() of ClsHome.
 * screen() gets the giant-set list layout, the shared image and the title and description strings.
 * row() runs once per exercise, in display order. chain() names this level's MainActivity1 and the
 * app's MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase6ActivityNivel_3 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_giantset, R.drawable.clases_b_06, R.string.TipoRutina3, R.string.Desc_TipoRutina3);
        // There are nine row() calls here against eight in Clase6ActivityNivel_2. man_m9_5 and
        // man_m9_6 appear in both lists with the same arguments.
        row(R.string.man_m9_1, R.string.Desc_man_m9_1, "man_m9_1.gif", "RhfZDHOKgzE", 35);
        row(R.string.man_m9_7, R.string.Desc_man_m9_7, "man_m9_7.gif", "P0K-WxUm-OA", 35);
        row(R.string.man_m9_12, R.string.Desc_man_m9_12, "man_m9_12.gif", "Vu5Zn145tYw", 35);
        row(R.string.barra_m9_2, R.string.Desc_barra_m9_2, "barra_m9_2.gif", "47O2YtExQQg", 35);
        row(R.string.barra_m9_12, R.string.Desc_barra_m9_12, "barra_m9_12.gif", "UpeQDYAVK2s", 35);
        row(R.string.barra_m9_4, R.string.Desc_barra_m9_4, "barra_m9_4.gif", "qIvyeeHmMRQ", 35);
        row(R.string.man_m9_6, R.string.Desc_man_m9_6, "man_m9_6.gif", "n9V9yrCnZoc", 35);
        row(R.string.man_m9_9, R.string.Desc_man_m9_9, "man_m9_9.gif", "aS9nScsjqZk", 35);
        row(R.string.man_m9_5, R.string.Desc_man_m9_5, "man_m9_5.gif", "SvMKXlMRVh0", 35);
        // This names the nivel_3 MainActivity1, which is imported from this level's workouts
        // package rather than from nivel_2.
        chain(MainActivity1.class, MainActivity.class);
    }
}
