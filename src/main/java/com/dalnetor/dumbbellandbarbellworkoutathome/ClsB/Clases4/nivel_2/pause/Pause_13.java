/*
 * Sets up pause 13 of level 2 in routine 4, which uses the superset layout, DialogInfoSuperSet and
 * the level-2 classes Clase4ActivityNivel_2, MainActivity12 and MainActivity13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_13 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_04, R.id.ejer13, 0);
        // 95 is larger than the 10 or 70 that Pause_3, Pause_16 and Pause_22 pass; the fifth
        // argument man_m7_15 is the exercise MainActivity10 of this level shows.
        exercise(R.string.barra_m7_18, R.string.Desc_barra_m7_18, "barra_m7_18.gif", "HM6dOVRtag4", R.string.man_m7_15, 95);
        chain(MainActivity12.class, MainActivity13.class, Clase4ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
