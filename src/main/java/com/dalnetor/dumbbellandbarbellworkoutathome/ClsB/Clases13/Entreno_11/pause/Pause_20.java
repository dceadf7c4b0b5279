/*
 * Sets up a pause screen of the Entreno_11 routine through ClsP's data() and info() hooks. It
 * shows barra_m6_10 and chains MainActivity19 and MainActivity20 ahead of
 * Clase13ActivityEntreno11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_20 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer20, 0);
        // Both the exercise and the fifth argument are barra_m6_10, as in MainActivity19 and
        // MainActivity20, the two screens chained below.
        exercise(R.string.barra_m6_10, R.string.Desc_barra_m6_10, "barra_m6_10.gif", "2UcTzFrPGJ0", R.string.barra_m6_10, 60);
        chain(MainActivity19.class, MainActivity20.class, Clase13ActivityEntreno11.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno4(this);
    }
}
