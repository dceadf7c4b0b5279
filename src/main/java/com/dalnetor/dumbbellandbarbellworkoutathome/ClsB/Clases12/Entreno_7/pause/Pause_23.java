/*
 * Sets up one Entreno_7 pause screen. data() passes a layout, an image, the exercise text and the
 * neighbouring screens to the helpers inherited from ClsP, and info() opens the routine's info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_23 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer23, 0);
        exercise(R.string.barra_m1_11, R.string.Desc_barra_m1_11, "barra_m1_11.gif", "QUvr8_RHHno", R.string.barra_m1_11, 60);
        // MainActivity22 names Pause_23 as its second chain class, and MainActivity23 names it as
        // its first, so this pause sits between those two workout screens. The third class,
        // Clase12ActivityEntreno7, is the same in every Entreno_7 screen.
        chain(MainActivity22.class, MainActivity23.class, Clase12ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno14(this);
    }
}
