/*
 * Entreno_7 step between Pause_16 and Pause_17. It uses the same exercise ids, gif and clip id as
 * MainActivity10, with its own view id and pauses.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity16 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_07, R.id.ejer16, 0);
        // The fifth id, barra_m6_1, is what MainActivity17 and Pause_17 pass first.
        exercise(R.string.barra_m6_8, R.string.Desc_barra_m6_8, "barra_m6_8.gif", "w8tq3-9aLWc", R.string.barra_m6_1, 35);
        // These chain() targets differ from MainActivity10's, which moves on to Pause_11 instead
        // of Pause_17.
        chain(Pause_16.class, Pause_17.class, Clase13ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
