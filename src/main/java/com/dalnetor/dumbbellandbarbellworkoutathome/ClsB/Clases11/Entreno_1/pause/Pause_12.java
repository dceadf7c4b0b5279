/*
 * Pause screen 12 of routine 11's day one, built on ClsP. data() gives the screen resources with
 * view id ejer12, barra_m3_9 exercise data with 60 as the last value, the surrounding workout
 * classes and the close-dialog layout. info() shows DialogInfoClase9Entreno3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_12 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer12, 0);
        // The first and fifth string ids are both barra_m3_9. In Pause_10 they differ, and the
        // fifth is man_m3_5.
        exercise(R.string.barra_m3_9, R.string.Desc_barra_m3_9, "barra_m3_9.gif", "zQdnfZpEVho", R.string.barra_m3_9, 60);
        chain(MainActivity11.class, MainActivity12.class, Clase11ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno3(this);
    }
}
