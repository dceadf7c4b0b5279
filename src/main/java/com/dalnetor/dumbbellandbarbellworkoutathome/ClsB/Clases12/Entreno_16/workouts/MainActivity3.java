/*
 * Workout screen 3 of Entreno_16, a repeat of the man_m7_1 exercise from MainActivity2, configured
 * through the ClsM data() and info() overrides.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity3 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer3, 0);
        // The fifth argument moves to man_m7_34, the exercise MainActivity4 configures, while the
        // first four arguments still describe man_m7_1.
        exercise(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", R.string.man_m7_34, 35);
        // Pause_3 and Pause_4 mirror this screen's number and the next.
        chain(Pause_3.class, Pause_4.class, Clase12ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
