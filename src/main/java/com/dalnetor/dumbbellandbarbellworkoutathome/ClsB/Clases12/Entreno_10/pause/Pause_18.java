/*
 * Sets up pause screen 18 of Entreno_10. data() passes the weider layout, image clases_b_09, view
 * id ejer18 and exercise barra_m9_8, and links MainActivity17, MainActivity18 and the routine
 * class. info() opens the routine's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_18 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // This call is the same as the one in Pause_17. MainActivity18, linked second below,
        // passes barra_m9_8 first too but gives man_m9_10 as its fifth argument.
        exercise(R.string.barra_m9_8, R.string.Desc_barra_m9_8, "barra_m9_8.gif", "ZKWJK4TNk4k", R.string.barra_m9_8, 60);
        chain(MainActivity17.class, MainActivity18.class, Clase12ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
