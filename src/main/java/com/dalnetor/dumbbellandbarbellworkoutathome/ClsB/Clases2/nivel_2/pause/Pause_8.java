/*
 * Configures the level-2 pause screen ejer8 by giving ClsP its layout, image, exercise and
 * neighbours. info() creates a DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_8 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer8, 0);
        // The man_m2_9 resource fills both the first and fifth slots, as in MainActivity7, which
        // is named first below.
        exercise(R.string.man_m2_9, R.string.Desc_man_m2_9, "man_m2_9.gif", "ZtcHYLIKiho", R.string.man_m2_9, 10);
        // MainActivity7's chain in turn names Pause_8 second.
        chain(MainActivity7.class, MainActivity8.class, Clase2ActivityNivel_2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
