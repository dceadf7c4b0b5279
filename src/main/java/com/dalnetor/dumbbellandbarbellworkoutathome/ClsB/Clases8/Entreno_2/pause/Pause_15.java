/*
 * Configures the weider-layout ClsP screen for view id ejer15: data() passes its resources, linked
 * classes and close-dialog layout, and info() opens DialogInfoWeider on this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_08, R.id.ejer15, 0);
        // barra_m2_14 fills both the first and fifth slots with 60 as the final integer. This is
        // the same shape as Pause_10 and Pause_11 with a different exercise.
        exercise(R.string.barra_m2_14, R.string.Desc_barra_m2_14, "barra_m2_14.gif", "UGyjDScpfEQ", R.string.barra_m2_14, 60);
        // As in Pause_9, Pause_10 and Pause_11, the chained screens are numbered one below this
        // class's own number and equal to it, here 14 and 15.
        chain(MainActivity14.class, MainActivity15.class, Clase8ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
