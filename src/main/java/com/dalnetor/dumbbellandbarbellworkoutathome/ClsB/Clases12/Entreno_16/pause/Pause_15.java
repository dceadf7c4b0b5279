/*
 * Configures the Entreno_16 pause at ejer15 for ClsP, giving layout, exercise resources,
 * neighbouring steps and close dialog layout, and opening DialogInfoClase9Entreno8 from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer15, 0);
        // man_m6_13 is also the exercise of MainActivity13 and MainActivity14, which makes it row
        // 5 of the home list.
        exercise(R.string.man_m6_13, R.string.Desc_man_m6_13, "man_m6_13.gif", "eYD9KZj9yP8", R.string.man_m6_13, 60);
        // MainActivity14 names Pause_15 as its next screen, and this pause points back at it and
        // on to MainActivity15.
        chain(MainActivity14.class, MainActivity15.class, Clase12ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
