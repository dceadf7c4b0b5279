/*
 * Describes one exercise screen of the routine, between Pause_22 and Pause_23, for the inherited
 * ClsM code through its data and info overrides.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity22 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer22, 0);
        // First of two barra_m3_15 screens. MainActivity23 passes the same exercise arguments, and
        // MainActivity21 already names this exercise as its fifth argument.
        exercise(R.string.barra_m3_15, R.string.Desc_barra_m3_15, "barra_m3_15.gif", "2kt9o2PNYZ0", R.string.barra_m3_15, 35);
        // Pause_22 is the next link of MainActivity21, and Pause_23 is the previous link of
        // MainActivity23.
        chain(Pause_22.class, Pause_23.class, Clase10ActivityEntreno11.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno7(this);
    }
}
