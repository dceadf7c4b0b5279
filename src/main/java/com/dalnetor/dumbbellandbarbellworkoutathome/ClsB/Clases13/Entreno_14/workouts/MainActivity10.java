/*
 * Overrides the data and info hooks of ClsM. This workout screen passes its layout, image, view id
 * ejer10, the barra_m3_4 exercise entry and the Pause_10 and Pause_11 chain to inherited helpers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer10, 0);
        // Workout classes pass 35 as the last value, where pause classes pass 60. Here the fifth
        // argument repeats the first.
        exercise(R.string.barra_m3_4, R.string.Desc_barra_m3_4, "barra_m3_4.gif", "QTMg2_gVyXU", R.string.barra_m3_4, 35);
        chain(Pause_10.class, Pause_11.class, Clase13ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno7(this);
    }
}
