/*
 * Sets up step 13, where the second group (rows 4–6) starts its second round with row 4's
 * exercise, using the same resources as step 10.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity13 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer13, 0);
        exercise(R.string.barra_m3_5, R.string.Desc_barra_m3_5, "barra_m3_5.gif", "_aokq5sk1fw", R.string.barra_m3_11, 35);
        // Pause_13 comes before this step and Pause_14 after it; the entry screen class is the
        // shared third argument.
        chain(Pause_13.class, Pause_14.class, Clase10ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
