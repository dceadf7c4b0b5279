/*
 * Configures the rest screen between MainActivity13 and MainActivity14. ClsP gets the layout,
 * artwork, exercise data, neighbours and close-dialog layout, and info() opens
 * DialogInfoClase9Entreno3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_14 extends ClsP {
    @Override
    protected void data() {
        // MainActivity14 uses the same R.id.ejer14, so a pause and the workout screen after it
        // share one id.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer14, 0);
        // man_m3_21 fills both label slots, matching MainActivity14, which also shows man_m3_21.
        exercise(R.string.man_m3_21, R.string.Desc_man_m3_21, "man_m3_21.gif", "v7aAWNSzuS8", R.string.man_m3_21, 60);
        chain(MainActivity13.class, MainActivity14.class, Clase12ActivityEntreno11.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno3(this);
    }
}
