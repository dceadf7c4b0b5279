/*
 * Defines workout screen 22, overriding data() to pass the superset layout, image, ejer22 id,
 * exercise and Pause_22 with Pause_23, and info() to open DialogInfoSuperSet.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity22 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_06, R.id.ejer22, 0);
        // The values are the same as in MainActivity20. The fifth argument, man_m9_10, is
        // MainActivity23's title, and Pause_23 follows with that exercise and 70 as the last
        // number.
        exercise(R.string.man_m9_6, R.string.Desc_man_m9_6, "man_m9_6.gif", "n9V9yrCnZoc", R.string.man_m9_10, 35);
        chain(Pause_22.class, Pause_23.class, Clase10ActivityEntreno17.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
