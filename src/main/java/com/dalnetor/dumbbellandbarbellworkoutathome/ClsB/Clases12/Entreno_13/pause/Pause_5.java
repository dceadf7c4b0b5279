/*
 * A rest step in Entreno_13 between MainActivity4 and MainActivity5, set up by overriding the ClsP
 * data() and info() hooks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_5 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer5, 0);
        // Both neighbours pass barra_m1_7, so the title and the fifth argument are the same here,
        // unlike Pause_19 and Pause_22, where they differ.
        exercise(R.string.barra_m1_7, R.string.Desc_barra_m1_7, "barra_m1_7.gif", "ECw9noQZVXE", R.string.barra_m1_7, 60);
        // As in every pause of this routine, the lower-numbered exercise class goes in the first
        // slot, the higher-numbered one in the second, and Clase12ActivityEntreno13 last.
        chain(MainActivity4.class, MainActivity5.class, Clase12ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno5(this);
    }
}
