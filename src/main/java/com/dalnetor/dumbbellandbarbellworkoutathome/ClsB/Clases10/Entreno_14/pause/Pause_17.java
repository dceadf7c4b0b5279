/*
 * Describes the rest screen between step 16 and step 17 of the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_17 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer17, 0);
        // The upcoming exercise is row 5 for step 17, and the fifth argument is row 4 from step
        // 16; this data equals Pause_11's, which sits at the same point two rounds earlier.
        exercise(R.string.barra_m3_11, R.string.Desc_barra_m3_11, "barra_m3_11.gif", "zaeHcX6VDFU", R.string.barra_m3_5, 10);
        // Step 16 comes before and step 17 after; the ejer17 screen ID is the same one
        // MainActivity17 uses.
        chain(MainActivity16.class, MainActivity17.class, Clase10ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
