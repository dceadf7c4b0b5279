/*
 * Configures the giantset-layout ClsM screen for view id ejer15, passing its resources and linked
 * classes in data() and opening DialogInfoGiantSet from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity15 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_08, R.id.ejer15, 0);
        // barra_m3_21 leads and barra_m3_1 is fifth, so the fifth slot points back to the exercise
        // that MainActivity10 and MainActivity16 lead with.
        exercise(R.string.barra_m3_21, R.string.Desc_barra_m3_21, "barra_m3_21.gif", "c92QRrBHM30", R.string.barra_m3_1, 35);
        chain(Pause_15.class, Pause_16.class, Clase8ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
