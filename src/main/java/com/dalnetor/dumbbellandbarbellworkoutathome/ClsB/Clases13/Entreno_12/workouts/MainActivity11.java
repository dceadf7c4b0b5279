/*
 * Configures the Entreno_12 workout screen bound to R.id.ejer11. data() feeds ClsM the man_m1_20
 * exercise and its navigation classes, and info() opens DialogInfoClase9Entreno5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity11 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer11, 0);
        // The fifth argument repeats the first. man_m1_20 is also the fourth row listed by
        // Clase13ActivityEntreno12.
        exercise(R.string.man_m1_20, R.string.Desc_man_m1_20, "man_m1_20.gif", "P_jkzJaUPWI", R.string.man_m1_20, 35);
        // Pause_11 and Pause_12 carry this screen's number and the number one above it, followed
        // by the routine home class.
        chain(Pause_11.class, Pause_12.class, Clase13ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno5(this);
    }
}
