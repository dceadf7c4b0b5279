/*
 * Configures the ClsP step between MainActivity11 and MainActivity12 of Entreno_20. data() hands
 * the base class screen, exercise, links and close layout, and info() builds a
 * DialogInfoClase9Entreno9 for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_12 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer12, 0);
        // This call is identical to Pause_11's exercise call. Only the screen id and the chain
        // move on by one.
        exercise(R.string.barra_m1_8, R.string.Desc_barra_m1_8, "barra_m1_8.gif", "X7-hLipTyZY", R.string.barra_m1_8, 60);
        chain(MainActivity11.class, MainActivity12.class, Clase10ActivityEntreno20.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno9(this);
    }
}
