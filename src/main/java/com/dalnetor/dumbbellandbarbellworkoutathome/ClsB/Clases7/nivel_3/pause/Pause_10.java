/*
 * Configures a level 3 giant set pause screen. data() supplies the layout, image, view id ejer10,
 * exercise resources, a number and the chained classes, and info() opens the giant set dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_10 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_07, R.id.ejer10, 0);
        // barra_m6_8 is also MainActivity10's exercise, the second chained class. The 90 differs
        // from the 35 that the workout screens pass.
        exercise(R.string.barra_m6_8, R.string.Desc_barra_m6_8, "barra_m6_8.gif", "w8tq3-9aLWc", R.string.man_m6_3, 90);
        chain(MainActivity9.class, MainActivity10.class, Clase7ActivityNivel_3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
