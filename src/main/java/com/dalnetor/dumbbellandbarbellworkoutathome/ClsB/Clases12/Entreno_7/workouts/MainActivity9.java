/*
 * Defines the Entreno_7 workout screen for R.id.ejer9, giving the barra_m2_10 exercise, Pause_9,
 * Pause_10 and the home screen to the inherited ClsM helpers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity9 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer9, 0);
        // The fifth argument is barra_m2_17, the title that MainActivity10 passes first; this
        // screen itself shows barra_m2_10.
        exercise(R.string.barra_m2_10, R.string.Desc_barra_m2_10, "barra_m2_10.gif", "E_YTRdNN9Z8", R.string.barra_m2_17, 35);
        chain(Pause_9.class, Pause_10.class, Clase12ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno14(this);
    }
}
