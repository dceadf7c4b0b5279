/*
 * Configures the ClsM workout step between Pause_18 and Pause_19 of Entreno_5. data() supplies
 * screen, exercise and chain values and then closeLayout, while info() opens the routine's info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // The fifth argument, man_m6_10, differs from the barra_m6_7 exercise and matches
        // MainActivity20 and MainActivity21, later steps of the routine.
        exercise(R.string.barra_m6_7, R.string.Desc_barra_m6_7, "barra_m6_7.gif", "6ziWZDfg4no", R.string.man_m6_10, 35);
        chain(Pause_18.class, Pause_19.class, Clase12ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno12(this);
    }
}
