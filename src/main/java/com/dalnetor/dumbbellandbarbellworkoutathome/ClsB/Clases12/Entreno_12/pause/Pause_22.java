/*
 * Configures the rest screen for item ejer22. data() shows barra_m6_5 but passes barra_m6_10 as
 * the fifth argument, with 60 last, and links MainActivity21 and MainActivity22 with the day's
 * home class. info() opens this day's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer22, 0);
        // barra_m6_5 is the eighth and last row of the day's home list.
        exercise(R.string.barra_m6_5, R.string.Desc_barra_m6_5, "barra_m6_5.gif", "m0ehlaZL1TM", R.string.barra_m6_10, 60);
        chain(MainActivity21.class, MainActivity22.class, Clase12ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno4(this);
    }
}
