/*
 * Defines the pause between MainActivity13 and MainActivity14 of Entreno_18 through ClsP hooks.
 * data() supplies resources and linked classes, and info() opens DialogInfoClase9Entreno11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_14 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer14, 0);
        // Repeats man_m9_6 from Pause_13, but passes man_m9_6 rather than barra_m8_7 as the fifth
        // argument.
        exercise(R.string.man_m9_6, R.string.Desc_man_m9_6, "man_m9_6.gif", "n9V9yrCnZoc", R.string.man_m9_6, 60);
        // Chains MainActivity13 and MainActivity14, then Clase13ActivityEntreno18.
        chain(MainActivity13.class, MainActivity14.class, Clase13ActivityEntreno18.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno11(this);
    }
}
