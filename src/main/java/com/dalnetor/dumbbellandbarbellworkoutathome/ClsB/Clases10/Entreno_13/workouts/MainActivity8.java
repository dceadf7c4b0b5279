/*
 * Supplies ClsM with the ejer8 step, using the superset layout and image, the man_m2_9 exercise
 * and its video id, and DialogInfoSuperSet from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity8 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer8, 0);
        // man_m2_9 fills both the exercise and the fifth resource, the same arguments as
        // MainActivity9 and MainActivity10; Pause_8 and Pause_9 are chained.
        exercise(R.string.man_m2_9, R.string.Desc_man_m2_9, "man_m2_9.gif", "ZtcHYLIKiho", R.string.man_m2_9, 35);
        chain(Pause_8.class, Pause_9.class, Clase10ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
