/*
 * Sets up the ClsP rest step between MainActivity18 and MainActivity19 of Entreno_6. data()
 * supplies screen, exercise and chain values and then closeLayout, and info() opens
 * DialogInfoClase9Entreno13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_19 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer19, 0);
        // The first slot switches to barra_m3_17 while the fifth keeps man_m3_18, matching the
        // order of the sixth and seventh rows in Clase12ActivityEntreno6.
        exercise(R.string.barra_m3_17, R.string.Desc_barra_m3_17, "barra_m3_17.gif", "nh_IOBlX3cA", R.string.man_m3_18, 60);
        chain(MainActivity18.class, MainActivity19.class, Clase12ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno13(this);
    }
}
