/*
 * Pause screen of the Entreno_16 run, which uses the weider layout, image clases_b_05 and
 * DialogInfoWeider in place of the superset ones.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_05, R.id.ejer11, 0);
        // The fifth argument repeats the exercise's own barra_m8_1, unlike the Entreno_15 screens,
        // where the two differ.
        exercise(R.string.barra_m8_1, R.string.Desc_barra_m8_1, "barra_m8_1.gif", "EM6dZSEsgFk", R.string.barra_m8_1, 60);
        // Lists MainActivity10 and MainActivity11 of Entreno_16, whose workouts package is
        // separate from the Entreno_15 classes of the same names.
        chain(MainActivity10.class, MainActivity11.class, Clase10ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
