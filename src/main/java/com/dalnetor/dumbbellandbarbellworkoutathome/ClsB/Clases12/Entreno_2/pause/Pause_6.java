/*
 * Pause screen 6 of Entreno_2, placed between MainActivity5 and MainActivity6 and configured
 * through ClsP's data() and info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_6 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_superset, R.drawable.clases_b_02, R.id.ejer6, 0);
        // Same barra_m2_8 and man_m2_2 arguments and last value 10 as Pause_2, so the two pauses
        // differ only in view id and chained classes.
        exercise(R.string.barra_m2_8, R.string.Desc_barra_m2_8, "barra_m2_8.gif", "4O2HCJJOR-8", R.string.man_m2_2, 10);
        // MainActivity5 and MainActivity6 follow the N-1, N pattern for pause screen 6.
        chain(MainActivity5.class, MainActivity6.class, Clase12ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoSuperSet(this);
    }
}
