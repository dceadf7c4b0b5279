/*
 * Builds the ClsHome screen for the Entreno_2 routine. screen() takes a layout, an image and two
 * string resources. Nine row() calls each add an exercise with its strings, file name, literal
 * string and 35, and chain() names two classes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.ClaseB_13Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Clase13ActivityEntreno2 extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_giantset, R.drawable.clases_b_02, R.string.dia2, R.string.musculo_2);
        row(R.string.man_m2_1, R.string.Desc_man_m2_1, "man_m2_1.gif", "EsdA3JnQwq8", 35);
        row(R.string.barra_m2_2, R.string.Desc_barra_m2_2, "barra_m2_2.gif", "MEdbLbPm65E", 35);
        row(R.string.man_m2_3, R.string.Desc_man_m2_3, "man_m2_3.gif", "IlJeJOsm86A", 35);
        // The rows for man_m2_4 here and man_m2_8 below are each added twice with identical
        // arguments. Removing either copy changes the number of rows.
        row(R.string.man_m2_4, R.string.Desc_man_m2_4, "man_m2_4.gif", "7dN7GGlBHP4", 35);
        row(R.string.man_m2_4, R.string.Desc_man_m2_4, "man_m2_4.gif", "7dN7GGlBHP4", 35);
        row(R.string.barra_m2_10, R.string.Desc_barra_m2_10, "barra_m2_10.gif", "E_YTRdNN9Z8", 35);
        row(R.string.barra_m2_14, R.string.Desc_barra_m2_14, "barra_m2_14.gif", "UGyjDScpfEQ", 35);
        row(R.string.man_m2_8, R.string.Desc_man_m2_8, "man_m2_8.gif", "UsZvVJwWlQw", 35);
        row(R.string.man_m2_8, R.string.Desc_man_m2_8, "man_m2_8.gif", "UsZvVJwWlQw", 35);
        // This call names only two classes, MainActivity1 and ClaseB_13Activity, where the ClsM
        // and ClsP screens of this routine pass three.
        chain(MainActivity1.class, ClaseB_13Activity.class);
    }
}
