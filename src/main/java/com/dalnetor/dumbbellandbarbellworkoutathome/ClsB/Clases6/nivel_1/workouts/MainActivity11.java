/*
 * Configures a ClsM screen for Clases6 nivel_1 with barra_m9_8 and view id ejer11, using the
 * Weider layout and clases_b_06 drawable. info() opens DialogInfoWeider, and the chain lists
 * Pause_11, Pause_12 and Clase6ActivityNivel_1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity11 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_06, R.id.ejer11, 0);
        // This call is the same as MainActivity10's. Pause_11 lists this class second in its
        // chain, which matches Pause_11 being first here.
        exercise(R.string.barra_m9_8, R.string.Desc_barra_m9_8, "barra_m9_8.gif", "ZKWJK4TNk4k", R.string.barra_m9_8, 35);
        chain(Pause_11.class, Pause_12.class, Clase6ActivityNivel_1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
