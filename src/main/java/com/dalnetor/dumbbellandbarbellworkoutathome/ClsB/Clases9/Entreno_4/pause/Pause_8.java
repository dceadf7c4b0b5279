/*
 * Fills in the ClsP hooks for the Entreno_4 screen numbered 8. data() hands layout, image,
 * exercise, chain and close-layout values to inherited helpers, and info() creates the routine's
 * information dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_8 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer8, 0);
        exercise(R.string.barra_m7_7, R.string.Desc_barra_m7_7, "barra_m7_7.gif", "0PuG0p5MXMs", R.string.barra_m7_7, 60);
        // MainActivity7 lists this class second and MainActivity8 lists it first, so both
        // neighbours of this screen name it in their own chain calls.
        chain(MainActivity7.class, MainActivity8.class, Clase9ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno4(this);
    }
}
