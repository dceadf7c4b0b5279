/*
 * Configures the Entreno_16 rest screen at ejer22 for ClsP. It gives layout, exercise resources,
 * neighbouring steps and close dialog layout, and shows the routine's dialog when info() is
 * called.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer22, 0);
        // The first argument is barra_m6_10, the last row of the home list. The fifth is
        // barra_m6_9, which Pause_19 shows as its exercise.
        exercise(R.string.barra_m6_10, R.string.Desc_barra_m6_10, "barra_m6_10.gif", "2UcTzFrPGJ0", R.string.barra_m6_9, 60);
        // Placed between MainActivity21 and MainActivity22; the third class is the routine's home
        // screen.
        chain(MainActivity21.class, MainActivity22.class, Clase12ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
