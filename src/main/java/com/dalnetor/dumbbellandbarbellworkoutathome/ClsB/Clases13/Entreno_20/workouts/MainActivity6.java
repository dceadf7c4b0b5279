/*
 * Entreno_20 workout step 6, with the same two overrides as the other workout steps; only the id,
 * the exercise arguments and the linked pauses differ.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer6, 0);
        // Unlike step 4, the fifth argument names a different exercise from the first three.
        // barra_m3_6 replaces man_m3_15, and barra_m3_6 is the exercise MainActivity8 passes.
        exercise(R.string.man_m3_15, R.string.Desc_man_m3_15, "man_m3_15.gif", "Fw7hQr0gPs0", R.string.barra_m3_6, 35);
        // Pause_6 comes first and Pause_7 second in the chain.
        chain(Pause_6.class, Pause_7.class, Clase13ActivityEntreno20.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno13(this);
    }
}
