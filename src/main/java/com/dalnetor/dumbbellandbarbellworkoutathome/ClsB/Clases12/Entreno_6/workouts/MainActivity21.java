/*
 * Configures the barra_m3_17 workout step between Pause_21 and Pause_22, handing its screen
 * resources, exercise and neighbours to the inherited ClsM helpers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity21 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer21, 0);
        // The fifth argument, barra_m3_22, is the exercise that Pause_22 and MainActivity22
        // present. Pause_22 in turn passes barra_m3_17 as its fifth argument, so each side refers
        // to the other's exercise.
        exercise(R.string.barra_m3_17, R.string.Desc_barra_m3_17, "barra_m3_17.gif", "nh_IOBlX3cA", R.string.barra_m3_22, 35);
        chain(Pause_21.class, Pause_22.class, Clase12ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno13(this);
    }
}
