/*
 * Configures the ClsM workout step between Pause_20 and Pause_21 of Entreno_5. data() supplies
 * screen, exercise and chain values before closeLayout, and info() opens the routine's info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity20 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer20, 0);
        // The fifth argument, man_m6_10, matches MainActivity21 and Pause_21, which both list that
        // exercise.
        exercise(R.string.man_m6_10, R.string.Desc_man_m6_10, "man_m6_10.gif", "pBXi5pcnPpE", R.string.man_m6_10, 35);
        chain(Pause_20.class, Pause_21.class, Clase12ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
