/*
 * Configures a ClsP screen for Clases6 nivel_1 using the Weider layout, clases_b_06 drawable and
 * barra_m9_8 exercise, with info() opening DialogInfoWeider. Its chain lists MainActivity9,
 * MainActivity10 and Clase6ActivityNivel_1, and MainActivity10 names this class first in its own
 * chain.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_10 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_06, R.id.ejer10, 0);
        // The first and fifth arguments are both barra_m9_8, and the closing 60 differs from the
        // 35 MainActivity10 passes for the same exercise.
        exercise(R.string.barra_m9_8, R.string.Desc_barra_m9_8, "barra_m9_8.gif", "ZKWJK4TNk4k", R.string.barra_m9_8, 60);
        chain(MainActivity9.class, MainActivity10.class, Clase6ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
