/*
 * Holds step 15, the last exercise of the second round over rows 4–6, placed between Pause_15
 * before it and Pause_16 after it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity15 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer15, 0);
        // The fifth argument wraps back to row 4 (barra_m3_5) because step 16 begins the third
        // round of this group; it does not move on to a row 7 exercise.
        exercise(R.string.barra_m3_8, R.string.Desc_barra_m3_8, "barra_m3_8.gif", "s9szaaMkMdY", R.string.barra_m3_5, 35);
        chain(Pause_15.class, Pause_16.class, Clase10ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
