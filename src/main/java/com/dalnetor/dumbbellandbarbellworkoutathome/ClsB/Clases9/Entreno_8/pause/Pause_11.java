/*
 * Fills the inherited ClsP hooks for step 11 of the Entreno_8 sequence. data() hands layout,
 * drawable and view ids, then the barra_m7_17 resources with the value 60, to screen() and
 * exercise(). It links the workout classes numbered 10 and 11 via chain() and sets closeLayout.
 * info() opens DialogInfoClase9Entreno8.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer11, 0);
        // The title, description, gif and token are the same ones MainActivity11 passes, with 60
        // in place of its 35.
        exercise(R.string.barra_m7_17, R.string.Desc_barra_m7_17, "barra_m7_17.gif", "2U73BepNO-I", R.string.barra_m7_17, 60);
        chain(MainActivity10.class, MainActivity11.class, Clase9ActivityEntreno8.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
