/*
 * Configures a pause step through ClsP, using the same data() and info() hooks as the workout
 * steps: view id ejer11, the man_m2_9 exercise, the classes MainActivity10, MainActivity11 and
 * Clase10ActivityEntreno13, and DialogInfoSuperSet for info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer11, 0);
        // Passes 70 as the last argument where this routine's workout steps pass 35; Pause_3 and
        // Pause_17 use 70 as well.
        exercise(R.string.man_m2_9, R.string.Desc_man_m2_9, "man_m2_9.gif", "ZtcHYLIKiho", R.string.man_m2_9, 70);
        chain(MainActivity10.class, MainActivity11.class, Clase10ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
