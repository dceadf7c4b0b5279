/*
 * Supplies fixed settings for one screen in the Entreno_5 routine. It follows the workout screens'
 * pattern but extends ClsP, imports DialogInfoGiantSet from the Entreno_5 package, and hands
 * workout classes rather than pause classes to chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_05, R.id.ejer11, 0);
        // Pause_17 passes this exact call. Its trailing 10 differs from the 35 that every shown
        // workout passes.
        exercise(R.string.barra_m8_9, R.string.Desc_barra_m8_9, "barra_m8_9.gif", "psuFzZ1UwhE", R.string.barra_m8_6, 10);
        // For a pause the numbers run N−1 and N, here MainActivity10 and MainActivity11.
        chain(MainActivity10.class, MainActivity11.class, Clase13ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
