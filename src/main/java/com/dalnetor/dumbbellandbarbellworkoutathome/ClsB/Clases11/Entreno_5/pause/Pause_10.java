/*
 * Sets up one pause screen of the Clases11 Entreno_5 routine by overriding ClsP's data() and
 * info() hooks. This routine uses the varios_ejercicios layout and the clases_b_16 image instead
 * of Entreno_4's. data() also links MainActivity9 and MainActivity10, and info() opens
 * DialogInfoClase16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_10 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_16, R.id.ejer10, 0);
        // The fifth argument, man_m6_3, is a separate string id from the barra_m7_14 resources in
        // the first four arguments, and it is passed on as given.
        exercise(R.string.barra_m7_14, R.string.Desc_barra_m7_14, "barra_m7_14.gif", "kP3lsV51r_w", R.string.man_m6_3, 60);
        chain(MainActivity9.class, MainActivity10.class, Clase11ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase16(this);
    }
}
