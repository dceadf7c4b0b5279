/*
 * Configures a ClsP screen for Clases6 nivel_1 showing man_m9_4 with view id ejer6 on the Weider
 * layout. data() passes a chain of MainActivity5, MainActivity6 and Clase6ActivityNivel_1, and
 * info() opens DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_6 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_06, R.id.ejer6, 0);
        // Pause_8 makes the same call. The first and fifth arguments are both man_m9_4, and the
        // last is 60.
        exercise(R.string.man_m9_4, R.string.Desc_man_m9_4, "man_m9_4.gif", "nLvdUg9yqpo", R.string.man_m9_4, 60);
        chain(MainActivity5.class, MainActivity6.class, Clase6ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
