/*
 * Configures a ClsP screen for Clases6 nivel_1 showing man_m9_8 with view id ejer15 on the Weider
 * layout and clases_b_06 drawable. info() opens DialogInfoWeider, and the chain lists
 * MainActivity14, MainActivity15 and Clase6ActivityNivel_1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_15 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_06, R.id.ejer15, 0);
        // The exercise matches MainActivity13's call, but the last argument is 60 instead of 35.
        exercise(R.string.man_m9_8, R.string.Desc_man_m9_8, "man_m9_8.gif", "mHP-xpV4-7M", R.string.man_m9_8, 60);
        chain(MainActivity14.class, MainActivity15.class, Clase6ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
