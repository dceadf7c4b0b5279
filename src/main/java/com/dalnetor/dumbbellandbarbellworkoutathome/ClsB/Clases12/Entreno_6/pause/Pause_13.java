/*
 * Configures the ClsP rest step between MainActivity12 and MainActivity13 of Entreno_6. data()
 * supplies screen, exercise and chain values and then closeLayout, and info() opens
 * DialogInfoClase9Entreno13 instead of the Entreno_5 dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.Clase12ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_6.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_13 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer13, 0);
        // The fifth slot, man_m3_8, and the first slot, man_m3_18, follow the order of the fourth
        // and fifth rows in Clase12ActivityEntreno6.
        exercise(R.string.man_m3_18, R.string.Desc_man_m3_18, "man_m3_18.gif", "T7TWaIo9Oxs", R.string.man_m3_8, 60);
        chain(MainActivity12.class, MainActivity13.class, Clase12ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno13(this);
    }
}
