/*
 * Sets up the pause between MainActivity18 and MainActivity19 of Entreno_18. data() gives
 * inherited ClsP helpers the layout, exercise data and neighbours, and info() opens
 * DialogInfoClase9Entreno11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer19, 0);
        // Shows barra_m9_10, the seventh home-screen row, with man_m9_7 as the fifth argument.
        // Pause_16 passes man_m9_7 first.
        exercise(R.string.barra_m9_10, R.string.Desc_barra_m9_10, "barra_m9_10.gif", "ochDgxyniyw", R.string.man_m9_7, 60);
        // Chains MainActivity18 and MainActivity19, with Clase13ActivityEntreno18 as the third
        // class.
        chain(MainActivity18.class, MainActivity19.class, Clase13ActivityEntreno18.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno11(this);
    }
}
