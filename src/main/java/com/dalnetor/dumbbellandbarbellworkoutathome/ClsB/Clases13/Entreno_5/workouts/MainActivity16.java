/*
 * Sets up Entreno_5 workout 16, the only screen here whose exercise call starts with barra_m8_6.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity16 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_05, R.id.ejer16, 0);
        // barra_m8_9 at the end is what Pause_17 and MainActivity17 pass first.
        exercise(R.string.barra_m8_6, R.string.Desc_barra_m8_6, "barra_m8_6.gif", "3x9CD2-sm40", R.string.barra_m8_9, 35);
        // Pause_16 and Pause_17 follow the number as N and N+1. Pause_17 in turn names
        // MainActivity16 and MainActivity17.
        chain(Pause_16.class, Pause_17.class, Clase13ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
