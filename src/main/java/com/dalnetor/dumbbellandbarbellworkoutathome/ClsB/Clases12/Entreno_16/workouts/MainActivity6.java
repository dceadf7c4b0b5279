/*
 * Workout screen 6 of Entreno_16, which repeats man_m7_34 and passes the next exercise's name
 * ahead, using the ClsM data() and info() overrides.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer6, 0);
        // barra_m7_12 in the fifth position is the exercise that MainActivity7 and MainActivity8
        // configure.
        exercise(R.string.man_m7_34, R.string.Desc_man_m7_34, "man_m7_34.gif", "LyRT_si_a7k", R.string.barra_m7_12, 35);
        // Pause_6 and Pause_7 keep the N, N+1 pattern of the workout screens.
        chain(Pause_6.class, Pause_7.class, Clase12ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
