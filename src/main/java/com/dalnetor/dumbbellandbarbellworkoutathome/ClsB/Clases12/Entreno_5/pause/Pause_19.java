/*
 * Configures the Entreno_5 pause screen between MainActivity18 and MainActivity19 through ClsP's
 * data() and info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer19, 0);
        // The strings switch here. The first, man_m6_10, is the seventh row of
        // Clase12ActivityEntreno5, while the fifth, barra_m6_7, is the sixth row, the exercise
        // Pause_17 and Pause_18 show.
        exercise(R.string.man_m6_10, R.string.Desc_man_m6_10, "man_m6_10.gif", "pBXi5pcnPpE", R.string.barra_m6_7, 60);
        chain(MainActivity18.class, MainActivity19.class, Clase12ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
