/*
 * Configures the Entreno_1 pause screen numbered 7 by passing layout, image, view id, exercise
 * data and chain targets to ClsP in data(), with DialogInfoClase15 built in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_7 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer7, 0);
        // The exercise becomes barra_m3_11 while the fifth argument stays man_m3_6, matching
        // MainActivity6, the first chain class. MainActivity6 in turn names barra_m3_11 as its
        // fifth argument.
        exercise(R.string.barra_m3_11, R.string.Desc_barra_m3_11, "barra_m3_11.gif", "zaeHcX6VDFU", R.string.man_m3_6, 60);
        // Third target is Clase10ActivityEntreno1, the same as every other Entreno_1 screen here.
        chain(MainActivity6.class, MainActivity7.class, Clase10ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
