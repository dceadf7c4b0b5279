/*
 * Fills in one rest screen of this routine, between MainActivity10 and MainActivity11, for the
 * inherited ClsP code to read through data and info.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_01, R.id.ejer11, 0);
        // Same exercise arguments as MainActivity10 before it, with the last value 60 where that
        // screen passes 35.
        exercise(R.string.barra_m1_4, R.string.Desc_barra_m1_4, "barra_m1_4.gif", "8MSIKTs9b24", R.string.barra_m1_4, 60);
        // MainActivity10 names Pause_11 as its next link, matching the first link here.
        chain(MainActivity10.class, MainActivity11.class, Clase10ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The dialog is not stored. Its constructor takes this screen as the Context it needs.
        new DialogInfoWeider(this);
    }
}
