/*
 * Workout screen in the Entreno_14 routine. data() passes the layout, exercise resources and pause
 * neighbours to ClsM setters, and info() builds the routine's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity23 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer23, 0);
        // Pause_24 repeats this exact call except that its last argument is 60 instead of 35.
        exercise(R.string.barra_m9_5, R.string.Desc_barra_m9_5, "barra_m9_5.gif", "pSS4m5o-L2o", R.string.barra_m9_5, 35);
        // Pause_24 lists this class first in its own chain, so renumbering either screen means
        // editing both.
        chain(Pause_23.class, Pause_24.class, Clase12ActivityEntreno14.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno6(this);
    }
}
