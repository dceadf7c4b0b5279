/*
 * A rest step in Entreno_14 between MainActivity12 and MainActivity13, which hands its layout,
 * exercise data and dialog to ClsP.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_13 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer13, 0);
        // The screen shows man_m9_3 but passes barra_m2_2 fifth, the title that Pause_11 and
        // Pause_12 show. Pause_15 later passes man_m9_3 for both.
        exercise(R.string.man_m9_3, R.string.Desc_man_m9_3, "man_m9_3.gif", "zvabFPcYVcs", R.string.barra_m2_2, 60);
        chain(MainActivity12.class, MainActivity13.class, Clase12ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno6(this);
    }
}
