/*
 * Sets up the Entreno_1 exercise screen numbered 9 via ClsM: data() fixes resources, exercise and
 * chain targets, and info() builds DialogInfoClase15.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity9 extends ClsM {
    @Override
    protected void data() {
        // R.id.ejer9 follows the class number like Pause_9/Pause_10 below, so a renumbered copy
        // needs each of these changed.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_15, R.id.ejer9, 0);
        exercise(R.string.barra_m3_11, R.string.Desc_barra_m3_11, "barra_m3_11.gif", "zaeHcX6VDFU", R.string.man_m3_5, 35);
        // Pause_10 is imported after Pause_9, but the chain order is still own number first, then
        // next.
        chain(Pause_9.class, Pause_10.class, Clase10ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase15(this);
    }
}
